/*
 * The example host's network (stands in for NeoForge's payload channel): keeps each payload's
 * codec and handlers, and passes every payload through its own codec to the other side, logging
 * each packet that crosses.
 */
package host;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import io.netty.buffer.Unpooled;
import net.minecraft.network.Connection;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class Network {
    public record Registration(CustomPacketPayload.Type<?> type, StreamCodec<? super RegistryFriendlyByteBuf, ?> codec,
            String version, IPayloadHandler<?> toClient, IPayloadHandler<?> toServer) {
    }

    public static final Map<ResourceLocation, Registration> REGISTERED = new LinkedHashMap<>();

    private Network() {
    }

    public static void register(CustomPacketPayload.Type<?> type, StreamCodec<? super RegistryFriendlyByteBuf, ?> codec,
            String version, IPayloadHandler<?> toClient, IPayloadHandler<?> toServer) {
        REGISTERED.put(type.id(), new Registration(type, codec, version, toClient, toServer));
    }

    /** Encodes the payload with its registered codec, then receives the bytes on the other side. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void send(CustomPacketPayload payload, boolean toClient) {
        Registration registration = registration(payload.type().id());
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer());
        ((StreamCodec) registration.codec()).encode(buffer, payload);
        receive(payload.type().id(), buffer, toClient);
    }

    /** Decodes a payload from the bytes with its registered codec and runs that side's handler. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void receive(ResourceLocation id, RegistryFriendlyByteBuf buffer, boolean toClient) {
        Registration registration = registration(id);
        IPayloadHandler handler = toClient ? registration.toClient() : registration.toServer();
        if (handler == null) {
            throw new IllegalStateException(id + " is not registered " + (toClient ? "to the client" : "to the server"));
        }
        int size = buffer.readableBytes();
        CustomPacketPayload payload = (CustomPacketPayload) registration.codec().decode(buffer);
        Host.log("[net] " + (toClient ? "S->C " : "C->S ") + id + " (" + size + " bytes)");
        handler.handle(payload, context(toClient));
    }

    /** What a packet's handler gets on the receiving side: its player, connection and main-thread queue. */
    public static IPayloadContext context(boolean toClient) {
        Host host = Host.get();
        Player player = toClient ? host.minecraft.player : host.server.player;
        Connection connection = toClient ? host.minecraft.getConnection().getConnection() : host.server.player.connection.connection;
        return new IPayloadContext() {
            @Override
            public Player player() {
                return player;
            }

            @Override
            public Connection connection() {
                return connection;
            }

            @Override
            public CompletableFuture<Void> enqueueWork(Runnable task) {
                task.run();
                return CompletableFuture.completedFuture(null);
            }
        };
    }

    private static Registration registration(ResourceLocation id) {
        Registration registration = REGISTERED.get(id);
        if (registration == null) {
            throw new IllegalArgumentException("unknown payload " + id);
        }
        return registration;
    }
}

package local.irochionline.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Map tile exchange between client and server on the optional {@code psc-ui-12} channel: clients
 * report whether they have JourneyMap, ask for chunk tiles, and receive answers from the
 * installed {@link Server}.
 */
@EventBusSubscriber(modid = "irochionline")
public final class MapSourceSync {

    /** Players whose client reported having JourneyMap. */
    private static final Set<UUID> OWN_MAP = ConcurrentHashMap.newKeySet();
    /** Cap on chunk entries per payload. */
    public static final int MAX_CHUNKS = 512;

    private MapSourceSync() {}

    @SubscribeEvent
    public static void register(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar reg = event.registrar("psc-ui-12").optional();
        // The sender is taken from the context, not from the payload.
        reg.playToServer(Source.TYPE, Source.CODEC, (p, ctx) -> ctx.enqueueWork(() -> {
            if (ctx.player() instanceof ServerPlayer sp) mark(sp, p.journeymap());
        }));
        reg.playToServer(Ask.TYPE, Ask.CODEC, (p, ctx) -> ctx.enqueueWork(() -> {
            Server holder = server;
            if (holder != null && ctx.player() instanceof ServerPlayer sp) {
                Answer answer = holder.ask(sp, p);
                if (answer != null && !answer.pictures().isEmpty()) {
                    PacketDistributor.sendToPlayer(sp, answer);
                }
            }
        }));
        reg.playToClient(Answer.TYPE, Answer.CODEC, (p, ctx) -> {
            if (FMLEnvironment.dist == Dist.CLIENT) {
                ctx.enqueueWork(() -> MapTiles.received(p));
            }
        });
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        OWN_MAP.remove(event.getEntity().getUUID());
    }

    /** Records whether this player's client has JourneyMap. */
    public static void mark(ServerPlayer player, boolean journeymap) {
        if (journeymap) OWN_MAP.add(player.getUUID());
        else OWN_MAP.remove(player.getUUID());
    }

    /** Whether this player's client reported having JourneyMap. */
    public static boolean ownMap(ServerPlayer player) {
        return player != null && OWN_MAP.contains(player.getUUID());
    }

    // --- payloads ---

    /** Client to server: whether this client has JourneyMap. */
    public record Source(boolean journeymap) implements CustomPacketPayload {
        public static final Type<Source> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("irochionline", "map_source"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Source> CODEC =
                new StreamCodec<>() {
                    @Override public Source decode(RegistryFriendlyByteBuf buf) {
                        return new Source(buf.readBoolean());
                    }

                    @Override public void encode(RegistryFriendlyByteBuf buf, Source p) {
                        buf.writeBoolean(p.journeymap);
                    }
                };

        @Override
        public Type<Source> type() {
            return TYPE;
        }
    }

    /** Client to server: request for the tiles of the given chunks in a world around a center. */
    public record Ask(String world, int centerX, int centerZ, long[] chunks)
            implements CustomPacketPayload {
        public static final Type<Ask> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("irochionline", "map_ask"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Ask> CODEC =
                new StreamCodec<>() {
                    @Override public Ask decode(RegistryFriendlyByteBuf buf) {
                        String world = buf.readUtf(128);
                        int cx = buf.readVarInt();
                        int cz = buf.readVarInt();
                        int stated = buf.readVarInt();
                        // Clamp before allocating.
                        long[] chunks = new long[Math.min(MAX_CHUNKS, stated)];
                        for (int i = 0; i < chunks.length; i++) chunks[i] = buf.readLong();
                        return new Ask(world, cx, cz, chunks);
                    }

                    @Override public void encode(RegistryFriendlyByteBuf buf, Ask p) {
                        buf.writeUtf(p.world, 128);
                        buf.writeVarInt(p.centerX);
                        buf.writeVarInt(p.centerZ);
                        int n = Math.min(MAX_CHUNKS, p.chunks.length);
                        buf.writeVarInt(n);
                        for (int i = 0; i < n; i++) buf.writeLong(p.chunks[i]);
                    }
                };

        @Override
        public Type<Ask> type() {
            return TYPE;
        }
    }

    /** One tile for a chunk, with its data and whether it is settled. */
    public record Picture(long chunk, String data, boolean settled) {}

    /** Server to client: the tiles found for an {@link Ask}. */
    public record Answer(String world, List<Picture> pictures) implements CustomPacketPayload {
        public static final Type<Answer> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("irochionline", "map_answer"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Answer> CODEC =
                new StreamCodec<>() {
                    @Override public Answer decode(RegistryFriendlyByteBuf buf) {
                        String world = buf.readUtf(128);
                        int n = Math.min(MAX_CHUNKS, buf.readVarInt());
                        List<Picture> out = new ArrayList<>(n);
                        for (int i = 0; i < n; i++) {
                            out.add(new Picture(buf.readLong(), buf.readUtf(1024), buf.readBoolean()));
                        }
                        return new Answer(world, out);
                    }

                    @Override public void encode(RegistryFriendlyByteBuf buf, Answer p) {
                        buf.writeUtf(p.world, 128);
                        int n = Math.min(MAX_CHUNKS, p.pictures.size());
                        buf.writeVarInt(n);
                        for (int i = 0; i < n; i++) {
                            Picture pic = p.pictures.get(i);
                            buf.writeLong(pic.chunk);
                            buf.writeUtf(pic.data, 1024);
                            buf.writeBoolean(pic.settled);
                        }
                    }
                };

        @Override
        public Type<Answer> type() {
            return TYPE;
        }
    }

    /** Server-side handler that answers tile requests. */
    public interface Server {
        /** Returns the answer for {@code from}'s request, or {@code null} for none. */
        Answer ask(ServerPlayer from, Ask ask);
    }

    /** The installed server handler; {@code null} means asks go unanswered. */
    public static volatile Server server;
}

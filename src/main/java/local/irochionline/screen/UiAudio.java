/*
 * Sends each client a one-boolean state saying whether its UI sounds are on, and registers how
 * clients handle it. sync checks supported first, so clients without the psc-ui-12 channel get
 * nothing. On arrival the payload is passed to UiAudioClient on the client's main thread.
 */
package local.irochionline.screen;

import local.irochionline.screen.client.UiAudioClient;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Tells a client whether its UI sounds are enabled, over the {@code psc-ui-12} channel.
 */
@EventBusSubscriber(modid = "irochionline")
public final class UiAudio {
    private UiAudio() {}

    public record State(boolean enabled) implements CustomPacketPayload {
        public static final Type<State> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("irochionline", "ui_audio"));
        /**
         * On the wire the payload is a single boolean, encoded with ByteBufCodecs.BOOL.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, State> CODEC =
                StreamCodec.composite(ByteBufCodecs.BOOL, State::enabled, State::new);

        @Override
        public Type<State> type() {
            return TYPE;
        }
    }

    /** Whether the player's client has the channel open. */
    public static boolean supported(ServerPlayer player) {
        // A player whose connection is null counts as unsupported, so this check does not throw.
        return player.connection != null && player.connection.hasChannel(State.TYPE);
    }

    public static void sync(ServerPlayer player, boolean enabled) {
        if (supported(player)) PacketDistributor.sendToPlayer(player, new State(enabled));
    }

    @SubscribeEvent
    public static void register(RegisterPayloadHandlersEvent event) {
        event.registrar("psc-ui-12").playToClient(State.TYPE, State.CODEC, (State state, IPayloadContext ctx) -> {
            // UiAudioClient.accept is reached only on the CLIENT dist. It is queued through
            // enqueueWork with the connection the payload arrived on.
            if (FMLEnvironment.dist == Dist.CLIENT) ctx.enqueueWork(() -> UiAudioClient.accept(state, ctx.connection()));
        });
    }
}

/*
 * Declares the three chat-channel payloads and registers their codecs and handlers. Select goes
 * from client to server and is passed on the main thread to the selector callback. Line and State
 * go from server to client and, only on the client distribution, are passed on the main thread to
 * ChatChannelTabs. Select and Line are registered as optional, while State is not.
 */
package local.irochionline.screen;

import java.util.function.BiConsumer;

import local.irochionline.client.ChatChannelTabs;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Chat channel tab payloads and their handlers. */
@EventBusSubscriber(modid = "irochionline")
public final class ChatChannelState {
    public static final ResourceLocation CHIP_FONT = ResourceLocation.fromNamespaceAndPath("irochionline", "chip");

    public record State(String channel, String world, boolean town, boolean gradient, String whisper) implements CustomPacketPayload {
        public static final Type<State> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("irochionline", "chat_channel"));
        /**
         * channel and world use the unbounded UTF-8 codec; whisper is capped at 16 characters, and
         * a longer string fails to encode or decode.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, State> CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, State::channel, ByteBufCodecs.STRING_UTF8, State::world,
                ByteBufCodecs.BOOL, State::town, ByteBufCodecs.BOOL, State::gradient,
                ByteBufCodecs.stringUtf8(16), State::whisper, State::new);
        @Override public Type<State> type() { return TYPE; }
    }

    public record Line(String channel, Component line) implements CustomPacketPayload {
        public static final Type<Line> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("irochionline", "chat_line"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Line> CODEC = StreamCodec.composite(
                ByteBufCodecs.stringUtf8(16), Line::channel, ComponentSerialization.TRUSTED_STREAM_CODEC, Line::line, Line::new);
        @Override public Type<Line> type() { return TYPE; }
    }

    public record Select(String channel) implements CustomPacketPayload {
        public static final Type<Select> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("irochionline", "chat_select"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Select> CODEC =
                StreamCodec.composite(ByteBufCodecs.stringUtf8(16), Select::channel, Select::new);
        @Override public Type<Select> type() { return TYPE; }
    }

    private ChatChannelState() {}

    @SubscribeEvent
    public static void register(RegisterPayloadHandlersEvent event) {
        event.registrar("psc-ui-16").optional()
                .playToServer(Select.TYPE, Select.CODEC, (payload, context) -> context.enqueueWork(() -> {
                    // Reads the volatile field once, so the null check and the call see the same
                    // handler; a selection arriving before it is set is dropped.
                    BiConsumer<ServerPlayer, String> handler = selector;
                    // Only a ServerPlayer sender is handled.
                    if (handler != null && context.player() instanceof ServerPlayer player) {
                        handler.accept(player, payload.channel());
                    }
                }));
        event.registrar("psc-ui-16").optional()
                .playToClient(Line.TYPE, Line.CODEC, (payload, context) -> {
                    // The distribution check keeps ChatChannelTabs from being reached on a
                    // dedicated server.
                    if (FMLEnvironment.dist == Dist.CLIENT) context.enqueueWork(() -> ChatChannelTabs.line(payload));
                });
        // Registered without optional(), unlike the other two.
        event.registrar("psc-ui-16")
                .playToClient(State.TYPE, State.CODEC, (payload, context) -> {
                    if (FMLEnvironment.dist == Dist.CLIENT) context.enqueueWork(() -> ChatChannelTabs.update(payload));
                });
    }

    // Handler for channel selections sent by clients; set on the server side.
    public static volatile BiConsumer<ServerPlayer, String> selector;
}

/*
 * Carries a text-plus-flag notice from server to client and shows it only while a GoScreen is
 * open. The register handler, found through the event bus subscription, declares the payload as a
 * play-phase server-to-client message. On receipt it moves to the client main thread and forwards
 * the notice to GoScreen.notice, dropping it if another screen or no screen is open.
 */
package local.irochionline.screen;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * 服务端下发的提示,在客户端 GoScreen 打开时弹出。
 */
@EventBusSubscriber(modid = "irochionline")
public final class UiNotice {
    private UiNotice() {}

    /**
     * The bad flag is passed unchanged to GoScreen.notice beside the text.
     */
    public record Message(String text, boolean bad) implements CustomPacketPayload {
        public static final Type<Message> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("irochionline", "ui_notice"));
        /**
         * The text is written and read before the flag, so both sides must use this same codec.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Message> CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, Message::text,
                ByteBufCodecs.BOOL, Message::bad,
                Message::new);

        @Override
        public Type<Message> type() { return TYPE; }
    }

    @SubscribeEvent
    public static void register(RegisterPayloadHandlersEvent event) {
        event.registrar("psc-ui-12").playToClient(
                Message.TYPE,
                Message.CODEC,
                (payload, ctx) -> {
                    // S2C handler 只应在客户端执行
                    if (FMLEnvironment.dist != Dist.CLIENT) {
                        return;
                    }
                    // Payload handlers can run off the main thread, so the screen check and notice
                    // are queued onto it; the check then sees the screen that is current when the
                    // work runs.
                    ctx.enqueueWork(() -> {
                        if (Minecraft.getInstance().screen instanceof GoScreen) {
                            GoScreen.notice(payload.text(), payload.bad());
                        }
                    });
                });
    }
}

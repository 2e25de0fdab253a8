/*
 * Carries title banners from the server to the client as a custom payload. send turns null texts
 * into empty strings and sends one Banner to one player. On the client, the handler queues show on
 * the main thread. show sets vanilla's title times, subtitle, title and action bar, then overrides
 * HudNotices' ink colours. The codec writes fields in record order: kind and the three times as
 * varints, the colours as fixed four-byte ints, where -1 would take five bytes as a varint.
 */
package local.irochionline.hud;

import local.irochionline.IrochiOnline;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

/**
 * 서버가 띄우는 제목 배너 (field.Fight가 리플렉션으로 send를 부른다). 클라이언트는 바닐라 제목으로
 * 받아 HudNotices가 배너로 그리고, 색이 오면 제목과 부제의 글자색을 바꾼다 (-1은 기본색).
 */
public final class HudBanner {

    private HudBanner() {
    }

    /** 배너 한 장: kind 0은 제목 배너, line은 액션바 줄 (빈 문자열이면 없음), 시간은 틱. */
    public record Banner(int kind, String title, String subtitle, String line, int titleColor, int subtitleColor,
                         int fadeIn, int stay, int fadeOut) implements CustomPacketPayload {
        /**
         * Both sides must register this id with this codec before a Banner can be sent.
         */
        public static final Type<Banner> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("irochionline", "banner"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Banner> CODEC = new StreamCodec<>() {
            @Override
            public Banner decode(RegistryFriendlyByteBuf buffer) {
                // Reads in exactly the order encode writes. Changing the order on one side only
                // would shift every later field.
                return new Banner(buffer.readVarInt(), buffer.readUtf(), buffer.readUtf(), buffer.readUtf(),
                        buffer.readInt(), buffer.readInt(), buffer.readVarInt(), buffer.readVarInt(), buffer.readVarInt());
            }

            @Override
            public void encode(RegistryFriendlyByteBuf buffer, Banner banner) {
                buffer.writeVarInt(banner.kind);
                buffer.writeUtf(banner.title);
                buffer.writeUtf(banner.subtitle);
                buffer.writeUtf(banner.line);
                buffer.writeInt(banner.titleColor);
                buffer.writeInt(banner.subtitleColor);
                buffer.writeVarInt(banner.fadeIn);
                buffer.writeVarInt(banner.stay);
                buffer.writeVarInt(banner.fadeOut);
            }
        };

        @Override
        public Type<Banner> type() {
            return TYPE;
        }
    }

    /** IrochiOnline이 모드 버스에 건다. */
    public static void register(RegisterPayloadHandlersEvent event) {
        // The dist check keeps show, which uses Minecraft client classes, from running anywhere
        // but a client. enqueueWork runs it on the main thread, where the GUI can be changed.
        event.registrar(IrochiOnline.NETWORK_VERSION).playToClient(Banner.TYPE, Banner.CODEC,
                (banner, ctx) -> {
                    if (FMLEnvironment.dist == Dist.CLIENT) ctx.enqueueWork(() -> show(banner));
                });
    }

    public static void send(ServerPlayer player, int kind, String title, String subtitle, String line,
                            int titleColor, int subtitleColor, int fadeIn, int stay, int fadeOut) {
        // A null player sends nothing.
        if (player == null) return;
        // Null texts become empty strings because writeUtf cannot write null. An empty line means
        // no action bar message.
        PacketDistributor.sendToPlayer(player, new Banner(kind, title == null ? "" : title,
                subtitle == null ? "" : subtitle, line == null ? "" : line, titleColor, subtitleColor,
                fadeIn, stay, fadeOut));
    }

    private static void show(Banner banner) {
        var gui = Minecraft.getInstance().gui;
        // The times are set before setTitle, so the title being started uses them.
        gui.setTimes(banner.fadeIn, banner.stay, banner.fadeOut);
        // The subtitle is set before the title because setTitle is the call that starts the
        // display.
        gui.setSubtitle(Component.literal(banner.subtitle));
        gui.setTitle(Component.literal(banner.title));
        // setTitle은 일반 제목으로 보고 색을 되돌리므로, 색은 그 다음에 얹는다.
        if (banner.titleColor != -1) HudNotices.titleInk = 0xFF000000 | banner.titleColor;
        // The top byte is forced to 0xFF so the colour draws opaque, for example 0x55FF55 becomes
        // 0xFF55FF55. A colour of -1 leaves the ink as setTitle left it.
        if (banner.subtitleColor != -1) HudNotices.subtitleInk = 0xFF000000 | banner.subtitleColor;
        // The action bar is set only for a non-empty line. false turns off vanilla's
        // cycling-colour animation.
        if (!banner.line.isEmpty()) gui.setOverlayMessage(Component.literal(banner.line), false);
    }
}

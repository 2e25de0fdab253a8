/*
 * Defines a client-bound custom payload that carries the player roster as one JSON string, along
 * with the Row and View records describing its content and a shared Gson instance. When payload
 * handlers are registered, the State type and codec are bound under registrar version "psc-ui-12".
 * On the client, each received State is handed to PlayerRoster.accept on the main thread.
 */
package local.irochionline.hud;

import com.google.gson.Gson;

import java.util.List;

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

/** 플레이어 명단을 클라이언트로 보내는 패킷 — 명단 행과 위치명. */
@EventBusSubscriber(modid = "irochionline")
public final class RosterSync {

    /** 명단의 한 사람. */
    public record Row(String id, String name, String real, String title, boolean staff, boolean vip, String place) {}

    /** 전파용 전체 구성. */
    public record View(List<Row> rows, String place, String here, boolean hold) {}

    /** 명단 JSON을 실은 패킷. */
    public record State(String json) implements CustomPacketPayload {
        /**
         * Payload id irochionline:roster; the sending and receiving sides must use the same id for
         * the packet to be routed here.
         */
        public static final Type<State> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("irochionline", "roster"));
        /**
         * The JSON travels as one length-prefixed UTF-8 string; strings longer than 262,144
         * characters fail to encode or decode.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, State> CODEC = StreamCodec.composite(
                ByteBufCodecs.stringUtf8(262_144), State::json, State::new);

        @Override
        public Type<State> type() {
            return TYPE;
        }
    }

    public static final Gson JSON = new Gson();

    @SubscribeEvent
    public static void register(RegisterPayloadHandlersEvent event) {
        event.registrar("psc-ui-12").playToClient(State.TYPE, State.CODEC,
                (state, ctx) -> {
                    // The dist check keeps a dedicated server from touching client-side roster
                    // code, and enqueueWork moves the update off the network thread onto the main
                    // thread.
                    if (FMLEnvironment.dist == Dist.CLIENT) ctx.enqueueWork(() -> PlayerRoster.accept(state));
                });
    }
}

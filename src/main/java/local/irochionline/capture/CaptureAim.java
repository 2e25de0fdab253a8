/*
 * Answers client requests for the capture odds of an entity the player is aiming at. The Aim
 * payload reaches the server, and serve checks and throttles it per player and asks the installed
 * Answerer. Any request that passes those checks gets an Odds reply, which falls back to a hidden
 * one. On the client, the Odds payload goes to CaptureTarget.accept on the main thread. LAST holds
 * each player's last answered server tick and is emptied on logout, and answerer is set from
 * outside and read once per request.
 */
package local.irochionline.capture;

import java.util.Map;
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
 * 클라이언트가 조준한 포켓몬의 포획 확률을 서버에 물었다가, 되돌아온 {@link Odds} 를
 * {@link CaptureTarget} 쪽으로 넘기는 다리.
 *
 * <ul>
 *   <li>{@code Aim(entityId)} — 클라 → 서버. 같은 플레이어의 물음은 {@link #MIN_TICKS} 틱 간격으로 자른다.</li>
 *   <li>{@code Odds(entityId, kind, permille, captured, note)} — 서버 → 클라.</li>
 * </ul>
 */
@EventBusSubscriber(modid = "irochionline")
public final class CaptureAim {
    /** {@link Odds#kind} — 표시 없음. */
    public static final int HIDDEN = 0;
    /** {@link Odds#kind} — 포획 확률. */
    public static final int RATE = 1;
    /** {@link Odds#kind} — 포획할 수 없음. */
    public static final int BLOCKED = 2;
    /** {@link Odds#note} — 포획할 수 없는 까닭의 번호. */
    public static final int NOTE_NONE = -1;
    public static final int NOTE_CHARM = 0;
    public static final int NOTE_LEVEL = 1;
    public static final int NOTE_BOSS = 2;
    public static final int NOTE_BATTLE = 3;
    public static final int NOTE_OWNED = 4;
    public static final int NOTE_LOCKED = 5;

    // 같은 플레이어의 물음은 이 틱 간격 안에서 한 번만 답한다.
    private static final int MIN_TICKS = 2;

    /**
     * Maps a player UUID to the server tick of the last request that got an answer; entries are
     * removed on logout.
     */
    private static final Map<UUID, Integer> LAST = new ConcurrentHashMap<>();

    /**
     * While this is null, every request is dropped with no reply at all; volatile so a value set
     * on another thread is seen when serve runs.
     */
    public static volatile Answerer answerer;

    private CaptureAim() {}

    @SubscribeEvent
    public static void register(final RegisterPayloadHandlersEvent event) {
        // optional() lets a peer without this channel still connect, which is why serve checks
        // hasChannel before sending anything.
        final PayloadRegistrar registrar = event.registrar("psc-ui-16").optional();
        // enqueueWork moves serve onto the server thread, and requests whose sender is not a
        // ServerPlayer are dropped.
        registrar.playToServer(Aim.TYPE, Aim.CODEC, (payload, ctx) -> ctx.enqueueWork(() -> {
            if (ctx.player() instanceof ServerPlayer player) serve(player, payload.entityId());
        }));
        // Only the physical client passes the answer on, so CaptureTarget is never reached on a
        // dedicated server.
        registrar.playToClient(Odds.TYPE, Odds.CODEC, (payload, ctx) -> {
            if (FMLEnvironment.dist == Dist.CLIENT) ctx.enqueueWork(() -> CaptureTarget.accept(payload));
        });
    }

    @SubscribeEvent
    public static void logout(final PlayerEvent.PlayerLoggedOutEvent event) {
        LAST.remove(event.getEntity().getUUID());
    }

    private static void serve(final ServerPlayer player, final int entityId) {
        final Answerer answer = answerer;
        // A negative id, a dead player or a missing answerer ends the request with no reply, not
        // even a hidden one.
        if (answer == null || entityId < 0 || !player.isAlive()) return;
        if (!player.connection.hasChannel(Odds.TYPE)) return;

        final int now = player.server.getTickCount();
        final Integer last = LAST.get(player.getUUID());
        // With MIN_TICKS 2, a request at tick 101 after one answered at tick 100 gives a
        // difference of 1 and is dropped, while one at tick 102 is answered. A negative
        // difference, where the counter is behind the stored tick, never throttles. Dropped
        // requests get no reply and do not update the stored tick.
        if (last != null && now - last >= 0 && now - last < MIN_TICKS) return;
        LAST.put(player.getUUID(), now);

        Odds odds;
        try {
            odds = answer.answer(player, entityId);
        } catch (final RuntimeException ignored) {
            odds = null; // 답하다 실패하면 숨김으로 답한다.
        }
        // A null answer and a failed answer both send Odds.hidden for the same entity id, so each
        // request that passes the checks gets exactly one reply.
        PacketDistributor.sendToPlayer(player, odds != null ? odds : Odds.hidden(entityId));
    }

    /** @return 표시할 포획 답. null 이면 숨김으로 보낸다. */
    @FunctionalInterface
    public interface Answerer {
        /**
         * Runs on the server thread, once per request that passed the throttle.
         */
        Odds answer(ServerPlayer player, int entityId);
    }

    /** 클라 → 서버: 이 포켓몬의 포획률을 묻는다. */
    public record Aim(int entityId) implements CustomPacketPayload {
        public static final Type<Aim> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("irochionline", "capture_aim"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Aim> CODEC = new StreamCodec<>() {
            @Override
            public Aim decode(final RegistryFriendlyByteBuf buf) {
                // A negative id still decodes here, but serve ignores it.
                return new Aim(buf.readVarInt());
            }

            @Override
            public void encode(final RegistryFriendlyByteBuf buf, final Aim value) {
                buf.writeVarInt(value.entityId);
            }
        };

        @Override
        public Type<Aim> type() {
            return TYPE;
        }
    }

    /** 서버 → 클라: 포획 답. {@code kind==HIDDEN} 이면 안 보인다. */
    public record Odds(int entityId, int kind, int permille, boolean captured, int note) implements CustomPacketPayload {
        public static final Type<Odds> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("irochionline", "capture_odds"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Odds> CODEC = new StreamCodec<>() {
            @Override
            public Odds decode(final RegistryFriendlyByteBuf buf) {
                // Fields are read in the order encode writes them. kind and note travel as single
                // signed bytes, so NOTE_NONE comes back as -1, and only values in -128..127 keep
                // their value.
                return new Odds(buf.readVarInt(), buf.readByte(), buf.readVarInt(), buf.readBoolean(), buf.readByte());
            }

            @Override
            public void encode(final RegistryFriendlyByteBuf buf, final Odds value) {
                buf.writeVarInt(value.entityId);
                buf.writeByte(value.kind);
                buf.writeVarInt(value.permille);
                buf.writeBoolean(value.captured);
                buf.writeByte(value.note);
            }
        };

        @Override
        public Type<Odds> type() {
            return TYPE;
        }

        /**
         * Hidden and blocked answers both carry permille 0 and captured false; hidden always uses
         * NOTE_NONE, and blocked carries the caller's note.
         */
        public static Odds hidden(final int entityId) {
            return new Odds(entityId, HIDDEN, 0, false, NOTE_NONE);
        }

        public static Odds blocked(final int entityId, final int note) {
            return new Odds(entityId, BLOCKED, 0, false, note);
        }
    }
}

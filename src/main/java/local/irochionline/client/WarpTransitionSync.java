/*
 * Coordinates a warp transition between server and client, with one pending entry per player in
 * the shared PENDING map. begin() stores a fresh token with a 120-second deadline and sends a
 * begin Signal. ready() cuts the deadline to 10 seconds and sends a non-begin Signal. The client
 * answers through opened(), and the server handler removes the entry whose token matches and runs
 * any action stored by deferUntilOpened(). If the deadline passes first, the server tick sends the
 * non-begin Signal itself and runs the action. Logout and disconnected players drop entries
 * without running anything.
 */
package local.irochionline.client;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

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
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

@EventBusSubscriber(modid = "irochionline")
public final class WarpTransitionSync {
    /**
     * Incremented atomically on each begin, so every pending entry within a run gets a distinct
     * token that Opened packets must match.
     */
    private static final AtomicLong TOKENS = new AtomicLong(System.nanoTime());
    /**
     * A plain HashMap; the tick handler and both packet handlers (through enqueueWork) touch it on
     * the server main thread.
     */
    private static final Map<UUID, Pending> PENDING = new HashMap<>();

    private WarpTransitionSync() {
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        PENDING.remove(event.getEntity().getUUID());
    }

    @SubscribeEvent
    public static void tick(ServerTickEvent.Post event) {
        long now = System.nanoTime();
        // Iterates over a snapshot so that removals, and actions that call begin() again, do not
        // disturb the loop.
        for (Map.Entry<UUID, Pending> entry : Map.copyOf(PENDING).entrySet()) {
            Pending pending = entry.getValue();
            ServerPlayer player = pending.player();
            // A player who relogged gets a new ServerPlayer object, so an entry holding the old
            // object counts as not live.
            boolean live = !player.hasDisconnected()
                    && event.getServer().getPlayerList().getPlayer(entry.getKey()) == player;
            // Still waiting for the client; stale entries for gone players are dropped silently.
            if (live && now < pending.deadline() || !PENDING.remove(entry.getKey(), pending) || !live) continue;
            // Reached only for a live player past the deadline whose entry was still unchanged.
            // For example, after begin() with no ready() for 120 seconds, the client gets the
            // finishing signal and the deferred action runs as if the client had opened.
            PacketDistributor.sendToPlayer(player, new Signal(pending.token(), false));
            if (pending.afterOpened() != null) pending.afterOpened().run();
        }
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar("psc-ui-12");
        registrar.playToClient(Signal.TYPE, Signal.CODEC, (packet, context) -> {
            // Ignored outside the client distribution, so dedicated servers never reach the client
            // transition code.
            if (FMLEnvironment.dist != Dist.CLIENT) return;
            context.enqueueWork(() -> {
                // The begin flag chooses which client call receives the token.
                if (packet.begin()) WarpShutterTransition.begin(packet.token());
                else WarpShutterTransition.markReady(packet.token());
            });
        });
        registrar.playToServer(Opened.TYPE, Opened.CODEC, (packet, context) -> context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player) || player.hasDisconnected()) return;
            Pending pending = PENDING.get(player.getUUID());
            // An Opened for an older transition, or for no transition at all, is ignored.
            if (pending == null || pending.token() != packet.token()) return;
            // The entry is removed before the action runs, so an action that calls begin() can
            // start a new transition.
            PENDING.remove(player.getUUID(), pending);
            if (pending.afterOpened() != null) pending.afterOpened().run();
        }));
    }

    public static void begin(ServerPlayer player) {
        // While a transition is pending, a second begin() changes nothing and keeps the original
        // token and deadline.
        if (player == null || player.hasDisconnected() || PENDING.containsKey(player.getUUID())) return;
        long token = TOKENS.incrementAndGet();
        PENDING.put(player.getUUID(), new Pending(token, null, System.nanoTime() + TimeUnit.SECONDS.toNanos(120),
                player));
        PacketDistributor.sendToPlayer(player, new Signal(token, true));
    }

    /**
     * Keeps the token and any deferred action but restarts the deadline at 10 seconds. With
     * nothing pending, it sends nothing.
     */
    public static void ready(ServerPlayer player) {
        if (player == null || player.hasDisconnected()) return;
        Pending pending = PENDING.get(player.getUUID());
        if (pending != null) {
            PENDING.put(player.getUUID(), new Pending(pending.token(), pending.afterOpened(),
                    System.nanoTime() + TimeUnit.SECONDS.toNanos(10), player));
            PacketDistributor.sendToPlayer(player, new Signal(pending.token(), false));
        }
    }

    /**
     * Only one action is kept, and a later call replaces an earlier one. False means nothing was
     * pending and the action was not stored.
     */
    public static boolean deferUntilOpened(ServerPlayer player, Runnable action) {
        if (player == null || action == null) return false;
        Pending pending = PENDING.get(player.getUUID());
        if (pending == null) return false;
        PENDING.put(player.getUUID(), new Pending(pending.token(), action, pending.deadline(), player));
        return true;
    }

    public static void opened(long token) {
        // Sends only from the client and never for a token of zero or less.
        if (FMLEnvironment.dist == Dist.CLIENT && token > 0L)
            PacketDistributor.sendToServer(new Opened(token));
    }

    /**
     * Immutable, so updates replace the entry, and that is what lets the remove(key, value) calls
     * detect an entry changed in the meantime.
     */
    private record Pending(long token, Runnable afterOpened, long deadline, ServerPlayer player) {
    }

    public record Signal(long token, boolean begin) implements CustomPacketPayload {
        public static final Type<Signal> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("irochionline", "warp_transition"));
        /**
         * Wire format is a var-long token followed by the begin flag; encode and decode must keep
         * this order.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Signal> CODEC = new StreamCodec<>() {
            @Override
            public Signal decode(RegistryFriendlyByteBuf buffer) {
                return new Signal(buffer.readVarLong(), buffer.readBoolean());
            }

            @Override
            public void encode(RegistryFriendlyByteBuf buffer, Signal packet) {
                buffer.writeVarLong(packet.token);
                buffer.writeBoolean(packet.begin);
            }
        };

        @Override
        public Type<Signal> type() {
            return TYPE;
        }
    }

    public record Opened(long token) implements CustomPacketPayload {
        public static final Type<Opened> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("irochionline", "warp_transition_opened"));
        /**
         * The Opened payload carries only the var-long token that the server compares with the
         * pending entry.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Opened> CODEC = new StreamCodec<>() {
            @Override
            public Opened decode(RegistryFriendlyByteBuf buffer) {
                return new Opened(buffer.readVarLong());
            }

            @Override
            public void encode(RegistryFriendlyByteBuf buffer, Opened packet) {
                buffer.writeVarLong(packet.token);
            }
        };

        @Override
        public Type<Opened> type() {
            return TYPE;
        }
    }
}

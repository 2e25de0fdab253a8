/*
 * Tracks one UI session per player on the server, wraps outgoing screen and container packets into
 * UiProtocol Events, and validates incoming Actions. A session is identified by a flow number, and
 * each screen opened in it gets a new screen number, both taken from one shared counter. Work done
 * for a player runs inside a thread-local Transaction. The Transaction snapshots the flow, request
 * and intent and buffers every Event emitted for that player. On commit it sends them only if the
 * session is unchanged, then runs deferred actions and a single result sound. intercept handles
 * outgoing packets, accept handles incoming Actions, and run, retain and navigation open or extend
 * transactions.
 */
package local.irochionline.screen.lifecycle;

import com.pixelmonmod.pixelmon.comm.packetHandlers.OpenScreenPacket;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicLong;

import local.irochionline.screen.MenuRequest;

import net.minecraft.network.PacketSendListener;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientboundContainerClosePacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetContentPacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetDataPacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.network.protocol.game.ClientboundOpenScreenPacket;
import net.minecraft.network.protocol.game.ServerboundChatCommandPacket;
import net.minecraft.network.protocol.game.ServerboundContainerClickPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/** 服务端 UI 会话。 */
@EventBusSubscriber(modid = "irochionline")
public final class UiSessionServer {
    private UiSessionServer() {
    }

    /**
     * Weak keys let a session go away with an unreferenced player object, and logout also removes
     * the entry explicitly; the map is synchronized, but the Session fields are not guarded by it.
     */
    private static final Map<ServerPlayer, Session> SESSIONS = Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * One counter issues both flow and screen numbers, so every id is unique and positive, and a
     * screen of 0 means nothing has been opened yet in the flow.
     */
    private static final AtomicLong IDS = new AtomicLong();
    /**
     * Holds the transaction this thread is running inside, or null; nested runs and retained tasks
     * put back the outer value when they finish.
     */
    private static final ThreadLocal<Transaction> CURRENT = new ThreadLocal<>();

    /**
     * Per-player state: flow names the current session, screen the latest opened screen, request
     * the highest client request accepted, intent the one set by openIntent, and menu the menu
     * bound to the current screen.
     */
    private static final class Session {
        volatile long flow, screen, request, intent;
        AbstractContainerMenu menu;
        volatile boolean active;
        long rateAt = System.nanoTime(), lastResync;
        double tokens = 40;

        /**
         * Token bucket that holds up to 40 tokens, refills at 20 per second, and spends one per
         * accepted action. Example: with 10 tokens left and 0.5 s elapsed, the bucket holds
         * min(40, 10 + 10) = 20, the action passes and 19 remain.
         */
        boolean acceptRate() {
            long now = System.nanoTime();
            tokens = Math.min(40, tokens + ((now - rateAt) / 1_000_000_000.0) * 20);
            rateAt = now;
            if (tokens < 1) return false;
            tokens--;
            return true;
        }
    }

    /**
     * Creates an inactive session on first use, so even the query methods below create an entry
     * for the player.
     */
    private static Session session(ServerPlayer player) {
        return SESSIONS.computeIfAbsent(player, key -> new Session());
    }

    public static long screen(ServerPlayer player) {
        return session(player).screen;
    }

    public static boolean owns(ServerPlayer player) {
        return session(player).active;
    }

    /** 当前线程处于该玩家仍有效的事务中时返回 true。 */
    public static boolean authorized(ServerPlayer player) {
        Transaction transaction = CURRENT.get();
        return transaction != null && transaction.player == player && transaction.valid();
    }

    /**
     * Binding is ignored while no session is active, and intercept clears the binding on every new
     * screen, so a menu must be bound after its open packet has gone through.
     */
    public static void bindMenu(ServerPlayer player, AbstractContainerMenu menu) {
        Session session = session(player);
        if (session.active) session.menu = menu;
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Removing the entry and marking it inactive makes any transaction still holding this
            // Session fail valid().
            Session session = SESSIONS.remove(player);
            if (session != null) {
                session.active = false;
                session.menu = null;
            }
        }
    }

    /**
     * Snapshot of the session taken at creation. references counts the opening run plus each
     * retained task, and commit happens when it drops to zero.
     */
    private static final class Transaction {
        final ServerPlayer player;
        final Session session;
        final long flow, request;
        long intent;
        final List<UiProtocol.Event> messages = new ArrayList<>();
        final List<Runnable> after = new ArrayList<>();
        int resultPriority;
        Runnable resultSound;
        int references = 1;

        Transaction(ServerPlayer player, Session session) {
            this.player = player;
            this.session = session;
            flow = session.flow;
            request = session.request;
            intent = session.intent;
        }

        boolean valid() {
            // A transaction turns stale once the session was cancelled, closed or restarted under
            // a new flow, or once a newer client request was accepted.
            return session.active && session.flow == flow && session.request == request && !player.hasDisconnected();
        }

        synchronized void retain() {
            references++;
        }

        /**
         * Only the decrement is synchronized; commit always runs on the server thread, called
         * directly if already there and scheduled otherwise.
         */
        void release() {
            synchronized (this) {
                if (--references != 0) return;
            }
            if (player.server.isSameThread()) commit();
            else player.server.execute(this::commit);
        }

        void commit() {
            if (valid()) {
                // Finds the index of the last OPEN or FOREIGN message. Example: CLOSE, OPEN,
                // CLOSE, OPEN gives open = 3, so only the two OPENs are sent, while a CLOSE after
                // the last open would still go out.
                int open = -1;
                for (int i = 0; i < messages.size(); i++) {
                    if (messages.get(i).operation() == UiProtocol.OPEN || messages.get(i).operation() == UiProtocol.FOREIGN) open = i;
                }
                for (int i = 0; i < messages.size(); i++) {
                    UiProtocol.Event message = messages.get(i);
                    // 最后一次打开之前的关闭消息不再发送
                    if (message.operation() == UiProtocol.CLOSE && i < open) continue;
                    send(player, message);
                }
            }
            // Deferred actions and the sound run even when the messages were discarded as stale,
            // provided the player is still connected; a RuntimeException from one action does not
            // stop the rest.
            if (!player.hasDisconnected()) {
                for (Runnable action : after) {
                    try { action.run(); } catch (RuntimeException exception) {
                    }
                }
            }
            if (!player.hasDisconnected() && resultSound != null) resultSound.run();
        }
    }

    public static void run(ServerPlayer player, Runnable action) {
        Transaction parent = CURRENT.get();
        // A nested call for the same player joins the outer transaction instead of opening
        // another, and it skips the action entirely if that transaction is already stale.
        if (parent != null && parent.player == player) {
            if (parent.valid()) action.run();
            return;
        }
        Session session = session(player);
        // Starting a new flow resets screen, request and intent, so numbers from the previous flow
        // cannot match the next one.
        if (!session.active) {
            session.active = true;
            session.flow = IDS.incrementAndGet();
            session.screen = 0;
            session.request = 0;
            session.intent = 0;
            session.menu = null;
        }
        Transaction transaction = new Transaction(player, session);
        CURRENT.set(transaction);
        try {
            action.run();
        } finally {
            // The outer transaction is restored before release, so deferred actions run by a
            // commit here are no longer inside this transaction and send what they emit directly.
            CURRENT.set(parent);
            transaction.release();
        }
    }

    public static void openIntent(ServerPlayer player, long intent, Runnable action) {
        run(player, () -> {
            // The intent is set on both the session and the live transaction because emit reads
            // the transaction's copy; without the second assignment, messages from this action
            // would carry the old intent.
            session(player).intent = intent;
            CURRENT.get().intent = intent;
            action.run();
        });
    }

    public static void cancelIntent(ServerPlayer player, long intent) {
        Session session = session(player);
        // Only the current intent can cancel, and a stale intent id is ignored; the player's own
        // inventory menu is never closed.
        if (session.intent != intent) return;
        session.active = false;
        if (player.containerMenu != player.inventoryMenu) player.doCloseContainer();
    }

    /** 捕获当前会话快照，执行时确认会话身份未变。 */
    public static Runnable cancellableNavigation(ServerPlayer player, Runnable action) {
        // Outside a transaction for this player, the action is returned unwrapped. Otherwise the
        // returned task later runs in a fresh transaction, but only if flow, request and intent
        // are unchanged and the player is still connected.
        Transaction transaction = CURRENT.get();
        if (transaction == null || transaction.player != player) return action;
        Session session = transaction.session;
        long flow = transaction.flow;
        long request = transaction.request;
        long intent = session.intent;
        return () -> {
            if (session.active && session.flow == flow && session.request == request && session.intent == intent
                    && !player.hasDisconnected()) run(player, action);
        };
    }

    /** 在事务消息发送之后执行；不在事务中时立即执行。 */
    public static void afterCommit(ServerPlayer player, Runnable action) {
        Transaction transaction = CURRENT.get();
        // Deferred actions run in commit after the buffered messages are sent, with this
        // transaction no longer current.
        if (transaction != null && transaction.player == player) transaction.after.add(action);
        else action.run();
    }

    public static boolean inTransaction(ServerPlayer player) {
        Transaction transaction = CURRENT.get();
        return transaction != null && transaction.player == player;
    }

    /** 同一事务只采用最高优先级结果音效。 */
    public static void resultSound(ServerPlayer player, boolean success, Runnable sound) {
        Transaction transaction = CURRENT.get();
        if (transaction != null && transaction.player == player) {
            // Success outranks failure, and among sounds of equal priority the first one
            // registered is kept.
            int priority = success ? 2 : 1;
            if (priority > transaction.resultPriority) {
                transaction.resultPriority = priority;
                transaction.resultSound = sound;
            }
        } else sound.run();
    }

    /** 延迟执行的任务沿用当前事务，事务在其完成后才提交。 */
    public static Runnable retain(Runnable action) {
        return retain(action, false);
    }

    public static Runnable navigation(Runnable action) {
        return retain(action, true);
    }

    /**
     * The reference count is raised now, so the transaction cannot commit until the returned task
     * has run and released it. The task re-enters the transaction; navigation tasks are skipped if
     * it has gone stale, while other tasks run regardless.
     */
    private static Runnable retain(Runnable action, boolean navigation) {
        Transaction transaction = CURRENT.get();
        if (transaction == null) return action;
        transaction.retain();
        return () -> {
            Transaction previous = CURRENT.get();
            CURRENT.set(transaction);
            try {
                if (!navigation || transaction.valid()) action.run();
            } finally {
                CURRENT.set(previous);
                transaction.release();
            }
        };
    }

    public static void accept(ServerPlayer player, UiProtocol.Action action) {
        Session session = session(player);
        // Actions for an inactive session or for another flow are dropped without an ACK.
        if (!session.active || session.flow != action.flow()) return;
        // CANCEL is checked before the rate limit, so it always ends the session.
        if (action.operation() == UiProtocol.CANCEL) {
            session.active = false;
            if (player.containerMenu != player.inventoryMenu) player.doCloseContainer();
            return;
        }
        // Over the rate limit, the action does not run, but the client still gets an ACK, along
        // with a full menu resync at most once every 0.5 s.
        if (!session.acceptRate()) {
            long now = System.nanoTime();
            if (now - session.lastResync > 500_000_000L) {
                session.lastResync = now;
                player.containerMenu.sendAllDataToRemote();
            }
            send(player, new UiProtocol.Event(session.flow, session.screen, action.request(), UiProtocol.ACK, null));
            return;
        }
        // Actions for an older screen, with a request number not above the last accepted one, or
        // from a dead player are dropped silently, so replays and duplicates have no effect.
        if (session.screen != action.screen() || action.request() <= session.request || !player.isAlive()) return;
        if (action.operation() == UiProtocol.REQUEST && action.body() instanceof MenuRequest request) {
            // A menu request must target the currently open container, and that container must
            // implement MenuRequest.Target; otherwise the request is dropped without an ACK.
            if (player.containerMenu.containerId != request.containerId() || !(player.containerMenu instanceof MenuRequest.Target target)) return;
            // A refused request is not executed but is still acknowledged, with a throttled resync
            // that shares lastResync with the rate-limit path.
            if (!target.acceptsRequest(request)) {
                long now = System.nanoTime();
                if (now - session.lastResync > 500_000_000L) {
                    session.lastResync = now;
                    target.resyncRequest();
                }
                send(player, new UiProtocol.Event(session.flow, session.screen, action.request(), UiProtocol.ACK, null));
                return;
            }
        }
        // The request is recorded before run so that the new transaction snapshots it; any
        // transaction started earlier in this flow becomes invalid at this point.
        session.request = action.request();
        run(player, () -> {
            switch (action.operation()) {
                case UiProtocol.CLICK -> player.connection.handleContainerClick((ServerboundContainerClickPacket) action.body());
                case UiProtocol.REQUEST -> MenuRequest.handle(player, (MenuRequest) action.body());
                case UiProtocol.COMMAND -> player.connection.handleChatCommand(new ServerboundChatCommandPacket((String) action.body()));
                default -> {
                }
            }
            // The ACK is registered as a deferred action, so it reaches the client after the
            // messages produced by this action; it is skipped if the flow ended in the meantime.
            afterCommit(player, () -> {
                if (!session.active || session.flow != action.flow()) return;
                send(player, new UiProtocol.Event(session.flow, session.screen, action.request(), UiProtocol.ACK, null));
            });
        });
    }

    /** 仅当当前菜单即为绑定菜单时刷新其标题。 */
    public static void update(ServerPlayer player, AbstractContainerMenu menu, Component title) {
        Session session = session(player);
        // session.menu is set only through bindMenu and is cleared on every new screen.
        if (!session.active || player.containerMenu != menu || session.menu != menu) return;
        emit(player, session, UiProtocol.UPDATE, new ClientboundOpenScreenPacket(menu.containerId, menu.getType(), title));
    }

    /**
     * Returns true when this class has taken over the packet, either wrapping it into an Event or
     * dropping it. Container id 0 is the player's inventory, so its content, slot and data packets
     * pass through unchanged.
     */
    public static boolean intercept(ServerPlayer player, Packet<?> packet, PacketSendListener listener) {
        Transaction active = CURRENT.get();
        // Inside a stale transaction for this player, screen packets and non-inventory container
        // packets are swallowed, so outdated work cannot change the client's screen.
        if (active != null && active.player == player && !active.valid()) {
            return packet instanceof ClientboundOpenScreenPacket || packet instanceof ClientboundContainerClosePacket
                    || (packet instanceof ClientboundContainerSetContentPacket content && content.getContainerId() > 0)
                    || (packet instanceof ClientboundContainerSetDataPacket data && data.getContainerId() > 0)
                    || (packet instanceof ClientboundContainerSetSlotPacket slot && slot.getContainerId() > 0)
                    || (packet instanceof ClientboundCustomPayloadPacket custom && custom.payload() instanceof OpenScreenPacket);
        }
        Session session = session(player);
        // Any opened screen starts a flow if none is active and always gets a new screen number,
        // so Actions aimed at the previous screen then fail the screen check in accept.
        if (packet instanceof ClientboundOpenScreenPacket open) {
            if (!session.active) {
                session.active = true;
                session.flow = IDS.incrementAndGet();
                session.request = 0;
                session.intent = 0;
            }
            session.screen = IDS.incrementAndGet();
            session.menu = null;
            emit(player, session, UiProtocol.OPEN, open);
            return true;
        }
        if (packet instanceof ClientboundCustomPayloadPacket custom && custom.payload() instanceof OpenScreenPacket foreign) {
            if (!session.active) {
                session.active = true;
                session.flow = IDS.incrementAndGet();
                session.request = 0;
                session.intent = 0;
            }
            session.screen = IDS.incrementAndGet();
            session.menu = null;
            emit(player, session, UiProtocol.FOREIGN, foreign);
            return true;
        }
        // Without an active session, the remaining packet kinds are left to be sent as ordinary
        // vanilla packets.
        if (!session.active) return false;
        if (packet instanceof ClientboundContainerClosePacket close) {
            emit(player, session, UiProtocol.CLOSE, close);
            return true;
        }
        if (packet instanceof ClientboundContainerSetContentPacket content && content.getContainerId() > 0) {
            emit(player, session, UiProtocol.CONTENT, content);
            return true;
        }
        if (packet instanceof ClientboundContainerSetSlotPacket slot && slot.getContainerId() > 0) {
            emit(player, session, UiProtocol.SLOT, slot);
            return true;
        }
        if (packet instanceof ClientboundContainerSetDataPacket data && data.getContainerId() > 0) {
            emit(player, session, UiProtocol.DATA, data);
            return true;
        }
        return false;
    }

    private static void emit(ServerPlayer player, Session session, int operation, Object body) {
        // Inside a transaction for this player, the message carries the transaction's snapshot of
        // request and intent and is buffered until commit; otherwise it uses the session's values
        // and is sent at once.
        Transaction transaction = CURRENT.get();
        UiProtocol.Event message = new UiProtocol.Event(session.flow, session.screen,
                transaction != null && transaction.player == player ? transaction.request : session.request,
                operation, body, transaction != null && transaction.player == player ? transaction.intent : session.intent);
        if (transaction != null && transaction.player == player) transaction.messages.add(message);
        else send(player, message);
    }

    private static void send(ServerPlayer player, UiProtocol.Event message) {
        PacketDistributor.sendToPlayer(player, message);
        // A CLOSE for the current flow and screen ends the session, while a CLOSE for an older
        // screen leaves it active.
        if (message.operation() == UiProtocol.CLOSE) {
            Session session = session(player);
            if (session.flow == message.flow() && session.screen == message.screen()) session.active = false;
        }
    }
}

/*
 * Runs client-side move animations for nearby battles that the Pixelmon battle manager is not
 * playing itself, keeping one View per battle id and tying all views to a single client level.
 * opened and start create or refresh a view through view(), and start passes a start-animation
 * packet to that view's session. tick advances every session once per client tick and removes
 * views the manager now plays, views whose session throws, and views that have gone stale. A level
 * change discards all views. Lookups by Pokémon UUID resolve to the most recently touched view
 * that knows that Pokémon.
 */
package local.irochibattle.client;

import com.pixelmonmod.pixelmon.client.ClientProxy;
import com.pixelmonmod.pixelmon.client.battles.animation.ClientBattleAnimationSession;
import com.pixelmonmod.pixelmon.client.gui.battles.PixelmonClientData;
import com.pixelmonmod.pixelmon.comm.packetHandlers.battles.StartBattleAnimationActionPacket;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import local.irochibattle.IrochiBattle;
import local.irochibattle.mixin.StartBattleAnimationActionPacketAccessor;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;

public final class Views {
    /**
     * A view that has not ended is dropped once more than this many ticks pass since it was last
     * touched; an ended view uses END_TICKS instead.
     */
    private static final int IDLE_TICKS = 3600;
    private static final int END_TICKS = 200;

    static final class View {
        final int battle;
        final ClientBattleAnimationSession session = new ClientBattleAnimationSession();
        final Set<UUID> members = new HashSet<>();
        final Map<UUID, PixelmonClientData> pokemon = new LinkedHashMap<>();
        long touched;
        long endedAt = -1L;

        View(int battle) {
            this.battle = battle;
        }

        /**
         * Caches client data per Pokémon UUID so later actions reuse one object. On a repeat UUID,
         * the stored instance wins and only its maxHealth and level are copied from the new data.
         * Data without a UUID passes through unstored.
         */
        private Optional<PixelmonClientData> keep(Optional<PixelmonClientData> found) {
            if (found.isEmpty() || found.get().pokemonUUID == null) return found;

            var data = found.get();
            var held = pokemon.putIfAbsent(data.pokemonUUID, data);
            if (held == null) return found;

            held.maxHealth = data.maxHealth;
            held.level = data.level;
            return Optional.of(held);
        }
    }

    private static final Map<Integer, View> VIEWS = new LinkedHashMap<>();
    private static View current;
    private static ClientLevel level;
    /**
     * Tick counter advanced by tick(); touched and endedAt are measured against it.
     */
    private static long now;

    private Views() {}

    public static Object current() {
        return current;
    }

    /**
     * Returns null when no level is loaded or when the battle manager can start animations for
     * this id, so callers skip battles it already plays. Otherwise it fetches or creates the view
     * and stamps it as touched.
     */
    private static View view(int id) {
        var minecraft = Minecraft.getInstance();
        var battles = ClientProxy.battleManager;
        if (minecraft.level == null || (battles != null && battles.canStartBattleAnimation(id))) return null;

        // Views belong to one level object, so a new level clears every session before the new
        // view is stored.
        if (minecraft.level != level) clear();
        level = minecraft.level;
        View view = VIEWS.computeIfAbsent(id, View::new);
        view.touched = now;
        return view;
    }

    public static void opened(int id, List<UUID> members) {
        View view = view(id);
        if (view == null) return;

        // A reopened battle loses its end mark and counts as running again.
        view.endedAt = -1L;
        view.members.addAll(members);
    }

    public static void start(StartBattleAnimationActionPacket packet) {
        var accessor = (StartBattleAnimationActionPacketAccessor) packet;
        View view = view(accessor.irochiBattle$battle());
        if (view == null || accessor.irochiBattle$action() == null) return;

        Optional<PixelmonClientData> user = view.keep(accessor.irochiBattle$userData());
        Optional<PixelmonClientData> target = view.keep(accessor.irochiBattle$targetData());
        if (FreeView.DEBUG) IrochiBattle.LOGGER.info("[fx] view {} {} user={} target={} gt={}",
                view.battle, accessor.irochiBattle$action(), user.map(data -> data.health.get()).orElse(-1D),
                target.map(data -> data.health.get()).orElse(-1D), FreeView.gameTime());
        // current is non-null only during the start call; finally resets it even when the action
        // throws.
        current = view;
        try {
            view.session.actions().start(accessor.irochiBattle$id(), accessor.irochiBattle$group(),
                    accessor.irochiBattle$channel(), accessor.irochiBattle$action(), accessor.irochiBattle$user(),
                    accessor.irochiBattle$target(), user, target);
        } catch (RuntimeException failed) {
            // FAILED holds action classes already reported, so each class logs a warning once and
            // later failures of that class stay silent.
            if (FAILED.add(accessor.irochiBattle$action().getClass())) IrochiBattle.LOGGER.warn(
                    "근처 배틀의 연출을 시작하지 못했습니다: {}", accessor.irochiBattle$action(), failed);
        } finally {
            current = null;
        }
    }

    private static final Set<Class<?>> FAILED = new HashSet<>();

    public static void ended(int id) {
        View view = VIEWS.get(id);
        // Only the first end time is kept, so repeat calls do not push expiry back; unknown ids
        // are ignored.
        if (view != null && view.endedAt < 0L) view.endedAt = now;
        if (FreeView.DEBUG) IrochiBattle.LOGGER.info("[fx] view {} ended (known {}) gt={}",
                id, view != null, FreeView.gameTime());
    }

    public static void tick() {
        now++;
        if (VIEWS.isEmpty()) return;

        var minecraft = Minecraft.getInstance();
        if (minecraft.level == null || minecraft.level != level) {
            clear();
            return;
        }

        var battles = ClientProxy.battleManager;
        // Iterates over a copy because views are removed inside the loop.
        for (View view : new ArrayList<>(VIEWS.values())) {
            // the battle manager now plays this battle itself
            boolean closed = battles != null && battles.canStartBattleAnimation(view.battle);
            if (!closed) {
                current = view;
                try {
                    view.session.tickActions();
                } catch (RuntimeException failed) {
                    IrochiBattle.LOGGER.warn("근처 배틀의 연출을 재생하지 못했습니다", failed);
                    // A session that throws is treated as closed and removed this tick.
                    closed = true;
                } finally {
                    current = null;
                }
            }

            // Example: ended at 1000 and touched at 1050 gives 1251 - 1050 = 201 > 200, so the
            // view is stale if no animation is active. A running view touched at 0 becomes stale
            // at 3601.
            boolean stale = view.endedAt >= 0L
                    ? now - Math.max(view.endedAt, view.touched) > END_TICKS && !view.session.hasActiveBattleAnimations()
                    : now - view.touched > IDLE_TICKS;
            if (!closed && !stale) continue;

            view.session.clear();
            VIEWS.remove(view.battle);
        }
    }

    private static void clear() {
        for (View view : VIEWS.values()) view.session.clear();
        VIEWS.clear();
    }

    private static View of(UUID pokemon) {
        View match = null;
        for (View view : VIEWS.values())
            if ((view.members.contains(pokemon) || view.pokemon.containsKey(pokemon))
                    && (match == null || view.touched >= match.touched)) match = view;
        return match;
    }

    public static boolean has(UUID pokemon) {
        return !VIEWS.isEmpty() && of(pokemon) != null;
    }

    static boolean over(UUID pokemon) {
        View view = of(pokemon);
        return view == null || view.endedAt >= 0;
    }

    static long endedFor(UUID pokemon) {
        View view = of(pokemon);
        // Long.MAX_VALUE means no view, -1 means still running, and any other value is the number
        // of ticks since the end.
        return view == null ? Long.MAX_VALUE : view.endedAt < 0L ? -1L : now - view.endedAt;
    }

    static boolean idle(UUID pokemon) {
        View view = of(pokemon);
        return view == null || !view.session.hasActiveBattleAnimations();
    }

    /**
     * Lists each cached Pokémon at most once, under the view that of() assigns it; with ended set,
     * only ended views contribute.
     */
    static PixelmonClientData[] shown(boolean ended) {
        if (VIEWS.isEmpty()) return NONE;
        List<PixelmonClientData> result = new ArrayList<>();
        for (View view : VIEWS.values()) {
            if (ended && view.endedAt < 0L) continue;
            for (PixelmonClientData pokemon : view.pokemon.values())
                if (of(pokemon.pokemonUUID) == view) result.add(pokemon);
        }
        return result.toArray(NONE);
    }

    private static final PixelmonClientData[] NONE = new PixelmonClientData[0];
}

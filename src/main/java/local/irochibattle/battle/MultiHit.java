package local.irochibattle.battle;

import com.google.common.collect.MapMaker;
import com.pixelmonmod.pixelmon.api.battles.animation.BattleAnimation;
import com.pixelmonmod.pixelmon.api.battles.animation.BattleAnimationContext;
import com.pixelmonmod.pixelmon.api.context.StoredContext;
import com.pixelmonmod.pixelmon.api.npc.interaction.event.InteractionEvent;
import com.pixelmonmod.pixelmon.battles.attacks.Attack;
import com.pixelmonmod.pixelmon.battles.controller.BattleController;
import com.pixelmonmod.pixelmon.battles.controller.participants.PixelmonWrapper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import local.irochibattle.action.MoveEffectAction;

import net.minecraft.core.Holder;
import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public final class MultiHit {
    public static final int STEP_TICKS = 12;
    public static final int STEP_HOLD_TICKS = 4;

    private MultiHit() {}

    private record Held(BattleAnimation animation, BattleAnimationContext context) {}

    /** 한 타격에서 보류해 둔 애니메이션들. */
    private static final class Hit {
        final List<Held> held = new ArrayList<>();
        boolean linked;
        boolean started;
        /** 첫 타격 뒤 몇 번째 타격인지. */
        int stage;
    }

    /** damage_dealt 시점의 {사용자, 대상} 체력 스냅샷. */
    private static final class Health {
        final int user;
        final int target;
        /** 다단히트 타격이면 참이다 — 첫 타격은 나중에 classify가 켠다. */
        boolean multi;

        Health(int user, int target, boolean multi) {
            this.user = user;
            this.target = target;
            this.multi = multi;
        }
    }

    /** 한 번의 기술 사용을 히트들이 공유하는 키. */
    private static final class Count {
        Attack attack;
        long tick;
        int hits;
        /** inMultipleHit 없이 use_move가 먼저 보였다. */
        boolean announced;
        /** 첫 타격의 스냅샷. */
        Health first;
    }

    /** 연출을 통째로 막을 중복 타격 표식. */
    private static final Hit DUPLICATE = new Hit();

    private static final String USE_MOVE = "pixelmon:use_move";
    private static final String DAMAGE_DEALT = "pixelmon:damage_dealt";

    private static final Map<PixelmonWrapper, Count> COUNTS =
            new MapMaker().weakKeys().makeMap();
    private static final Map<BattleAnimation, Boolean> OURS =
            new MapMaker().weakKeys().makeMap();
    private static final Map<BattleAnimationContext, Hit> STARTS =
            new MapMaker().weakKeys().makeMap();
    private static final Map<BattleAnimationContext, Health> HEALTH =
            new MapMaker().weakKeys().makeMap();
    private static final List<Hit> OPEN = new ArrayList<>();
    private static final List<Held> READY = new ArrayList<>();

    /** 같은 이벤트에서는 히트를 한 번만 판정한다. */
    private static WeakReference<StoredContext> event = new WeakReference<>(null);
    private static Hit current;
    /** 우리 연출이 붙을 히트 — created에서 컨텍스트와 묶인다. */
    private static Hit linking;
    /** 다음에 만들어질 컨텍스트에 묶을 피해 스냅샷. */
    private static Health snapshot;

    public static void clear() {
        COUNTS.clear();
        STARTS.clear();
        HEALTH.clear();
        OPEN.clear();
        READY.clear();
        linking = null;
        current = null;
        snapshot = null;
    }

    public static boolean intercept(BattleAnimation animation, BattleAnimationContext context,
                                    Holder<InteractionEvent> type, StoredContext stored) {
        PixelmonWrapper user = context.user();
        if (user == null) return false;
        String id = type.unwrapKey().map(key -> key.location().toString()).orElse("");

        if (DAMAGE_DEALT.equals(id)) {
            if (context.target() == null) return false;
            snapshot = new Health(user.getHealth(), context.target().getHealth(), user.inMultipleHit);
            /* 같은 틱의 첫 타격 피해라면 그 스냅샷을 기억해 둔다 */
            Count count = COUNTS.get(user);
            if (count != null && !user.inMultipleHit && count.announced && count.hits == 0
                    && count.attack == context.attack() && count.tick == now()) {
                count.first = snapshot;
            }
            return false;
        }
        if (!USE_MOVE.equals(id)) return false;

        if (event.get() != stored) {
            event = new WeakReference<>(stored);
            current = classify(user, context.attack());
        }
        Hit hit = current;
        if (hit == null) return false;
        if (hit == DUPLICATE) return true;

        if (ours(animation)) {
            /* 우리 연출은 통과시키고 이 히트에 묶는다 */
            linking = hit;
            return false;
        }
        if (hit.started) return false;
        hit.held.add(new Held(animation, context));
        return true;
    }

    /** 이 use_move가 보류할 다단히트 타격인지 판정한다. null이면 그대로 둔다. */
    private static Hit classify(PixelmonWrapper user, Attack attack) {
        long now = now();
        Count count = COUNTS.computeIfAbsent(user, x -> new Count());
        if (!user.inMultipleHit) {
            /* multiHit 기술의 첫 타격이다 — 2타 이후가 같은 틱에 이어진다 */
            count.attack = attack;
            count.tick = now;
            count.hits = 0;
            count.announced = true;
            count.first = null;
            return null;
        }
        if (count.tick != now || count.attack != attack) {
            count.attack = attack;
            count.tick = now;
            count.hits = 1;
            count.announced = false;
            count.first = null;
            return null;
        }
        count.hits += 1;
        if (count.hits == 1 && count.announced) {
            if (count.first == null) {
                /* 첫 타격의 스냅샷이 없다 — 이 타격의 연출은 막는다 */
                return DUPLICATE;
            }
            /* 첫 타격의 스냅샷도 다단히트로 표시한다 */
            count.first.multi = true;
        }
        Hit made = new Hit();
        made.stage = count.hits;
        OPEN.add(made);
        return made;
    }

    private static long now() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        return server == null ? 0 : server.getTickCount();
    }

    private static boolean ours(BattleAnimation animation) {
        return OURS.computeIfAbsent(animation, x -> animation.actions().stream()
                .anyMatch(action -> action.action() instanceof MoveEffectAction));
    }

    /** 묶어 둘 히트와 스냅샷을 비운다. */
    public static void played() {
        linking = null;
        snapshot = null;
    }

    public static void created(BattleAnimationContext context) {
        if (linking != null) {
            STARTS.put(context, linking);
            linking.linked = true;
        }
        if (snapshot != null) HEALTH.put(context, snapshot);
    }

    /** 묶인 히트를 시작하고 그 타수를 돌려준다. 묶인 히트가 없으면 0. */
    public static int started(BattleAnimationContext context) {
        Hit hit = STARTS.remove(context);
        if (hit == null) return 0;
        hit.started = true;
        READY.addAll(hit.held);
        hit.held.clear();
        return hit.stage;
    }

    /**
     * 다단히트 타격이면 표시 체력이 스냅샷 체력 밑으로 내려가지 않게 한다.
     */
    public static float health(BattleAnimationContext context, boolean target, float byHp) {
        Health health = HEALTH.remove(context);
        if (health == null || !health.multi) return byHp;
        return Math.max(byHp, target ? health.target : health.user);
    }

    /** 연출이 묶이지 않은 히트를 풀어 주고, 보류한 애니메이션을 재생한다. */
    static void tick() {
        if (!OPEN.isEmpty()) {
            for (Hit hit : OPEN) {
                if (hit.linked) continue;
                hit.started = true;
                READY.addAll(hit.held);
                hit.held.clear();
            }
            OPEN.clear();
        }
        if (READY.isEmpty()) return;
        List<Held> parked = new ArrayList<>(READY);
        READY.clear();
        for (Held held : parked) {
            BattleController controller = held.context().controller();
            if (controller == null || controller.battleEnded()) continue;
            held.animation().play(held.context());
        }
    }
}

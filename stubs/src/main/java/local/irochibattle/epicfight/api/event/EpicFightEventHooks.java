/* Stand-in for Epic Fight's EpicFightEventHooks: the common-side Epic Fight events, grouped by what they are about. */
package local.irochibattle.epicfight.api.event;

import local.irochibattle.epicfight.api.event.types.animation.AttackPhaseEndEvent;
import local.irochibattle.epicfight.api.event.types.entity.TakeDamageEvent;
import local.irochibattle.epicfight.api.event.types.player.TickPlayerEpicFightModeEvent;

public final class EpicFightEventHooks {
    private EpicFightEventHooks() {
    }

    public static final class Player {
        /** Each tick of a player in Epic Fight mode; cancelling skips the tick. */
        public static final EventHook<TickPlayerEpicFightModeEvent> TICK_EPICFIGHT_MODE = new EventHook<>();

        private Player() {
        }
    }

    public static final class Animation {
        /** An attack animation's phase ended. */
        public static final EventHook<AttackPhaseEndEvent> ATTACK_PHASE_END = new EventHook<>();

        private Animation() {
        }
    }

    public static final class Entity {
        /** Damage reaches a living entity; cancelling stops it. */
        public static final EventHook<TakeDamageEvent> TAKE_DAMAGE_INCOME = new EventHook<>();
        /** The damage about to be dealt; listeners may change it. */
        public static final EventHook<TakeDamageEvent> TAKE_DAMAGE_PRE = new EventHook<>();
        /** The damage that was dealt. */
        public static final EventHook<TakeDamageEvent> TAKE_DAMAGE_POST = new EventHook<>();

        private Entity() {
        }
    }
}

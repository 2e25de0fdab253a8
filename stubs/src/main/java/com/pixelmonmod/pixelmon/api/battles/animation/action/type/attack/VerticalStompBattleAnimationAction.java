/* Stand-in for Pixelmon's VerticalStompBattleAnimationAction: the user jumps up and stomps down, its motion set each tick. */
package com.pixelmonmod.pixelmon.api.battles.animation.action.type.attack;

import com.pixelmonmod.pixelmon.api.battles.animation.action.BattleAnimationAction;
import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity;

import net.minecraft.world.entity.MoverType;

public abstract class VerticalStompBattleAnimationAction implements BattleAnimationAction {
    /** The stomp playing on one entity: up for half the ticks, then down. */
    public static class Playback {
        private final PixelmonEntity entity;
        private final int ticks;
        private int age;

        public Playback(PixelmonEntity entity, int ticks) {
            this.entity = entity;
            this.ticks = ticks;
        }

        public void tick() {
            age++;
            // The motion is set, and the stand-in (whose entities do not tick) moves the entity by it at once.
            entity.setDeltaMovement(0.0, age <= ticks / 2 ? 0.4 : -0.4, 0.0);
            entity.move(MoverType.SELF, entity.getDeltaMovement());
        }
    }
}

/* Stand-in for Pixelmon's VerticalStompBattleAnimationAction: the user jumps up and stomps down, its motion set each tick. */
package com.pixelmonmod.pixelmon.api.battles.animation.action.type.attack;

import com.pixelmonmod.pixelmon.api.battles.animation.action.BattleAnimationAction;
import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity;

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
            // Pixelmon sets the motion (setDeltaMovement); the stand-in moves the entity by it at once.
            entity.setPos(entity.getX(), entity.getY() + (age <= ticks / 2 ? 0.4 : -0.4), entity.getZ());
        }
    }
}

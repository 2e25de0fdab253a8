/* Stand-in for Pixelmon's RunBattleAnimationAction: the user runs to the target and back, hidden while it is away. */
package com.pixelmonmod.pixelmon.api.battles.animation.action.type.attack;

import com.pixelmonmod.pixelmon.api.battles.animation.action.BattleAnimationAction;
import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity;

import net.minecraft.world.phys.Vec3;

public abstract class RunBattleAnimationAction implements BattleAnimationAction {
    /** The run playing on one entity: out to the target, then back to where it started. */
    public static class Playback {
        private final PixelmonEntity entity;
        private final Vec3 start;
        private final Vec3 end;
        private final int ticks;
        private int age;

        public Playback(PixelmonEntity entity, Vec3 start, Vec3 end, int ticks) {
            this.entity = entity;
            this.start = start;
            this.end = end;
            this.ticks = ticks;
        }

        /** Runs a step toward the target (or, on the way back, the start); hidden from reaching the target until it is back. */
        public void tick() {
            age++;
            boolean back = age > ticks / 2;
            Vec3 to = back ? start : end;
            Vec3 step = to.subtract(entity.position()).scale(1.0 / Math.max(1, (back ? ticks : ticks / 2) - age + 1));
            entity.setDeltaMovement(step.x, step.y, step.z);
            entity.setPos(entity.getX() + step.x, entity.getY() + step.y, entity.getZ() + step.z);
            entity.setInvisible(back && age < ticks);
        }
    }
}

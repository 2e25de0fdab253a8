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

        public void tick() {
            age++;
            boolean back = age > ticks / 2;
            Vec3 to = back ? start : end;
            if (age >= ticks || age == ticks / 2) entity.setPos(to.x, to.y, to.z);
        }
    }
}

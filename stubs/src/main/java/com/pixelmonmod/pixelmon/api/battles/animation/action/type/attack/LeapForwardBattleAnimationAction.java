/* Stand-in for Pixelmon's LeapForwardBattleAnimationAction: the user leaps toward the target, moved a step each tick. */
package com.pixelmonmod.pixelmon.api.battles.animation.action.type.attack;

import java.util.List;

import com.pixelmonmod.pixelmon.api.battles.animation.action.BattleAnimationAction;
import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity;

import net.minecraft.world.entity.MoverType;
import net.minecraft.world.phys.Vec3;

public abstract class LeapForwardBattleAnimationAction implements BattleAnimationAction {
    /** Moves each leaping entity by the step. */
    protected void moveEntities(List<PixelmonEntity> entities, Vec3 step) {
        for (PixelmonEntity entity : entities) entity.move(MoverType.SELF, step);
    }
}

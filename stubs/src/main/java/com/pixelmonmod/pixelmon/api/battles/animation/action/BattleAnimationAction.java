/* Stand-in for Pixelmon's BattleAnimationAction: one step of a battle animation, read by its type's codec. */
package com.pixelmonmod.pixelmon.api.battles.animation.action;

import com.mojang.serialization.MapCodec;
import com.pixelmonmod.pixelmon.api.battles.animation.BattleAnimationContext;
import com.pixelmonmod.pixelmon.api.battles.animation.runtime.ActiveBattleAnimation;
import com.pixelmonmod.pixelmon.api.battles.animation.runtime.BattleAnimationInstance;

public interface BattleAnimationAction {
    MapCodec<? extends BattleAnimationAction> codec();

    BattleAnimationActionType<? extends BattleAnimationAction> type();

    /** Starts the step for a context; by default it only counts ticks until isFinished. */
    default ActiveBattleAnimation play(BattleAnimationContext context) {
        return new BattleAnimationInstance(this, context);
    }

    boolean isFinished(BattleAnimationInstance instance);
}

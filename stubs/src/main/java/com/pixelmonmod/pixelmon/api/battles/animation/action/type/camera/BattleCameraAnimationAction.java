/* Stand-in for Pixelmon's BattleCameraAnimationAction: a step that moves the battle camera (only told apart by its kind here). */
package com.pixelmonmod.pixelmon.api.battles.animation.action.type.camera;

import com.pixelmonmod.pixelmon.api.battles.animation.action.BattleAnimationAction;

public abstract class BattleCameraAnimationAction implements BattleAnimationAction {
}

/* Stand-in for Pixelmon's SceneBlockAnimationAction: a step that places scene blocks (only told apart by its kind here). */
package com.pixelmonmod.pixelmon.api.battles.animation.action.type.scene;

import com.pixelmonmod.pixelmon.api.battles.animation.action.BattleAnimationAction;

public abstract class SceneBlockAnimationAction implements BattleAnimationAction {
}

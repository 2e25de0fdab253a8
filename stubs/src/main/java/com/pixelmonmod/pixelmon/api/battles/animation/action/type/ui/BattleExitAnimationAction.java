/* Stand-in for Pixelmon's BattleExitAnimationAction: a step that leaves the battle screen (only told apart by its kind here). */
package com.pixelmonmod.pixelmon.api.battles.animation.action.type.ui;

import com.pixelmonmod.pixelmon.api.battles.animation.action.BattleAnimationAction;

public abstract class BattleExitAnimationAction implements BattleAnimationAction {
}

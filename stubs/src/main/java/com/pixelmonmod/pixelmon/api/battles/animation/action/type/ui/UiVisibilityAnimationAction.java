/* Stand-in for Pixelmon's UiVisibilityAnimationAction: a step that shows or hides the battle UI (only told apart by its kind here). */
package com.pixelmonmod.pixelmon.api.battles.animation.action.type.ui;

import com.pixelmonmod.pixelmon.api.battles.animation.action.BattleAnimationAction;

public abstract class UiVisibilityAnimationAction implements BattleAnimationAction {
}

/* Stand-in for Pixelmon's BattleAnimationSubject: which side of a move an animation step acts on. */
package com.pixelmonmod.pixelmon.api.battles.animation;

public enum BattleAnimationSubject {
    USER,
    TARGET
}

/* Stand-in for Pixelmon's BattleAnimationActionType: a registered kind of animation step and the codec that reads it. */
package com.pixelmonmod.pixelmon.api.battles.animation.action;

import com.mojang.serialization.MapCodec;

public record BattleAnimationActionType<T extends BattleAnimationAction>(MapCodec<T> codec) {
}

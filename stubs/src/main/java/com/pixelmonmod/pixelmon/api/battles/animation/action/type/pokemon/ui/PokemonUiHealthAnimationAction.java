/* Stand-in for Pixelmon's PokemonUiHealthAnimationAction: moves a side's health bar to a value over some ticks. */
package com.pixelmonmod.pixelmon.api.battles.animation.action.type.pokemon.ui;

import com.mojang.serialization.MapCodec;
import com.pixelmonmod.pixelmon.api.battles.animation.BattleAnimationSubject;
import com.pixelmonmod.pixelmon.api.battles.animation.action.BattleAnimationAction;
import com.pixelmonmod.pixelmon.api.battles.animation.action.BattleAnimationActionType;
import com.pixelmonmod.pixelmon.api.battles.animation.runtime.BattleAnimationInstance;

public record PokemonUiHealthAnimationAction(BattleAnimationSubject subject, float targetHealth, int duration,
        int deathFadeDuration) implements BattleAnimationAction {
    @Override
    public MapCodec<? extends BattleAnimationAction> codec() {
        return MapCodec.unit(() -> this);
    }

    @Override
    public BattleAnimationActionType<? extends BattleAnimationAction> type() {
        return new BattleAnimationActionType<>(MapCodec.unit(() -> this));
    }

    /** Done once the bar has moved, plus the fade when it reached zero. */
    @Override
    public boolean isFinished(BattleAnimationInstance instance) {
        return instance.ticks() >= duration + (targetHealth <= 0 ? deathFadeDuration : 0);
    }
}

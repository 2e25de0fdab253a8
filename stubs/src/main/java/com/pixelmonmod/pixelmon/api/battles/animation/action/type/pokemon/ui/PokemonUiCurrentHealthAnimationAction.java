/* Stand-in for Pixelmon's PokemonUiCurrentHealthAnimationAction: moves a side's health bar to that Pokémon's current health. */
package com.pixelmonmod.pixelmon.api.battles.animation.action.type.pokemon.ui;

import com.mojang.serialization.MapCodec;
import com.pixelmonmod.pixelmon.api.battles.animation.BattleAnimationContext;
import com.pixelmonmod.pixelmon.api.battles.animation.BattleAnimationSubject;
import com.pixelmonmod.pixelmon.api.battles.animation.action.BattleAnimationAction;
import com.pixelmonmod.pixelmon.api.battles.animation.action.BattleAnimationActionType;
import com.pixelmonmod.pixelmon.api.battles.animation.runtime.ActiveBattleAnimation;
import com.pixelmonmod.pixelmon.api.battles.animation.runtime.BattleAnimationInstance;
import com.pixelmonmod.pixelmon.battles.controller.participants.PixelmonWrapper;

public record PokemonUiCurrentHealthAnimationAction(BattleAnimationSubject subject, int duration, int deathFadeDuration)
        implements BattleAnimationAction {
    @Override
    public MapCodec<? extends BattleAnimationAction> codec() {
        return MapCodec.unit(() -> this);
    }

    @Override
    public BattleAnimationActionType<? extends BattleAnimationAction> type() {
        return new BattleAnimationActionType<>(MapCodec.unit(() -> this));
    }

    /** Plays a health step to the subject's health now. */
    @Override
    public ActiveBattleAnimation play(BattleAnimationContext context) {
        PixelmonWrapper pokemon = subject == BattleAnimationSubject.USER ? context.user() : context.target();
        float health = pokemon == null ? 0 : pokemon.getHealth();
        return new PokemonUiHealthAnimationAction(subject, health, duration, deathFadeDuration).play(context);
    }

    @Override
    public boolean isFinished(BattleAnimationInstance instance) {
        return true;
    }
}

/* Stand-in for Pixelmon's PokemonUiFaintAnimationAction: the UI step of a Pokémon fainting, on the user's or target's side. */
package com.pixelmonmod.pixelmon.api.battles.animation.action.type.pokemon.ui;

import com.pixelmonmod.pixelmon.api.battles.animation.BattleAnimationSubject;
import com.pixelmonmod.pixelmon.api.battles.animation.action.BattleAnimationAction;

public abstract class PokemonUiFaintAnimationAction implements BattleAnimationAction {
    private final BattleAnimationSubject subject;

    protected PokemonUiFaintAnimationAction(BattleAnimationSubject subject) {
        this.subject = subject;
    }

    public BattleAnimationSubject subject() {
        return subject;
    }
}

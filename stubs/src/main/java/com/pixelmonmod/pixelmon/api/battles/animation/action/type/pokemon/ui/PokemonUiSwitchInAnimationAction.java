/* Stand-in for Pixelmon's PokemonUiSwitchInAnimationAction: the UI step of a Pokémon switching in (only told apart by its kind here). */
package com.pixelmonmod.pixelmon.api.battles.animation.action.type.pokemon.ui;

import com.pixelmonmod.pixelmon.api.battles.animation.action.BattleAnimationAction;

public abstract class PokemonUiSwitchInAnimationAction implements BattleAnimationAction {
}

/* Stand-in for Pixelmon's PokemonUiSwitchOutAnimationAction: the UI step of a Pokémon switching out (only told apart by its kind here). */
package com.pixelmonmod.pixelmon.api.battles.animation.action.type.pokemon.ui;

import com.pixelmonmod.pixelmon.api.battles.animation.action.BattleAnimationAction;

public abstract class PokemonUiSwitchOutAnimationAction implements BattleAnimationAction {
}

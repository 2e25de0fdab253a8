/* Stand-in for Pixelmon's PixelmonWrapper: a Pokémon in a battle; fainting from battle damage costs friendship. */
package com.pixelmonmod.pixelmon.battles.controller.participants;

import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.battles.controller.BattleController;

public class PixelmonWrapper {
    public BattleController bc;
    public final Pokemon pokemon;

    public PixelmonWrapper(BattleController bc, Pokemon pokemon) {
        this.bc = bc;
        this.pokemon = pokemon;
    }

    public void uponFaintingFromBattleDamage() {
        pokemon.decreaseFriendship(1);
    }
}

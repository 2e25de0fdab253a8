/* Stand-in for Pixelmon's AttackData: a move a Pokémon may learn after battle, and whether evolution is checked after. */
package com.pixelmonmod.pixelmon.client.gui.battles;

import java.util.UUID;

import com.pixelmonmod.pixelmon.battles.attacks.Attack;

public class AttackData {
    public final UUID pokemonUUID;
    public final Attack attack;
    public final boolean checkEvo;

    public AttackData(UUID pokemonUUID, Attack attack, boolean checkEvo) {
        this.pokemonUUID = pokemonUUID;
        this.attack = attack;
        this.checkEvo = checkEvo;
    }
}

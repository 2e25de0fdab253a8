/* Stand-in for Pixelmon's PCBox: one box of the PC, a fixed number of slots that may be empty. */
package com.pixelmonmod.pixelmon.api.storage;

import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;

public class PCBox {
    public final int boxNumber;
    private final Pokemon[] pokemon;

    public PCBox(int boxNumber, int slots) {
        this.boxNumber = boxNumber;
        this.pokemon = new Pokemon[slots];
    }

    public int size() {
        return pokemon.length;
    }

    public Pokemon get(int slot) {
        return slot >= 0 && slot < pokemon.length ? pokemon[slot] : null;
    }

    public void set(int slot, Pokemon value) {
        pokemon[slot] = value;
    }

    public String getName() {
        return "Box " + (boxNumber + 1);
    }
}

/* Stand-in for Pixelmon's Gender. */
package com.pixelmonmod.pixelmon.api.pokemon.species.gender;

public enum Gender {
    MALE,
    FEMALE,
    NONE;

    /** The gender with this id. */
    public static Gender getGender(short id) {
        return values()[id];
    }
}

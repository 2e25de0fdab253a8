/* Stand-in for Pixelmon's Species: a national dex number and its name. */
package com.pixelmonmod.pixelmon.api.pokemon.species;

import java.util.Locale;

public class Species {
    private final int dex;
    private final String name;

    public Species(int dex, String name) {
        this.dex = dex;
        this.name = name;
    }

    public int getDex() {
        return dex;
    }

    public String getName() {
        return name;
    }

    public String getTranslationKey() {
        return "pixelmon." + name.toLowerCase(Locale.ROOT);
    }
}

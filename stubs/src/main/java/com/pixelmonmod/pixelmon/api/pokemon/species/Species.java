/* Stand-in for Pixelmon's Species: a national dex number and its name, with a default form of no types. */
package com.pixelmonmod.pixelmon.api.pokemon.species;

import java.util.List;
import java.util.Locale;

public class Species {
    private final int dex;
    private final String name;
    private final Stats defaultForm = new Stats("", List.of());

    public Species(int dex, String name) {
        this.dex = dex;
        this.name = name;
        this.defaultForm.parentSpecies = this;
    }

    public Stats getDefaultForm() {
        return defaultForm;
    }

    /** The first form: the default one (the stand-in has no others). */
    public Stats getFirstForm() {
        return defaultForm;
    }

    public boolean hasForm(String form) {
        return defaultForm.getName().equals(form);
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

/* Stand-in for Pixelmon's palette: a colour variant of a form, by name. */
package com.pixelmonmod.pixelmon.api.pokemon.species.palette;

public class Palette {
    private final String name;

    public Palette(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}

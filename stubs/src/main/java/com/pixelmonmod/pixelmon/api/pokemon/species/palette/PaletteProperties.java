/* Stand-in for Pixelmon's PaletteProperties: a palette of a form as loaded from its data (the models it shows). */
package com.pixelmonmod.pixelmon.api.pokemon.species.palette;

public class PaletteProperties extends Palette {
    public PaletteProperties(String name) {
        super(name);
    }
}

/* Stand-in for Pixelmon's PaletteProperties: a palette with the models it shows. */
package com.pixelmonmod.pixelmon.api.pokemon.species.palette;

public class PaletteProperties extends Palette {
}

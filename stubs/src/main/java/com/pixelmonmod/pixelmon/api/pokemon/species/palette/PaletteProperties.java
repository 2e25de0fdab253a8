/* Stand-in for Pixelmon's PaletteProperties: a palette of a form as loaded from its data (the models it shows). */
package com.pixelmonmod.pixelmon.api.pokemon.species.palette;

public class PaletteProperties extends Palette {
    public PaletteProperties(String name) {
        super(name);
    }

    /** The palette's model slots: each locator's models show while its predicate holds. */
    private final java.util.List<com.pixelmonmod.pixelmon.api.pokemon.species.palette.locator.ModelLocator> modelLocators = new java.util.ArrayList<>();

    public java.util.List<com.pixelmonmod.pixelmon.api.pokemon.species.palette.locator.ModelLocator> getModelLocators() {
        return modelLocators;
    }
}

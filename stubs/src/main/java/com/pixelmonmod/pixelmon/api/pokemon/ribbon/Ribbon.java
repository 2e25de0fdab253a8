/* Stand-in for Pixelmon's Ribbon: a ribbon a Pokémon holds, with its data. */
package com.pixelmonmod.pixelmon.api.pokemon.ribbon;

public class Ribbon {
    private final MutableRibbonData data;

    public Ribbon(MutableRibbonData data) {
        this.data = data;
    }

    public MutableRibbonData getRibbonData() {
        return data;
    }
}

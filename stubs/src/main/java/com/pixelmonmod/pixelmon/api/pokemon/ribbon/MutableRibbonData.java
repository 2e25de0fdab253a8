/* Stand-in for Pixelmon's MutableRibbonData: what a ribbon shows, its title suffix. */
package com.pixelmonmod.pixelmon.api.pokemon.ribbon;

import net.minecraft.network.chat.Component;

public class MutableRibbonData {
    private final Component suffix;

    public MutableRibbonData(Component suffix) {
        this.suffix = suffix;
    }

    public Component getSuffix() {
        return suffix;
    }
}

/* Stand-in for Pixelmon's Nature. */
package com.pixelmonmod.pixelmon.api.pokemon;

import net.minecraft.network.chat.Component;

public class Nature {
    private final String name;

    public Nature(String name) {
        this.name = name;
    }

    public Component getTranslatedName() {
        return Component.translatable("nature." + name);
    }
}

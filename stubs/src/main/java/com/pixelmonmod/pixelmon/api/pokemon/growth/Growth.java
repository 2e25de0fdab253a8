/* Stand-in for Pixelmon's Growth: a size class. */
package com.pixelmonmod.pixelmon.api.pokemon.growth;

import net.minecraft.network.chat.Component;

public class Growth {
    private final String name;

    public Growth(String name) {
        this.name = name;
    }

    public Component getName() {
        return Component.translatable("growth." + name);
    }
}

/* Stand-in for Pixelmon's Ability. */
package com.pixelmonmod.pixelmon.api.pokemon.ability;

import net.minecraft.network.chat.Component;

public class Ability {
    private final String name;

    public Ability(String name) {
        this.name = name;
    }

    public Component getTranslatedName() {
        return Component.translatable("ability." + name);
    }
}

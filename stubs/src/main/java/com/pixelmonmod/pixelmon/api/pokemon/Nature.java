/* Stand-in for Pixelmon's Nature: one of the 25 natures, by name. */
package com.pixelmonmod.pixelmon.api.pokemon;

import java.util.List;

import net.minecraft.network.chat.Component;

public class Nature {
    private static final List<Nature> VALUES = List.of("hardy", "lonely", "brave", "adamant", "naughty", "bold", "docile",
            "relaxed", "impish", "lax", "timid", "hasty", "serious", "jolly", "naive", "modest", "mild", "quiet", "bashful",
            "rash", "calm", "gentle", "sassy", "careful", "quirky").stream().map(Nature::new).toList();

    private final String name;

    public Nature(String name) {
        this.name = name;
    }

    public Component getTranslatedName() {
        return Component.translatable("nature." + name);
    }

    public static List<Nature> values() {
        return VALUES;
    }

    public String name() {
        return name;
    }
}

/* Stand-in for Pixelmon's ImmutableAttack: a move's name key and type. */
package com.pixelmonmod.pixelmon.battles.attacks;

import com.pixelmonmod.pixelmon.api.pokemon.type.Type;

import net.minecraft.core.Holder;

public class ImmutableAttack {
    private final String name;
    private final Holder<Type> type;

    public ImmutableAttack(String name, Holder<Type> type) {
        this.name = name;
        this.type = type;
    }

    public String getTranslationKey() {
        return "attack." + name;
    }

    public Holder<Type> getAttackType() {
        return type;
    }
}

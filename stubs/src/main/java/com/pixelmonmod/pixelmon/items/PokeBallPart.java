/* Stand-in for Pixelmon's PokeBallPart: reads which ball a stack is. */
package com.pixelmonmod.pixelmon.items;

import java.util.Optional;

import com.pixelmonmod.pixelmon.api.pokemon.item.pokeball.PokeBall;

import net.minecraft.world.item.ItemStack;

public final class PokeBallPart {
    private PokeBallPart() {
    }

    public static Optional<PokeBall> getPokeBall(ItemStack stack) {
        return stack.getItem() instanceof PokeBallItem item ? Optional.of(item.ball) : Optional.empty();
    }
}

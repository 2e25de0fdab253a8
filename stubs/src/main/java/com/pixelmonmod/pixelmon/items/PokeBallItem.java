/* Stand-in for Pixelmon's PokeBallItem: the item of one kind of ball. */
package com.pixelmonmod.pixelmon.items;

import com.pixelmonmod.pixelmon.api.pokemon.item.pokeball.PokeBall;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class PokeBallItem extends Item {
    final PokeBall ball;

    public PokeBallItem(PokeBall ball) {
        super("item.pixelmon." + ball.getName());
        this.ball = ball;
    }

    /** One ball of the kind. */
    public static ItemStack of(PokeBall ball) {
        return new ItemStack(new PokeBallItem(ball), 1);
    }
}

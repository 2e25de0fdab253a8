/* Stand-in for Pixelmon's PokeBallItem: the item of one kind of ball, registered as pixelmon:<ball> the first time it is asked for. */
package com.pixelmonmod.pixelmon.items;

import java.util.HashMap;
import java.util.Map;

import com.pixelmonmod.pixelmon.api.pokemon.item.pokeball.PokeBall;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class PokeBallItem extends Item {
    private static final Map<String, PokeBallItem> ITEMS = new HashMap<>();
    final PokeBall ball;

    public PokeBallItem(PokeBall ball) {
        super("item.pixelmon." + ball.getName());
        this.ball = ball;
    }

    /** One ball of the kind. */
    public static ItemStack of(PokeBall ball) {
        PokeBallItem item = ITEMS.computeIfAbsent(ball.getName(), name -> (PokeBallItem) BuiltInRegistries.ITEM.register(
                ResourceKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("pixelmon", name)), new PokeBallItem(ball)));
        return new ItemStack(item, 1);
    }
}

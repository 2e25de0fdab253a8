/* Stand-in for Pixelmon's PokeBallItem: the item of one kind of ball, registered as pixelmon:<ball> at Pixelmon's start (a kind it lacks, the first time it is asked for). */
package com.pixelmonmod.pixelmon.items;

import java.util.HashMap;
import java.util.List;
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

    /** Pixelmon's start registers the item of every ball it has. */
    public static void registerAll() {
        for (String name : List.of("poke_ball", "great_ball", "ultra_ball", "master_ball", "safari_ball", "level_ball", "lure_ball",
                "moon_ball", "friend_ball", "love_ball", "heavy_ball", "fast_ball", "sport_ball", "premier_ball", "repeat_ball", "timer_ball",
                "nest_ball", "net_ball", "dive_ball", "luxury_ball", "heal_ball", "quick_ball", "dusk_ball", "cherish_ball", "park_ball",
                "dream_ball", "beast_ball", "strange_ball")) {
            of(new PokeBall(name));
        }
    }

    /** One ball of the kind. */
    public static ItemStack of(PokeBall ball) {
        PokeBallItem item = ITEMS.computeIfAbsent(ball.getName(), name -> (PokeBallItem) BuiltInRegistries.ITEM.register(
                ResourceKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("pixelmon", name)), new PokeBallItem(ball)));
        return new ItemStack(item, 1);
    }
}

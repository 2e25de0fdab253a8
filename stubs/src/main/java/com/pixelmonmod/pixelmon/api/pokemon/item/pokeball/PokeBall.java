/* Stand-in for Pixelmon's PokeBall: a kind of ball, by name, with its item sprite. */
package com.pixelmonmod.pixelmon.api.pokemon.item.pokeball;

import net.minecraft.resources.ResourceLocation;

public class PokeBall {
    private final String name;

    public PokeBall(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The ball's sprite in the block atlas. */
    public ResourceLocation getBallSprite() {
        return ResourceLocation.fromNamespaceAndPath("pixelmon", "item/" + name);
    }

    /** One kind is one ball, however often it is named. */
    @Override
    public boolean equals(Object other) {
        return other instanceof PokeBall ball && ball.name.equals(name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }
}

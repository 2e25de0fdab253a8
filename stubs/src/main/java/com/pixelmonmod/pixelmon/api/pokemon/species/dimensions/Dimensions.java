/* Stand-in for Pixelmon's Dimensions: a form's body size, in blocks. */
package com.pixelmonmod.pixelmon.api.pokemon.species.dimensions;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

public class Dimensions {
    private final double height;
    private final double width;

    public Dimensions(double height, double width) {
        this.height = height;
        this.width = width;
    }

    public double getHeight() {
        return height;
    }

    public double getWidth() {
        return width;
    }

    /** The entity's box at this size times the scale, standing on its feet. */
    public AABB createBoundingBox(Entity entity, float scale) {
        double half = width * scale / 2;
        return new AABB(entity.getX() - half, entity.getY(), entity.getZ() - half,
                entity.getX() + half, entity.getY() + height * scale, entity.getZ() + half);
    }
}

/* Stand-in for Pixelmon's Dimensions: a form's body size, in blocks. */
package com.pixelmonmod.pixelmon.api.pokemon.species.dimensions;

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
}

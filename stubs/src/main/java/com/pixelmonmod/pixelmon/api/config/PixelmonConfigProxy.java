/* Stand-in for Pixelmon's PixelmonConfigProxy: where the loaded configs are read. */
package com.pixelmonmod.pixelmon.api.config;

public final class PixelmonConfigProxy {
    private static final GraphicsConfig GRAPHICS = new GraphicsConfig();
    private static final RidingConfig RIDING = new RidingConfig();

    private PixelmonConfigProxy() {
    }

    public static GraphicsConfig getGraphics() {
        return GRAPHICS;
    }

    public static RidingConfig getRiding() {
        return RIDING;
    }
}

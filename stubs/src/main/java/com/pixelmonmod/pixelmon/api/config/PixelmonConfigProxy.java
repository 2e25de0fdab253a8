/* Stand-in for Pixelmon's PixelmonConfigProxy: where the loaded configs are read. */
package com.pixelmonmod.pixelmon.api.config;

public final class PixelmonConfigProxy {
    private static final GraphicsConfig GRAPHICS = new GraphicsConfig();

    private PixelmonConfigProxy() {
    }

    public static GraphicsConfig getGraphics() {
        return GRAPHICS;
    }
}

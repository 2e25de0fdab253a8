/* Stand-in for Pixelmon's PixelmonConfigProxy: where the loaded configs are read. */
package com.pixelmonmod.pixelmon.api.config;

/**
 * Every getter returns a config built with its field defaults, unlike Pixelmon, which loads its
 * configs from files.
 */
public final class PixelmonConfigProxy {
    private static final GraphicsConfig GRAPHICS = new GraphicsConfig();
    private static final RidingConfig RIDING = new RidingConfig();
    private static final BattleConfig BATTLE = new BattleConfig();

    private PixelmonConfigProxy() {
    }

    public static GraphicsConfig getGraphics() {
        return GRAPHICS;
    }

    public static BattleConfig getBattle() {
        return BATTLE;
    }

    public static RidingConfig getRiding() {
        return RIDING;
    }
}

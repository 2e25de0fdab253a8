/* Stand-in for Pixelmon's PixelmonServerConfig: the server options the client is told. */
package com.pixelmonmod.pixelmon.api.config;

public final class PixelmonServerConfig {
    /** Wild Pokémon show their level on their name plate. */
    public static boolean renderWildLevels = true;

    private PixelmonServerConfig() {
    }
}

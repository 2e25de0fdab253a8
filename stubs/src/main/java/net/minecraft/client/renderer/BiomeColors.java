/* Stand-in for Minecraft's BiomeColors: the colours of the biome at a place. */
package net.minecraft.client.renderer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;

public final class BiomeColors {
    /** The host's levels have no biomes: all their water has the default water colour. */
    private static final int DEFAULT_WATER = 0x3F76E4;

    private BiomeColors() {
    }

    public static int getAverageWaterColor(BlockGetter level, BlockPos pos) {
        return DEFAULT_WATER;
    }
}

/* Stand-in for Minecraft's LevelChunkSection: a 16-block cube of the level, read in place. */
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunkSection {
    private final Level level;
    private final int x, y, z;

    LevelChunkSection(Level level, int sectionX, int sectionY, int sectionZ) {
        this.level = level;
        this.x = sectionX << 4;
        this.y = sectionY << 4;
        this.z = sectionZ << 4;
    }

    /** The state at x, y, z counted from the section's lowest corner (0 to 15 each). */
    public BlockState getBlockState(int x, int y, int z) {
        return level.getBlockState(new BlockPos(this.x + x, this.y + y, this.z + z));
    }

    public boolean hasOnlyAir() {
        for (int y = 0; y < 16; y++) {
            for (int z = 0; z < 16; z++) {
                for (int x = 0; x < 16; x++) {
                    if (!getBlockState(x, y, z).isAir()) {
                        return false;
                    }
                }
            }
        }
        return true;
    }
}

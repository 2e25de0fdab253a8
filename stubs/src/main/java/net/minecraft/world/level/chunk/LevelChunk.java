/* Stand-in for Minecraft's LevelChunk: one column of the level, cut into 16-block sections. */
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.Level;

public class LevelChunk {
    private final Level level;
    private final int x, z;

    public LevelChunk(Level level, int x, int z) {
        this.level = level;
        this.x = x;
        this.z = z;
    }

    /** The section at the index counted from the level's lowest section, or null outside the level. */
    public LevelChunkSection getSection(int index) {
        int sectionY = level.getMinSection() + index;
        return sectionY < level.getMinSection() || sectionY >= level.getMaxSection() ? null : new LevelChunkSection(level, x, sectionY, z);
    }
}

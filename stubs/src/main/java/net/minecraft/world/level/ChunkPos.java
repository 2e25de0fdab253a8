/* Stand-in for Minecraft's ChunkPos: chunk coordinates packed into one long (x low, z high). */
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public class ChunkPos {
    public final int x;
    public final int z;

    public ChunkPos(int x, int z) {
        this.x = x;
        this.z = z;
    }

    /** The chunk the block is in. */
    public ChunkPos(BlockPos pos) {
        this(pos.getX() >> 4, pos.getZ() >> 4);
    }

    public ChunkPos(long key) {
        this(getX(key), getZ(key));
    }

    public static long asLong(int x, int z) {
        return (long) x & 0xFFFFFFFFL | ((long) z & 0xFFFFFFFFL) << 32;
    }

    public static int getX(long key) {
        return (int) (key & 0xFFFFFFFFL);
    }

    public static int getZ(long key) {
        return (int) (key >>> 32 & 0xFFFFFFFFL);
    }
}

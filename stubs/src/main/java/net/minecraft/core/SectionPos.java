/* Stand-in for Minecraft's SectionPos: the coordinates of a 16-block section, packed into one long. */
package net.minecraft.core;

public record SectionPos(int x, int y, int z) {
    public static SectionPos of(int x, int y, int z) {
        return new SectionPos(x, y, z);
    }

    public static int blockToSectionCoord(int block) {
        return block >> 4;
    }

    /** 22 bits of x, 22 of z and 20 of y. */
    public static long asLong(int x, int y, int z) {
        return ((long) x & 0x3FFFFFL) << 42 | ((long) z & 0x3FFFFFL) << 20 | (long) y & 0xFFFFFL;
    }
}

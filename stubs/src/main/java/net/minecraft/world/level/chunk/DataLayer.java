/* Stand-in for Minecraft's DataLayer: one light level (0 to 15) per block of a section, two to a byte; without data all are 0. */
package net.minecraft.world.level.chunk;

public class DataLayer {
    private final byte[] data;

    public DataLayer(byte[] data) {
        this.data = data;
    }

    public boolean isDefinitelyHomogenous() {
        return data == null;
    }

    public int get(int x, int y, int z) {
        if (data == null) {
            return 0;
        }
        int index = y << 8 | z << 4 | x;
        return data[index >> 1] >> ((index & 1) << 2) & 15;
    }

    public byte[] getData() {
        return data;
    }
}

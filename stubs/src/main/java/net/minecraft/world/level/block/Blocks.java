/* Stand-in for Minecraft's Blocks: the few block types of the host's flat world. */
package net.minecraft.world.level.block;

public final class Blocks {
    public static final Block AIR = new Block(false);
    public static final Block GRASS_BLOCK = new Block(true);
    public static final Block OAK_LEAVES = new LeavesBlock();

    private Blocks() {
    }
}

/* Stand-in for Minecraft's Blocks: the few block types of the host's flat world. */
package net.minecraft.world.level.block;

public final class Blocks {
    public static final Block AIR = new Block(false, RenderShape.INVISIBLE);
    public static final Block GRASS_BLOCK = new Block(true);
    public static final Block OAK_LEAVES = new LeavesBlock();
    public static final Block BARRIER = new Block(true, RenderShape.INVISIBLE);
    public static final Block LIGHT = new Block(false, RenderShape.INVISIBLE);
    public static final Block DIRT = new Block(true);
    public static final Block MUD = new Block(true);
    public static final Block STONE = new Block(true);
    /** Water: no collision, drawn as its fluid (see BlockState.getFluidState). */
    public static final Block WATER = new Block(false, RenderShape.INVISIBLE);

    private Blocks() {
    }
}

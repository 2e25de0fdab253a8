/* Stand-in for Minecraft's FluidState: the host's world has no fluids. */
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;

public class FluidState {
    public static final FluidState EMPTY = new FluidState();

    /** How high the fluid stands in its block: no fluid stands at all. */
    public float getHeight(BlockGetter level, BlockPos pos) {
        return 0.0F;
    }

    public boolean isEmpty() {
        return this == EMPTY;
    }

    /** Whether the fluid is in the tag: the host's world has no fluid to be in one. */
    public boolean is(TagKey<Fluid> tag) {
        return !isEmpty();
    }
}

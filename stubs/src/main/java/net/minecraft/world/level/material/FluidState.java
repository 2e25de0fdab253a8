/* Stand-in for Minecraft's FluidState: no fluid, or water (a source, the only fluid the host's world has). */
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;

public class FluidState {
    public static final FluidState EMPTY = new FluidState();
    public static final FluidState WATER = new FluidState();

    /** How high the fluid stands in its block: a water source eight ninths of it, no fluid not at all. */
    public float getHeight(BlockGetter level, BlockPos pos) {
        return isEmpty() ? 0.0F : 8.0F / 9.0F;
    }

    public boolean isEmpty() {
        return this == EMPTY;
    }

    /** Whether the fluid is in the tag: water is in the water tags the mods name. */
    public boolean is(TagKey<Fluid> tag) {
        return !isEmpty();
    }
}

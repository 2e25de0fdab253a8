/* Stand-in for Minecraft's TooltipFlag: whether a tooltip shows the advanced lines. */
package net.minecraft.world.item;

public interface TooltipFlag {
    TooltipFlag NORMAL = () -> false;

    boolean isAdvanced();
}

/* Stand-in for Minecraft's Stats: the player statistics the mods award. */
package net.minecraft.stats;

import net.minecraft.resources.ResourceLocation;

public final class Stats {
    public static final ResourceLocation DAMAGE_DEALT = ResourceLocation.withDefaultNamespace("damage_dealt");

    private Stats() {
    }
}

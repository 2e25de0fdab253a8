/* Stand-in for Minecraft's PackSelectionConfig: whether a pack is required and where it sits. */
package net.minecraft.server.packs;

import net.minecraft.server.packs.repository.Pack;

public record PackSelectionConfig(boolean required, Pack.Position defaultPosition, boolean fixedPosition) {
}

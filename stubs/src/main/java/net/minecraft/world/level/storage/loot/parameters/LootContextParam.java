/* Stand-in for Minecraft's LootContextParam: a named, typed value a loot context can carry. */
package net.minecraft.world.level.storage.loot.parameters;

import net.minecraft.resources.ResourceLocation;

public record LootContextParam<T>(ResourceLocation name) {
}

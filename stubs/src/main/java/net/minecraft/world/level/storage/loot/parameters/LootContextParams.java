/* Stand-in for Minecraft's LootContextParams: the loot context values the mods pass. */
package net.minecraft.world.level.storage.loot.parameters;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Only three of the game's params are here; others, such as the damage source, are absent.
 */
public final class LootContextParams {
    public static final LootContextParam<Entity> THIS_ENTITY = new LootContextParam<>(ResourceLocation.withDefaultNamespace("this_entity"));
    public static final LootContextParam<Integer> ENCHANTMENT_LEVEL = new LootContextParam<>(ResourceLocation.withDefaultNamespace("enchantment_level"));
    public static final LootContextParam<Vec3> ORIGIN = new LootContextParam<>(ResourceLocation.withDefaultNamespace("origin"));

    private LootContextParams() {
    }
}

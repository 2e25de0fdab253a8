/* Stand-in for Minecraft's Registries: the keys of the registries the mods name. */
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;

public final class Registries {
    public static final ResourceKey<Registry<Level>> DIMENSION = ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("minecraft", "dimension"));
    public static final ResourceKey<Registry<Biome>> BIOME = ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("minecraft", "worldgen/biome"));

    private Registries() {
    }
}

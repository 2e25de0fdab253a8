/* Stand-in for Minecraft's ResourceKey: a typed id in a registry. */
package net.minecraft.resources;

public record ResourceKey<T>(ResourceLocation registry, ResourceLocation location) {
    public static <T> ResourceKey<T> create(ResourceKey<?> registry, ResourceLocation location) {
        return new ResourceKey<>(registry.location(), location);
    }

    /** The key of the registry this key is in. */
    public <R> ResourceKey<R> registryKey() {
        return createRegistryKey(registry);
    }

    public static <T> ResourceKey<T> createRegistryKey(ResourceLocation location) {
        return new ResourceKey<>(ResourceLocation.fromNamespaceAndPath("minecraft", "root"), location);
    }
}

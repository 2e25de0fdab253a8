/* Stand-in for Minecraft's RegistryAccess: the registries a connection brought (one per login), as a map from key to holder, and whole registries by their key. */
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceKey;

public class RegistryAccess implements HolderLookup.Provider {
    private final Map<ResourceKey<?>, Holder<?>> holders = new HashMap<>();
    public final Map<ResourceKey<?>, Registry<?>> registries = new HashMap<>();

    /** Registers the value under its key (the registries the server synced to the client). */
    public <T> Holder<T> register(ResourceKey<T> key, T value) {
        Holder<T> holder = new Holder.Reference<>(key, value);
        holders.put(key, holder);
        return holder;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> Optional<Holder<T>> holder(ResourceKey<T> key) {
        return Optional.ofNullable((Holder<T>) holders.get(key));
    }

    @SuppressWarnings("unchecked")
    public <T> Registry<T> registryOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
        Registry<?> registry = registries.get(key);
        if (registry == null) {
            throw new IllegalStateException("Missing registry: " + key);
        }
        return (Registry<T>) registry;
    }

    /** The registry under the key, if this access has it. */
    @SuppressWarnings("unchecked")
    public <T> Optional<Registry<T>> registry(ResourceKey<? extends Registry<? extends T>> key) {
        return Optional.ofNullable((Registry<T>) registries.get(key));
    }
}

/* Stand-in for Minecraft's Registry: the entries of one registry by their network id. */
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class Registry<T> implements Iterable<T> {
    /** The entries; an entry's index is its id. */
    public final List<T> entries = new ArrayList<>();
    /** The key each entry is registered under, when it has one. */
    public final Map<T, ResourceKey<T>> keys = new HashMap<>();
    /** The entries by the id they are registered under. */
    public final Map<ResourceLocation, T> byLocation = new HashMap<>();

    /** The entries in id order. */
    @Override
    public Iterator<T> iterator() {
        return entries.iterator();
    }

    /** The entry with this id, or null. */
    public T byId(int id) {
        return id >= 0 && id < entries.size() ? entries.get(id) : null;
    }

    /** Adds the value under its key, as the next id. */
    public T register(ResourceKey<T> key, T value) {
        entries.add(value);
        keys.put(value, key);
        byLocation.put(key.location(), value);
        return value;
    }

    /** The entry with this id, or null. */
    public T get(ResourceLocation location) {
        return byLocation.get(location);
    }

    public Optional<T> getOptional(ResourceLocation location) {
        return Optional.ofNullable(byLocation.get(location));
    }

    /** The id the entry is registered under, or null. */
    public ResourceLocation getKey(T value) {
        ResourceKey<T> key = keys.get(value);
        return key == null ? null : key.location();
    }

    /** The entry registered under the key, with its key. */
    public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> key) {
        return Optional.ofNullable(byLocation.get(key.location())).map(value -> new Holder.Reference<>(key, value));
    }

    public Holder.Reference<T> getHolderOrThrow(ResourceKey<T> key) {
        return getHolder(key).orElseThrow(() -> new IllegalStateException("Missing key in " + key.registry() + ": " + key));
    }
}

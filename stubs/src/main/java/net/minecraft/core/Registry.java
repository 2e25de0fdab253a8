/* Stand-in for Minecraft's Registry: the entries of one registry by their network id. */
package net.minecraft.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceKey;

public class Registry<T> {
    /** The entries; an entry's index is its id. */
    public final List<T> entries = new ArrayList<>();
    /** The key each entry is registered under, when it has one. */
    public final Map<T, ResourceKey<T>> keys = new HashMap<>();

    /** The entry with this id, or null. */
    public T byId(int id) {
        return id >= 0 && id < entries.size() ? entries.get(id) : null;
    }
}

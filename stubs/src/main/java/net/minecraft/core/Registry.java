/* Stand-in for Minecraft's Registry: the entries of one registry by their network id. */
package net.minecraft.core;

import java.util.ArrayList;
import java.util.List;

public class Registry<T> {
    /** The entries; an entry's index is its id. */
    public final List<T> entries = new ArrayList<>();

    /** The entry with this id, or null. */
    public T byId(int id) {
        return id >= 0 && id < entries.size() ? entries.get(id) : null;
    }
}

/* Stand-in for FML's ModList: the mod ids the host found in neoforge.mods.toml files. */
package net.neoforged.fml;

import java.util.LinkedHashSet;
import java.util.Set;

public final class ModList {
    private static final ModList INSTANCE = new ModList();

    final Set<String> loaded = new LinkedHashSet<>();

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return loaded.contains(modId);
    }

    public void add(String modId) {
        loaded.add(modId);
    }
}

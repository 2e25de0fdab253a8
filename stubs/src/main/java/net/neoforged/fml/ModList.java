/* Stand-in for FML's ModList: the mod ids and containers the host found in neoforge.mods.toml files. */
package net.neoforged.fml;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public final class ModList {
    private static final ModList INSTANCE = new ModList();

    final Set<String> loaded = new LinkedHashSet<>();
    final Map<String, ModContainer> containers = new LinkedHashMap<>();

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return loaded.contains(modId);
    }

    public void add(String modId) {
        loaded.add(modId);
    }

    public void add(ModContainer mod) {
        add(mod.getModId());
        containers.put(mod.getModId(), mod);
    }

    public Optional<? extends ModContainer> getModContainerById(String modId) {
        return Optional.ofNullable(containers.get(modId));
    }
}

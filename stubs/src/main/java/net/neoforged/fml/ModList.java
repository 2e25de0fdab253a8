/* Stand-in for FML's ModList: the mod ids and containers the host found in neoforge.mods.toml files. */
package net.neoforged.fml;

import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.neoforged.neoforgespi.language.IModFileInfo;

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

    /**
     * The file of a loaded mod, or null. The host's mods lie on the class path, so a resource is looked up there and
     * a missing one is a path that does not exist.
     */
    public IModFileInfo getModFileById(String modId) {
        if (!isLoaded(modId)) {
            return null;
        }
        return () -> path -> {
            URL url = ModList.class.getClassLoader().getResource(String.join("/", path));
            try {
                return url == null ? Path.of(modId + ":missing", path) : Path.of(url.toURI());
            } catch (URISyntaxException e) {
                throw new IllegalStateException(e);
            }
        };
    }
}

/* Stand-in for Minecraft's PackRepository: the packs its sources find, and which of them are selected. */
package net.minecraft.server.packs.repository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PackRepository {
    private final List<RepositorySource> sources = new ArrayList<>();
    private final Map<String, Pack> available = new LinkedHashMap<>();
    private final Set<String> selected = new LinkedHashSet<>();

    public void addSource(RepositorySource source) {
        sources.add(source);
    }

    /** Asks the sources again; selected packs that are gone drop out and required ones are selected. */
    public void reload() {
        available.clear();
        sources.forEach(source -> source.loadPacks(pack -> available.put(pack.getId(), pack)));
        selected.retainAll(available.keySet());
        available.values().stream().filter(Pack::isRequired).forEach(pack -> selected.add(pack.getId()));
    }

    public Collection<String> getSelectedIds() {
        return selected;
    }
}

/* Stand-in for NeoForge's AddPackFindersEvent: mods add pack sources to a side's repository. */
package net.neoforged.neoforge.event;

import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.packs.repository.RepositorySource;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class AddPackFindersEvent extends Event implements IModBusEvent {
    private final PackType packType;
    private final PackRepository repository;

    public AddPackFindersEvent(PackType packType, PackRepository repository) {
        this.packType = packType;
        this.repository = repository;
    }

    public PackType getPackType() {
        return packType;
    }

    /**
     * There is no addPackFinders helper here, so a listener can add packs only through a
     * RepositorySource.
     */
    public void addRepositorySource(RepositorySource source) {
        repository.addSource(source);
    }
}

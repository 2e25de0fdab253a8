/* Stand-in for Minecraft's RepositorySource: finds packs for the repository. */
package net.minecraft.server.packs.repository;

import java.util.function.Consumer;

public interface RepositorySource {
    void loadPacks(Consumer<Pack> onLoad);
}

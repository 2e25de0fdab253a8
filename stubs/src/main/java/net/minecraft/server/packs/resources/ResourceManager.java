/* Stand-in for Minecraft's ResourceManager: finds the resources of the loaded packs by id, or every one under a folder. */
package net.minecraft.server.packs.resources;

import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;

public interface ResourceManager extends ResourceProvider {
    Optional<Resource> getResource(ResourceLocation id);

    /** The files under the folder of every namespace whose ids (namespace:folder/...) the filter takes. */
    Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter);
}

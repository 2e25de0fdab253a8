/* Stand-in for Minecraft's ResourceManager: finds the resources of the loaded packs by id. */
package net.minecraft.server.packs.resources;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public interface ResourceManager extends ResourceProvider {
    Optional<Resource> getResource(ResourceLocation id);
}

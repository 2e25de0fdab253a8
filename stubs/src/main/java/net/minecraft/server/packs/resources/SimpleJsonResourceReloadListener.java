/* Stand-in for Minecraft's SimpleJsonResourceReloadListener: reads every .json under a folder of the packs, by id without folder and extension. */
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.profiling.ProfilerFiller;

/**
 * A file that cannot be read or parsed fails the whole reload with an exception here, where
 * Minecraft logs it and skips that file.
 */
public abstract class SimpleJsonResourceReloadListener extends SimplePreparableReloadListener<Map<ResourceLocation, JsonElement>> {
    private final Gson gson;
    private final String directory;

    public SimpleJsonResourceReloadListener(Gson gson, String directory) {
        this.gson = gson;
        this.directory = directory;
    }

    @Override
    protected Map<ResourceLocation, JsonElement> prepare(ResourceManager manager, ProfilerFiller profiler) {
        Map<ResourceLocation, JsonElement> values = new HashMap<>();
        for (Map.Entry<ResourceLocation, Resource> entry : manager.listResources(directory, id -> id.getPath().endsWith(".json")).entrySet()) {
            String path = entry.getKey().getPath();
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(entry.getKey().getNamespace(),
                    path.substring(directory.length() + 1, path.length() - ".json".length()));
            try (Reader reader = entry.getValue().openAsReader()) {
                values.put(id, gson.fromJson(reader, JsonElement.class));
            } catch (IOException | RuntimeException error) {
                throw new IllegalStateException("Couldn't read " + entry.getKey(), error);
            }
        }
        return values;
    }
}

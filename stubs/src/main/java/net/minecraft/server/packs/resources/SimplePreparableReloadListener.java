/* Stand-in for Minecraft's SimplePreparableReloadListener: a reload in two steps, prepare (reads the packs) then apply; the host runs both in turn. */
package net.minecraft.server.packs.resources;

import net.minecraft.util.profiling.ProfilerFiller;

public abstract class SimplePreparableReloadListener<T> implements ResourceManagerReloadListener {
    protected abstract T prepare(ResourceManager manager, ProfilerFiller profiler);

    protected abstract void apply(T prepared, ResourceManager manager, ProfilerFiller profiler);

    @Override
    public void onResourceManagerReload(ResourceManager manager) {
        ProfilerFiller profiler = new ProfilerFiller() {
        };
        apply(prepare(manager, profiler), manager, profiler);
    }
}

/* Stand-in for FML's ModContainer: one loaded mod and its mod bus. */
package net.neoforged.fml;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforgespi.language.IModInfo;

import org.apache.maven.artifact.versioning.DefaultArtifactVersion;

public class ModContainer {
    private final String modId;
    private final IEventBus eventBus;
    private final IModInfo modInfo;

    public ModContainer(String modId, String version, IEventBus eventBus) {
        this.modId = modId;
        this.eventBus = eventBus;
        DefaultArtifactVersion parsed = new DefaultArtifactVersion(version);
        this.modInfo = () -> parsed;
    }

    public String getModId() {
        return modId;
    }

    public IEventBus getEventBus() {
        return eventBus;
    }

    public IModInfo getModInfo() {
        return modInfo;
    }
}

/* Stand-in for NeoForge's IModInfo: a mod's version as its neoforge.mods.toml gives it. */
package net.neoforged.neoforgespi.language;

import org.apache.maven.artifact.versioning.ArtifactVersion;

public interface IModInfo {
    ArtifactVersion getVersion();
}

/* Stand-in for NeoForge's IModFile: a mod's file, whose resources are found by path. */
package net.neoforged.neoforgespi.locating;

import java.nio.file.Path;

public interface IModFile {
    /** The resource at the path inside the mod's file; it may not exist. */
    Path findResource(String... path);
}

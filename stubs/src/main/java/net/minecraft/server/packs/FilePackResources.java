/* Stand-in for Minecraft's FilePackResources: a resource pack in a zip file. */
package net.minecraft.server.packs;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.minecraft.server.packs.repository.Pack;

public class FilePackResources {
    private final Path path;

    FilePackResources(Path path) {
        this.path = path;
    }

    /** The bytes of a file at the zip's root, or null when it has none. */
    public byte[] getRootResource(String name) throws IOException {
        try (ZipFile zip = new ZipFile(path.toFile())) {
            ZipEntry entry = zip.getEntry(name);
            if (entry == null) {
                return null;
            }
            try (InputStream in = zip.getInputStream(entry)) {
                return in.readAllBytes();
            }
        }
    }

    public static class FileResourcesSupplier implements Pack.ResourcesSupplier {
        private final Path path;

        public FileResourcesSupplier(Path path) {
            this.path = path;
        }

        @Override
        public FilePackResources openPrimary(PackLocationInfo location) {
            return new FilePackResources(path);
        }
    }
}

/* Stand-in for Minecraft's Pack: a found pack with its location and selection settings. */
package net.minecraft.server.packs.repository;

import java.io.IOException;

import net.minecraft.server.packs.FilePackResources;
import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackSelectionConfig;
import net.minecraft.server.packs.PackType;

/**
 * readMetaAndCreate ignores the pack type and only checks that pack.mcmeta exists, without parsing
 * it as Minecraft does.
 */
public class Pack {
    public enum Position {
        TOP
    }

    public interface ResourcesSupplier {
        FilePackResources openPrimary(PackLocationInfo location);
    }

    private final PackLocationInfo location;
    private final PackSelectionConfig selection;

    private Pack(PackLocationInfo location, PackSelectionConfig selection) {
        this.location = location;
        this.selection = selection;
    }

    /** The pack, or null when its resources have no readable pack.mcmeta. */
    public static Pack readMetaAndCreate(PackLocationInfo location, ResourcesSupplier resources, PackType type, PackSelectionConfig selection) {
        try {
            return resources.openPrimary(location).getRootResource("pack.mcmeta") == null ? null : new Pack(location, selection);
        } catch (IOException error) {
            return null;
        }
    }

    public String getId() {
        return location.id();
    }

    public boolean isRequired() {
        return selection.required();
    }
}

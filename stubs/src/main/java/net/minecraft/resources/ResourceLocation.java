/* Stand-in for Minecraft's ResourceLocation: a namespace:path id. */
package net.minecraft.resources;

public record ResourceLocation(String namespace, String path) implements Comparable<ResourceLocation> {
    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) {
        return new ResourceLocation(namespace, path);
    }

    public static ResourceLocation withDefaultNamespace(String path) {
        return new ResourceLocation("minecraft", path);
    }

    /**
     * Unlike Minecraft, which throws on an invalid id, this stub checks no characters and builds
     * any namespace and path it is given.
     */
    public static ResourceLocation parse(String id) {
        int colon = id.indexOf(':');
        return colon < 0 ? new ResourceLocation("minecraft", id) : new ResourceLocation(id.substring(0, colon), id.substring(colon + 1));
    }

    /** Null when the id is not a valid namespace:path. */
    public static ResourceLocation tryParse(String id) {
        ResourceLocation parsed = parse(id);
        return parsed.namespace.matches("[a-z0-9_.-]+") && parsed.path.matches("[a-z0-9_./-]+") ? parsed : null;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getPath() {
        return path;
    }

    @Override
    public int compareTo(ResourceLocation other) {
        return toString().compareTo(other.toString());
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}

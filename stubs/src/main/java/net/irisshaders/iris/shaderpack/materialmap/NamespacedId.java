/* Stand-in for Iris's NamespacedId: a dimension's id. */
package net.irisshaders.iris.shaderpack.materialmap;

public record NamespacedId(String namespace, String name) {
    @Override
    public String toString() {
        return namespace + ":" + name;
    }
}

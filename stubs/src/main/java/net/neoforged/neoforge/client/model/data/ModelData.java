/* Stand-in for NeoForge's ModelData: the extra data a block model is drawn with; the host's blocks carry none. */
package net.neoforged.neoforge.client.model.data;

public final class ModelData {
    public static final ModelData EMPTY = new ModelData();

    private ModelData() {
    }
}

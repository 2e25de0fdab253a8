/* Stand-in for Epic Fight's PatchedLivingEntityRenderer: draws a living entity on its patched model, with its patched layers. */
package local.irochibattle.epicfight.client.renderer.patched.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import local.irochibattle.epicfight.client.renderer.patched.layer.PatchedLayer;

public class PatchedLivingEntityRenderer {
    private final Map<Class<?>, PatchedLayer<?, ?, ?, ?>> patchedLayers = new LinkedHashMap<>();

    /** Adds a layer drawn for the given original layer class, whether or not the vanilla renderer has that layer. */
    public void addPatchedLayerAlways(Class<?> originalLayerClass, PatchedLayer<?, ?, ?, ?> layer) {
        patchedLayers.put(originalLayerClass, layer);
    }

    public Map<Class<?>, PatchedLayer<?, ?, ?, ?>> getPatchedLayers() {
        return patchedLayers;
    }
}

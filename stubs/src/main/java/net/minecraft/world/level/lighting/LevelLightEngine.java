/* Stand-in for Minecraft's LevelLightEngine: the host lights nothing, so it has no work and stores no layers. */
package net.minecraft.world.level.lighting;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.chunk.DataLayer;

public class LevelLightEngine {
    private final Map<LightLayer, Map<Long, DataLayer>> layers = new EnumMap<>(LightLayer.class);

    public boolean hasLightWork() {
        return false;
    }

    /** Answers each section's stored layer of that light, or null when it has none. */
    public LayerLightEventListener getLayerListener(LightLayer layer) {
        Map<Long, DataLayer> stored = layers.computeIfAbsent(layer, key -> new HashMap<>());
        return pos -> stored.get(pos.asLong());
    }
}

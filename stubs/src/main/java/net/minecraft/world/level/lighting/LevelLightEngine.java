/* Stand-in for Minecraft's LevelLightEngine: the host lights nothing, so it has no work and no section has a light layer. */
package net.minecraft.world.level.lighting;

import net.minecraft.world.level.LightLayer;

public class LevelLightEngine {
    public boolean hasLightWork() {
        return false;
    }

    public LayerLightEventListener getLayerListener(LightLayer layer) {
        return pos -> null;
    }
}

/* Stand-in for Iris's IrisExclusiveUniforms: the world-info uniforms read from the level taken when a pipeline is made. */
package net.irisshaders.iris.uniforms;

import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.phys.Vec3;

public class IrisExclusiveUniforms {
    public static class WorldInfoUniforms {
        public static void addWorldInfoUniforms(Map<String, Supplier<Object>> uniforms) {
            // Taken once, so these suppliers keep this level; Iris's own read the client's current
            // level on each update.
            ClientLevel level = Minecraft.getInstance().level;
            uniforms.put("dimension", () -> level.dimension().location());
            uniforms.put("minY", () -> level.getMinBuildHeight());
            uniforms.put("minSection", () -> level.getMinSection());
            uniforms.put("maxSection", () -> level.getMaxSection());
            uniforms.put("gameTime", () -> level.getGameTime());
            uniforms.put("clientSide", () -> level.isClientSide);
            uniforms.put("skyColor", () -> level.getSkyColor(Vec3.ZERO, 0));
        }
    }
}

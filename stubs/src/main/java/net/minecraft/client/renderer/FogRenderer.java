/* Stand-in for Minecraft's FogRenderer: sets the shader fog of a frame, after NeoForge's RenderFog event. */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.shaders.FogShape;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Camera;
import net.minecraft.world.level.material.FogType;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;

public class FogRenderer {
    public enum FogMode {
        FOG_SKY,
        FOG_TERRAIN
    }

    /** The camera is in no fluid and under no effect here: the sky's fog or the terrain's, thick in a foggy place. */
    public static void setupFog(Camera camera, FogMode mode, float farPlaneDistance, boolean foggy, float partialTick) {
        FogType type = camera.getFluidInCamera();
        float near;
        float far;
        FogShape shape;
        if (mode == FogMode.FOG_SKY) {
            near = 0.0F;
            far = farPlaneDistance;
            shape = FogShape.SPHERE;
        } else if (foggy) {
            near = farPlaneDistance * 0.05F;
            far = Math.min(farPlaneDistance, 192.0F) * 0.5F;
            shape = FogShape.SPHERE;
        } else {
            near = farPlaneDistance - Math.max(4.0F, Math.min(farPlaneDistance / 10.0F, 64.0F));
            far = farPlaneDistance;
            shape = FogShape.CYLINDER;
        }
        ViewportEvent.RenderFog event = NeoForge.EVENT_BUS.post(
                new ViewportEvent.RenderFog(mode, type, camera, partialTick, near, far, shape));
        if (event.isCanceled()) {
            near = event.getNearPlaneDistance();
            far = event.getFarPlaneDistance();
            shape = event.getFogShape();
        }
        RenderSystem.setShaderFogStart(near);
        RenderSystem.setShaderFogEnd(far);
        RenderSystem.setShaderFogShape(shape);
    }
}

/* Stand-in for Minecraft's GameRenderer: holds the camera the world is seen through and the core shaders the mods draw with. */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Optional;

import net.minecraft.client.Camera;
import net.minecraft.resources.ResourceLocation;

public class GameRenderer {
    private static final ShaderInstance POSITION_TEX = core("position_tex");

    private final Camera mainCamera = new Camera();

    /** A core shader, whose file is not read. */
    private static ShaderInstance core(String name) {
        try {
            return new ShaderInstance(id -> Optional.empty(), ResourceLocation.fromNamespaceAndPath("minecraft", name), DefaultVertexFormat.POSITION_TEX);
        } catch (IOException error) {
            throw new UncheckedIOException(error);
        }
    }

    public static ShaderInstance getPositionTexShader() {
        return POSITION_TEX;
    }

    public Camera getMainCamera() {
        return mainCamera;
    }
}

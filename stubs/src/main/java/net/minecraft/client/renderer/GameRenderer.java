/* Stand-in for Minecraft's GameRenderer: holds the camera the world is seen through, the first-person hands' renderer and the core shaders the mods draw with. */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Optional;

import org.joml.Matrix4f;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;

public class GameRenderer {
    private static final ShaderInstance POSITION_TEX = core("position_tex");
    private static final ShaderInstance POSITION_COLOR = core("position_color");

    private final Camera mainCamera = new Camera();
    public final ItemInHandRenderer itemInHandRenderer = new ItemInHandRenderer();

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

    public static ShaderInstance getPositionColorShader() {
        return POSITION_COLOR;
    }

    /** The perspective of the view at this field of view (degrees), for the window's shape, from 0.05 to 4 × the default 12-chunk view distance. */
    public Matrix4f getProjectionMatrix(double fov) {
        Window window = Minecraft.getInstance().getWindow();
        return new Matrix4f().perspective((float) Math.toRadians(fov), (float) window.getWidth() / window.getHeight(), 0.05F, 768.0F);
    }

    public Camera getMainCamera() {
        return mainCamera;
    }
}

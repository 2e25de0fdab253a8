/* Stand-in for Minecraft's GameRenderer: holds the camera the world is seen through, the first-person hands' renderer and the core shaders the mods draw with, and picks what the camera entity looks at. */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Optional;

import org.joml.Matrix4f;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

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

    /**
     * What the camera entity looks at, as the client's hit result (and the entity picked): an entity the look meets
     * before the first block, else that block, each only within the player's interaction range for it, else a miss.
     */
    public void pick(float partialTick) {
        Minecraft minecraft = Minecraft.getInstance();
        Entity camera = minecraft.getCameraEntity();
        if (camera == null || minecraft.level == null || minecraft.player == null) {
            return;
        }
        double blockRange = minecraft.player.blockInteractionRange(), entityRange = minecraft.player.entityInteractionRange();
        double range = Math.max(blockRange, entityRange);
        Vec3 eye = camera.getEyePosition(partialTick);
        HitResult block = camera.pick(range, partialTick, false);
        double reach = block.getType() == HitResult.Type.MISS ? range * range : block.getLocation().distanceToSqr(eye);
        Vec3 look = camera.getViewVector(partialTick).scale(Math.sqrt(reach));
        EntityHitResult entity = ProjectileUtil.getEntityHitResult(camera, eye, eye.add(look), camera.getBoundingBox().expandTowards(look).inflate(1.0),
                target -> !target.isSpectator() && target.isPickable(), reach);
        HitResult hit = entity != null ? within(entity, eye, entityRange) : within(block, eye, blockRange);
        minecraft.hitResult = hit;
        minecraft.crosshairPickEntity = hit instanceof EntityHitResult picked ? picked.getEntity() : null;
    }

    /** The hit, or a miss where it lies when that is out of the range from the eye. */
    private static HitResult within(HitResult hit, Vec3 eye, double range) {
        return hit.getLocation().distanceToSqr(eye) < range * range ? hit : BlockHitResult.miss(hit.getLocation(), BlockPos.containing(hit.getLocation()));
    }
}

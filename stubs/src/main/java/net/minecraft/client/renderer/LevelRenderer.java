/* Stand-in for Minecraft's LevelRenderer: the level it draws (its entities and the outline of the block looked at), and a rebuild of all its chunk sections, logged. */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import host.Host;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.neoforged.neoforge.client.event.RenderHighlightEvent;
import net.neoforged.neoforge.common.NeoForge;

public class LevelRenderer {
    private ClientLevel level;
    /** The target glowing entities' outlines are drawn into. */
    private final RenderTarget entityTarget = new TextureTarget(854, 480, true, Minecraft.ON_OSX);

    public void setLevel(ClientLevel level) {
        this.level = level;
    }

    /** The twelve edges of the box as line pairs, in the colour. */
    public static void renderLineBox(PoseStack pose, VertexConsumer lines, AABB box, float red, float green, float blue, float alpha) {
        double[] xs = {box.minX, box.maxX}, ys = {box.minY, box.maxY}, zs = {box.minZ, box.maxZ};
        for (int a = 0; a < 2; a++) {
            for (int b = 0; b < 2; b++) {
                line(pose, lines, xs[0], ys[a], zs[b], xs[1], ys[a], zs[b], red, green, blue, alpha);
                line(pose, lines, xs[a], ys[0], zs[b], xs[a], ys[1], zs[b], red, green, blue, alpha);
                line(pose, lines, xs[a], ys[b], zs[0], xs[a], ys[b], zs[1], red, green, blue, alpha);
            }
        }
    }

    private static void line(PoseStack pose, VertexConsumer lines, double x1, double y1, double z1, double x2, double y2, double z2,
            float red, float green, float blue, float alpha) {
        float nx = (float) (x2 - x1), ny = (float) (y2 - y1), nz = (float) (z2 - z1);
        lines.addVertex(pose.last(), (float) x1, (float) y1, (float) z1).setColor(red, green, blue, alpha).setNormal(pose.last(), nx, ny, nz);
        lines.addVertex(pose.last(), (float) x2, (float) y2, (float) z2).setColor(red, green, blue, alpha).setNormal(pose.last(), nx, ny, nz);
    }

    /**
     * Draws the level's entities from the camera, the camera's own only when the camera is detached (third person); one
     * that appears glowing draws through the outline buffers, in its team's colour.
     */
    public void renderEntities(Camera camera, PoseStack pose, MultiBufferSource buffers) {
        Minecraft minecraft = Minecraft.getInstance();
        EntityRenderDispatcher dispatcher = minecraft.getEntityRenderDispatcher();
        Vec3 eye = camera.getPosition();
        List<Entity> entities = new ArrayList<>();
        level.entitiesForRendering().forEach(entities::add);
        for (Entity entity : entities) {
            if (entity != camera.getEntity() || camera.isDetached()) {
                MultiBufferSource source = buffers;
                if (shouldShowEntityOutlines() && minecraft.shouldEntityAppearGlowing(entity)) {
                    OutlineBufferSource outlines = minecraft.renderBuffers().outlineBufferSource();
                    int color = entity.getTeamColor();
                    outlines.setColor(color >> 16 & 255, color >> 8 & 255, color & 255, 255);
                    source = outlines;
                }
                dispatcher.render(entity, entity.getX() - eye.x, entity.getY() - eye.y, entity.getZ() - eye.z, entity.getYRot(), 0,
                        pose, source, dispatcher.getPackedLightCoords(entity, 0));
            }
        }
    }

    /**
     * The outline of the block the client's hit result is on, in translucent black lines, unless a listener of NeoForge's
     * RenderHighlightEvent.Block, posted first, cancels it.
     */
    public void renderHitOutline(Camera camera, PoseStack pose, MultiBufferSource buffers) {
        if (!(Minecraft.getInstance().hitResult instanceof BlockHitResult hit) || hit.getType() != HitResult.Type.BLOCK
                || NeoForge.EVENT_BUS.post(new RenderHighlightEvent.Block(camera, hit)).isCanceled()) {
            return;
        }
        Vec3 eye = camera.getPosition();
        BlockPos pos = hit.getBlockPos();
        AABB box = level.getBlockState(pos).getShape(level, pos, CollisionContext.empty()).bounds();
        if (box == null) {
            return;
        }
        renderLineBox(pose, buffers.getBuffer(RenderType.lines()), box.move(pos.getX() - eye.x, pos.getY() - eye.y, pos.getZ() - eye.z), 0, 0, 0, 0.4F);
    }

    /** Outlines show when an entity glows; the target is always there. */
    public boolean shouldShowEntityOutlines() {
        return entityTarget != null;
    }

    public RenderTarget entityTarget() {
        return entityTarget;
    }

    public void allChanged() {
        Host.log("[render] all sections of " + level.dimension().location() + " rebuilt");
    }
}

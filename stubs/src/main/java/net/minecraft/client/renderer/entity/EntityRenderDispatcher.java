/*
 * Stand-in for Minecraft's EntityRenderDispatcher: the camera entities are drawn for. Nothing is
 * rasterised: an entity drawn is recorded as a line in the target being written, with its place
 * from the camera.
 */
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.OutlineBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public class EntityRenderDispatcher {
    public Level level;
    public Camera camera;
    public Entity crosshairPickEntity;
    private boolean renderHitBoxes;
    /** The renderers made from the registered providers (on first use), and the players' by skin model. */
    private Map<EntityType<?>, EntityRenderer<?>> renderers;
    private Map<PlayerSkin.Model, EntityRenderer<? extends Player>> playerRenderers;
    /** Draws an entity of a type with no registered renderer: its name tag only. */
    private final EntityRenderer<Entity> plain = new EntityRenderer<>(new EntityRendererProvider.Context(this)) {
        @Override
        public ResourceLocation getTextureLocation(Entity entity) {
            return null;
        }
    };

    public void prepare(Level level, Camera camera, Entity crosshairPickEntity) {
        this.level = level;
        this.camera = camera;
        this.crosshairPickEntity = crosshairPickEntity;
    }

    public boolean shouldRender(Entity entity, Frustum frustum, double camX, double camY, double camZ) {
        return frustum.isVisible(entity.getBoundingBox());
    }

    /** The host lights nothing, so everything is at full brightness. */
    public int getPackedLightCoords(Entity entity, float partialTick) {
        return LightTexture.FULL_BRIGHT;
    }

    /** The entity's place is recorded, then its renderer draws it there. */
    @SuppressWarnings("unchecked")
    public void render(Entity entity, double x, double y, double z, float yaw, float partialTick, PoseStack poseStack,
            MultiBufferSource buffers, int light) {
        RenderTarget.draw(String.format("entity %s %d at %.1f,%.1f,%.1f", entity.getClass().getSimpleName(), entity.getId(), x, y, z)
                + (entity instanceof LivingEntity living && living.hurtTime > 0 ? " hurt" : "")
                + (buffers instanceof OutlineBufferSource outlines ? " " + outlines : ""));
        EntityRenderer<Entity> renderer = (EntityRenderer<Entity>) getRenderer(entity);
        poseStack.pushPose();
        poseStack.translate(x, y, z);
        renderer.render(entity, yaw, partialTick, poseStack, buffers, light);
        if (renderHitBoxes) {
            renderHitbox(poseStack, buffers.getBuffer(RenderType.lines()), entity, partialTick, 1.0F, 1.0F, 1.0F);
        }
        poseStack.popPose();
    }

    public boolean shouldRenderHitBoxes() {
        return renderHitBoxes;
    }

    /** Whether entities' boxes are drawn (the debug key's toggle). */
    public void setRenderHitBoxes(boolean renderHitBoxes) {
        this.renderHitBoxes = renderHitBoxes;
    }

    /** The entity's box, around its position, in white lines. */
    private static void renderHitbox(PoseStack pose, VertexConsumer consumer, Entity entity, float partialTick, float red, float green, float blue) {
        AABB box = entity.getBoundingBox().move(-entity.getX(), -entity.getY(), -entity.getZ());
        LevelRenderer.renderLineBox(pose, consumer, box, red, green, blue, 1.0F);
    }

    /** The renderer of the entity's type; a player's by their skin model (all wide here). */
    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> getRenderer(T entity) {
        if (entity instanceof AbstractClientPlayer) {
            return (EntityRenderer<? super T>) getSkinMap().get(PlayerSkin.Model.WIDE);
        }
        if (renderers == null) {
            renderers = EntityRenderers.createEntityRenderers(new EntityRendererProvider.Context(this));
        }
        EntityRenderer<?> renderer = renderers.get(entity.getType());
        return (EntityRenderer<? super T>) (renderer != null ? renderer : plain);
    }

    /** The player renderers by skin model, made on first use. */
    public Map<PlayerSkin.Model, EntityRenderer<? extends Player>> getSkinMap() {
        if (playerRenderers == null) {
            playerRenderers = new EnumMap<>(PlayerSkin.Model.class);
            EntityRendererProvider.Context context = new EntityRendererProvider.Context(this);
            playerRenderers.put(PlayerSkin.Model.WIDE, new PlayerRenderer(context, false));
            playerRenderers.put(PlayerSkin.Model.SLIM, new PlayerRenderer(context, true));
        }
        return playerRenderers;
    }
}

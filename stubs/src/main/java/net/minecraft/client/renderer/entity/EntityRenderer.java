/*
 * Stand-in for Minecraft's EntityRenderer: draws one kind of entity. The base draws the entity's
 * name tag, after NeoForge's RenderNameTagEvent; nothing is rasterised, so the tag is recorded as
 * a line in the target being written.
 */
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderNameTagEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Vector3f;

public abstract class EntityRenderer<T extends Entity> {
    protected final EntityRenderDispatcher entityRenderDispatcher;
    /** Radius of the shadow drawn under the entity. */
    protected float shadowRadius;

    protected EntityRenderer(EntityRendererProvider.Context context) {
        this.entityRenderDispatcher = context.getEntityRenderDispatcher();
    }

    /** How far from the entity's position it is drawn. */
    public Vec3 getRenderOffset(T entity, float partialTick) {
        return Vec3.ZERO;
    }

    /** Draws the name tag when the listeners allow it and the entity shows its name (or they force it). */
    public void render(T entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        RenderNameTagEvent event = NeoForge.EVENT_BUS.post(new RenderNameTagEvent(entity, entity.getDisplayName(), this, pose, buffers, light, partialTick));
        if (!event.canRender().isFalse() && (event.canRender().isTrue() || shouldShowName(entity))) {
            renderNameTag(entity, event.getContent(), pose, buffers, light, partialTick);
        }
    }

    /** An entity shows a name it was given. */
    protected boolean shouldShowName(T entity) {
        return entity.getCustomName() != null;
    }

    protected void renderNameTag(T entity, Component text, PoseStack pose, MultiBufferSource buffers, int light, float partialTick) {
        Vector3f at = pose.last().pose().getTranslation(new Vector3f());
        RenderTarget.draw(String.format("name tag \"%s\" over entity %d at %.2f,%.2f,%.2f", text.getString(), entity.getId(), at.x, at.y + entity.getBbHeight() + 0.5, at.z));
    }

    public abstract ResourceLocation getTextureLocation(T entity);
}

/* Stand-in for Minecraft's EntityRendererProvider: makes the renderer of an entity type, given the renderers' context. */
package net.minecraft.client.renderer.entity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T> create(Context context);

    /** What a renderer is made with: the dispatcher it draws for. */
    class Context {
        private final EntityRenderDispatcher entityRenderDispatcher;

        public Context(EntityRenderDispatcher entityRenderDispatcher) {
            this.entityRenderDispatcher = entityRenderDispatcher;
        }

        public EntityRenderDispatcher getEntityRenderDispatcher() {
            return entityRenderDispatcher;
        }

        /** The game renderer's, which also draws the first-person hands. */
        public ItemInHandRenderer getItemInHandRenderer() {
            return Minecraft.getInstance().gameRenderer.itemInHandRenderer;
        }
    }
}

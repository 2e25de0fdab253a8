/* Stand-in for Pixelmon's RenderContext: what one model draw is about (entity, model slot, who supplies bone transforms). */
package com.pixelmonmod.pixelmon.client.render.entity.renderers.entity;

import net.minecraft.world.entity.Entity;

import org.joml.Matrix4f;

public final class RenderContext {
    private final Entity entity;
    private final int modelIndex;
    private final BoneTransformSupplier boneTransformSupplier;

    /** Gives the posed bone matrices of one mesh of the context's model. */
    public interface BoneTransformSupplier {
        Matrix4f[] boneTransforms(RenderContext context, int mesh);
    }

    private RenderContext(Builder builder) {
        this.entity = builder.entity;
        this.modelIndex = builder.modelIndex;
        this.boneTransformSupplier = builder.boneTransformSupplier;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Entity entity() {
        return entity;
    }

    public int modelIndex() {
        return modelIndex;
    }

    public BoneTransformSupplier boneTransformSupplier() {
        return boneTransformSupplier;
    }

    public static final class Builder {
        private Entity entity;
        private int modelIndex;
        private BoneTransformSupplier boneTransformSupplier = (context, mesh) -> null;

        /** The entity drawn; an entity that poses its own bones also supplies the transforms. */
        public Builder entity(Entity entity) {
            this.entity = entity;
            if (entity instanceof BoneTransformSupplier supplier) {
                this.boneTransformSupplier = supplier;
            }
            return this;
        }

        public Builder modelIndex(int modelIndex) {
            this.modelIndex = modelIndex;
            return this;
        }

        public RenderContext build() {
            return new RenderContext(this);
        }
    }
}

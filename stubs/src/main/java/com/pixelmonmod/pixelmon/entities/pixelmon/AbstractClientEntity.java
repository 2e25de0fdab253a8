/* Stand-in for Pixelmon's AbstractClientEntity: the part of a Pokémon entity the client draws (scale, palette, animation). */
package com.pixelmonmod.pixelmon.entities.pixelmon;

import com.pixelmonmod.pixelmon.api.pokemon.species.palette.PaletteProperties;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class AbstractClientEntity extends AbstractBaseEntity {
    private float pixelmonScale = 1;
    private String animation = "";
    /** Which of the palette's model slots is shown. */
    private int modelSlot;

    protected AbstractClientEntity(EntityType<? extends AbstractBaseEntity> type, Level level) {
        super(type, level);
    }

    protected AbstractClientEntity(Level level) {
        super(level);
    }

    public float getPixelmonScale() {
        return pixelmonScale;
    }

    public void setPixelmonScale(float pixelmonScale) {
        this.pixelmonScale = pixelmonScale;
    }

    /** The model's scale on top of the Pixelmon scale; the stand-in draws no growth sizes. */
    public float getScaleFactor() {
        return 1;
    }

    public int getModelSlot() {
        return modelSlot;
    }

    public String getAnimation() {
        return animation;
    }

    public void setAnimation(String animation) {
        this.animation = animation;
    }

    /** Picks the animation from how the entity moves: walking while it moved since the last tick, else idle. */
    public void checkAnimation() {
        setAnimation(getX() != xo || getZ() != zo ? "walk" : "idle");
    }

    /** Advances the model's animation; the stand-in draws no models, so there is nothing to advance. */
    public void handleAnimation() {
    }

    /** The palette the Pokémon shows, which names its models. */
    public PaletteProperties getPalette() {
        return pokemon == null ? null : pokemon.getPalette();
    }

    /** Per model of the shown slot, its posed animation. */
    private com.pixelmonmod.pixelmon.client.render.entity.renderers.entity.AnimationData[] animationData =
            new com.pixelmonmod.pixelmon.client.render.entity.renderers.entity.AnimationData[0];

    /** The models of the palette's shown model slot, for the global render type. */
    public java.util.List<com.pixelmonmod.pixelmon.api.pokemon.species.palette.locator.ModelData> getModel() {
        PaletteProperties palette = getPalette();
        if (palette == null || modelSlot >= palette.getModelLocators().size()) {
            return null;
        }
        return palette.getModelLocators().get(modelSlot).getModels(
                com.pixelmonmod.pixelmon.api.config.PixelmonConfigProxy.getGraphics().getGlobalRenderType());
    }

    /** The posed bone matrices of the context's model's mesh, or null before it was animated. */
    public org.joml.Matrix4f[] boneTransforms(com.pixelmonmod.pixelmon.client.render.entity.renderers.entity.RenderContext context, int mesh) {
        int index = context.modelIndex();
        return index < animationData.length && animationData[index] != null ? animationData[index].boneTransforms(mesh) : null;
    }
}

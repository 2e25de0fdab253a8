/* Stand-in for Pixelmon's AbstractClientEntity: the part of a Pokémon entity the client draws (scale, palette, animation). */
package com.pixelmonmod.pixelmon.entities.pixelmon;

import com.pixelmonmod.pixelmon.api.pokemon.species.palette.PaletteProperties;
import com.pixelmonmod.pixelmon.api.pokemon.species.palette.locator.ModelData;
import com.pixelmonmod.pixelmon.client.render.entity.renderers.entity.AnimationData;
import com.pixelmonmod.pixelmon.client.render.entity.renderers.entity.RenderContext;

import java.util.List;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

import org.joml.Matrix4f;

public abstract class AbstractClientEntity extends AbstractBaseEntity implements RenderContext.BoneTransformSupplier {
    private float pixelmonScale = 1;
    private String animation = "";
    /** Which of the palette's model slots is shown. */
    private int modelSlot;
    /** The animation state of each model shown, by model index. */
    private AnimationData[] animationData = new AnimationData[0];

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

    /** Picks the animation from how the entity moves: walking while it moved farther than the model's threshold since the last tick, else idle. */
    public void checkAnimation() {
        List<ModelData> models = getModel();
        float threshold = models == null || models.isEmpty() ? 0 : models.get(0).movementThreshold();
        double dx = getX() - xo, dz = getZ() - zo;
        setAnimation(dx * dx + dz * dz > threshold * threshold ? "walk" : "idle");
    }

    /** Poses each shown model with the current animation at the entity's age. */
    public void handleAnimation() {
        List<ModelData> models = getModel();
        if (models == null) return;
        if (animationData.length != models.size()) {
            animationData = new AnimationData[models.size()];
            for (int i = 0; i < animationData.length; i++) animationData[i] = new AnimationData();
        }
        for (int i = 0; i < animationData.length; i++) animationData[i].handleAnimation(models.get(i), animation, 1, 1, tickCount);
    }

    /** The models the palette shows for the entity now, or null. */
    public List<ModelData> getModel() {
        PaletteProperties palette = getPalette();
        return palette == null ? null : palette.getModel(this);
    }

    /** The posed bones of one mesh of the context's model, or null before it was posed. */
    @Override
    public Matrix4f[] boneTransforms(RenderContext context, int mesh) {
        int model = context.modelIndex();
        return model < 0 || model >= animationData.length ? null : animationData[model].boneTransforms(mesh);
    }

    /** The palette the Pokémon shows, which names its models. */
    public PaletteProperties getPalette() {
        return pokemon == null ? null : pokemon.getPalette();
    }

    /** On the client, each tick picks the animation from how far the entity moved since the last tick, then poses its models with it. */
    @Override
    public void tick() {
        if (level().isClientSide) checkAnimation();
        super.tick();
        if (level().isClientSide) handleAnimation();
    }
}

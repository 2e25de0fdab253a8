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
}

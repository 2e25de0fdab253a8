/* Stand-in for Pixelmon's ModelData: one model of a palette (file, model type, placement, moving threshold, textures). */
package com.pixelmonmod.pixelmon.api.pokemon.species.palette.locator;

import com.pixelmonmod.pixelmon.api.texture.TextureProvider;
import com.pixelmonmod.pixelmon.client.render.entity.renderers.smd.SMDEntityRenderer;

import net.minecraft.resources.ResourceLocation;

import org.joml.Vector3f;

public record ModelData(Model model, SMDEntityRenderer modelType, Vector3f offsets, Vector3f rotateAngle, float scale,
        float movementThreshold, TextureProvider texture, TextureProvider emissive, TextureProvider normalMap) {

    /** The model file, or none. */
    public record Model(ResourceLocation location) {
        public ResourceLocation get() {
            return location;
        }

        public boolean isNone() {
            return location == null;
        }
    }
}

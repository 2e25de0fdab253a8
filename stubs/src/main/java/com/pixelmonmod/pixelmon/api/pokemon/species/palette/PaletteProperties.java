/* Stand-in for Pixelmon's PaletteProperties: a palette of a form as loaded from its data (the models it shows). */
package com.pixelmonmod.pixelmon.api.pokemon.species.palette;

import com.pixelmonmod.pixelmon.api.config.PixelmonConfigProxy;
import com.pixelmonmod.pixelmon.api.pokemon.species.palette.locator.ModelData;
import com.pixelmonmod.pixelmon.api.pokemon.species.palette.locator.ModelLocator;
import com.pixelmonmod.pixelmon.entities.pixelmon.AbstractClientEntity;
import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity;

import java.util.ArrayList;
import java.util.List;

public class PaletteProperties extends Palette {
    /** The palette's model locators, in the order they are tried. */
    private final List<ModelLocator> modelLocators = new ArrayList<>();

    public PaletteProperties(String name) {
        super(name);
    }

    public List<ModelLocator> getModelLocators() {
        return modelLocators;
    }

    /** The models of the first locator whose predicate holds for the entity, for the configured render type; or null. */
    public List<ModelData> getModel(AbstractClientEntity entity) {
        String renderType = PixelmonConfigProxy.getGraphics().getGlobalRenderType();
        for (ModelLocator locator : modelLocators) {
            if (locator.getPredicate() != null && !locator.getPredicate().shouldUseModel(entity)) continue;
            List<ModelData> models = locator.getModels(renderType);
            if (models != null) return models;
        }
        return null;
    }
}

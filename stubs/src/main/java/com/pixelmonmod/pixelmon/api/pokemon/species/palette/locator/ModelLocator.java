/* Stand-in for Pixelmon's ModelLocator: the models a palette shows by render type, when its predicate holds. */
package com.pixelmonmod.pixelmon.api.pokemon.species.palette.locator;

import com.pixelmonmod.pixelmon.api.pokemon.species.palette.locator.type.ModelPredicate;

import java.util.List;
import java.util.Map;

public class ModelLocator {
    private final ModelPredicate predicate;
    private final Map<String, List<ModelData>> models;

    public ModelLocator(ModelPredicate predicate, Map<String, List<ModelData>> models) {
        this.predicate = predicate;
        this.models = models;
    }

    public ModelPredicate getPredicate() {
        return predicate;
    }

    /** The models for the render type, or null. */
    public List<ModelData> getModels(String renderType) {
        return models.get(renderType);
    }
}

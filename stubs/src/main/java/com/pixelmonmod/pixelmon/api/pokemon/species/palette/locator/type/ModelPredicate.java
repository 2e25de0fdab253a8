/* Stand-in for Pixelmon's model predicate: says whether a locator's models are the ones an entity shows now. */
package com.pixelmonmod.pixelmon.api.pokemon.species.palette.locator.type;

import com.pixelmonmod.pixelmon.entities.pixelmon.AbstractClientEntity;

public interface ModelPredicate {
    boolean shouldUseModel(AbstractClientEntity entity);
}

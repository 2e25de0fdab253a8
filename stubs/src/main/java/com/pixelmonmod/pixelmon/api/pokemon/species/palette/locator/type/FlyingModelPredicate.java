/* Stand-in for Pixelmon's FlyingModelPredicate: picks the flying model while the entity is off the ground. */
package com.pixelmonmod.pixelmon.api.pokemon.species.palette.locator.type;

import com.pixelmonmod.pixelmon.entities.pixelmon.AbstractClientEntity;

public class FlyingModelPredicate implements ModelPredicate {
    @Override
    public boolean shouldUseModel(AbstractClientEntity entity) {
        return !entity.onGround() && !entity.isInWater();
    }
}

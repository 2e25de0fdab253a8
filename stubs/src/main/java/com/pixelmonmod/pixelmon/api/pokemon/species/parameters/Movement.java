/* Stand-in for Pixelmon's Movement: how a form moves; whether it can be ridden, and where riders sit. */
package com.pixelmonmod.pixelmon.api.pokemon.species.parameters;

import org.joml.Vector3f;

public class Movement {
    /** Where a rider sits on the model, by pose (standing only here). */
    public static class RidingOffsets {
        private final Vector3f standing;

        public RidingOffsets(Vector3f standing) {
            this.standing = standing;
        }

        public Vector3f getStanding() {
            return standing;
        }
    }

    private final boolean rideable;
    private final RidingOffsets ridingOffsets;

    public Movement(boolean rideable) {
        this(rideable, null);
    }

    public Movement(boolean rideable, RidingOffsets ridingOffsets) {
        this.rideable = rideable;
        this.ridingOffsets = ridingOffsets;
    }

    public boolean isRideable() {
        return rideable;
    }

    public RidingOffsets getRidingOffsets() {
        return ridingOffsets;
    }
}

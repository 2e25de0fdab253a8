/* Stand-in for Pixelmon's Movement: how a form moves; whether it can be ridden. */
package com.pixelmonmod.pixelmon.api.pokemon.species.parameters;

public class Movement {
    private final boolean rideable;

    public Movement(boolean rideable) {
        this.rideable = rideable;
    }

    public boolean isRideable() {
        return rideable;
    }
}

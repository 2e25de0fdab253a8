/* Stand-in for Pixelmon's RidingConfig: the riding settings (whether land Pokémon can be ridden). */
package com.pixelmonmod.pixelmon.api.config;

public class RidingConfig {
    private boolean landMount = true;

    public boolean isLandMount() {
        return landMount;
    }
}

/* Stand-in for Pixelmon's GraphicsConfig: the client's graphics options, at their defaults. */
package com.pixelmonmod.pixelmon.api.config;

public class GraphicsConfig {
    /** Name plates show within 8 blocks per step of this range. */
    public int namePlateRange = 1;
    public boolean showWildNames = true;
    public boolean scaleModelsUp;

    public int getNamePlateRange() {
        return namePlateRange;
    }

    public boolean isShowWildNames() {
        return showWildNames;
    }

    public boolean isScaleModelsUp() {
        return scaleModelsUp;
    }
}

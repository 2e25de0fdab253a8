/* Stand-in for Pixelmon's GraphicsConfig: the client's graphics options, at their defaults. */
package com.pixelmonmod.pixelmon.api.config;

public class GraphicsConfig {
    /** Name plates show within 8 blocks per step of this range. */
    public int namePlateRange = 1;
    public boolean showWildNames = true;
    public boolean scaleModelsUp;
    /** The model set drawn (Pixelmon's "global render type"). */
    public String globalRenderType = "default";

    public int getNamePlateRange() {
        return namePlateRange;
    }

    public boolean isShowWildNames() {
        return showWildNames;
    }

    public String getGlobalRenderType() {
        return globalRenderType;
    }

    public boolean isScaleModelsUp() {
        return scaleModelsUp;
    }
}

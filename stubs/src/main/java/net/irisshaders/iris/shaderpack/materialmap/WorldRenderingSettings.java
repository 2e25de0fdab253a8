/* Stand-in for Iris's WorldRenderingSettings: whose block settings are in force, and whether the chunks must be rebuilt for them. */
package net.irisshaders.iris.shaderpack.materialmap;

import java.util.Objects;

public class WorldRenderingSettings {
    public static final WorldRenderingSettings INSTANCE = new WorldRenderingSettings();

    private Object blockSource;
    private boolean reloadRequired;

    public void setBlockSource(Object source) {
        if (!Objects.equals(blockSource, source)) {
            blockSource = source;
            reloadRequired = true;
        }
    }

    public boolean isReloadRequired() {
        return reloadRequired;
    }

    public void clearReloadRequired() {
        reloadRequired = false;
    }
}

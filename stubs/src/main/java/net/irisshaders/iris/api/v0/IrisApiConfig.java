/* Stand-in for Iris's IrisApiConfig: shaders on or off (on, as the host's player left them); applying reloads the pack. */
package net.irisshaders.iris.api.v0;

import host.Host;

import net.irisshaders.iris.Iris;

public class IrisApiConfig {
    private boolean enableShaders = true;

    public boolean areShadersEnabled() {
        return enableShaders;
    }

    public void setShadersEnabledAndApply(boolean enabled) {
        enableShaders = enabled;
        Host.log("[iris] shaders " + (enabled ? "enabled" : "disabled"));
        Iris.reload();
    }
}

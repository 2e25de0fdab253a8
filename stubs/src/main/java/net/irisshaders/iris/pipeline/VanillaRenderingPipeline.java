/* Stand-in for Iris's VanillaRenderingPipeline: the game's own drawing, with no block settings of a pack. */
package net.irisshaders.iris.pipeline;

import host.Host;

import net.irisshaders.iris.shaderpack.materialmap.WorldRenderingSettings;

public class VanillaRenderingPipeline implements WorldRenderingPipeline {
    public VanillaRenderingPipeline() {
        WorldRenderingSettings.INSTANCE.setBlockSource(null);
    }

    @Override
    public void destroy() {
        Host.log("[iris] destroyed " + this);
    }

    @Override
    public String toString() {
        return "vanilla pipeline";
    }
}

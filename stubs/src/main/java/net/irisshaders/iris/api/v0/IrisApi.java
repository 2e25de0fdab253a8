/* Stand-in for Iris's IrisApi: whether a shader pack draws now, whether its shadow pass does, and Iris's config. */
package net.irisshaders.iris.api.v0;

import net.irisshaders.iris.Iris;
import net.irisshaders.iris.pipeline.IrisRenderingPipeline;

public class IrisApi {
    private static final IrisApi INSTANCE = new IrisApi();

    private final IrisApiConfig config = new IrisApiConfig();

    public static IrisApi getInstance() {
        return INSTANCE;
    }

    public boolean isShaderPackInUse() {
        return Iris.getPipelineManager().getPipeline() instanceof IrisRenderingPipeline;
    }

    /** Whether Iris draws its shadow pass now. */
    public boolean isRenderingShadowPass() {
        return IrisRenderingPipeline.isRenderingShadows();
    }

    public IrisApiConfig getConfig() {
        return config;
    }
}

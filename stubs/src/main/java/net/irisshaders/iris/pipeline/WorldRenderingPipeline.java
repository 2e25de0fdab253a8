/* Stand-in for Iris's WorldRenderingPipeline: draws a world; destroying it is logged. */
package net.irisshaders.iris.pipeline;

public interface WorldRenderingPipeline {
    void destroy();
}

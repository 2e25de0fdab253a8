/* Stand-in for Blaze3D's RenderCall: work recorded for the render thread. */
package com.mojang.blaze3d.pipeline;

public interface RenderCall {
    void execute();
}

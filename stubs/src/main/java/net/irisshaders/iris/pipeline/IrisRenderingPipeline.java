/*
 * Stand-in for Iris's IrisRenderingPipeline: draws with a pack's program set, whose block settings
 * it puts in force, with its world-info uniforms and, when Iris's DH flag is on, DH's programs.
 */
package net.irisshaders.iris.pipeline;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import host.Host;

import net.irisshaders.iris.compat.dh.DHCompatInternal;
import net.irisshaders.iris.shaderpack.materialmap.WorldRenderingSettings;
import net.irisshaders.iris.shaderpack.programs.ProgramSet;
import net.irisshaders.iris.uniforms.IrisExclusiveUniforms;

public class IrisRenderingPipeline implements WorldRenderingPipeline {
    private final ProgramSet programs;
    private final boolean distantHorizons = DHCompatInternal.dhEnabled();
    private final Map<String, Supplier<Object>> uniforms = new LinkedHashMap<>();

    public IrisRenderingPipeline(ProgramSet programs) {
        this.programs = programs;
        WorldRenderingSettings.INSTANCE.setBlockSource(programs);
        IrisExclusiveUniforms.WorldInfoUniforms.addWorldInfoUniforms(uniforms);
    }

    @Override
    public void destroy() {
        Host.log("[iris] destroyed " + this);
    }

    @Override
    public String toString() {
        return "shader pipeline " + programs + (distantHorizons ? " with DH" : "");
    }
}

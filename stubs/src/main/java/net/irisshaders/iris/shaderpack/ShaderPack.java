/* Stand-in for Iris's ShaderPack: a pack with programs for the overworld (world0) and one set for every other dimension. */
package net.irisshaders.iris.shaderpack;

import net.irisshaders.iris.shaderpack.materialmap.NamespacedId;
import net.irisshaders.iris.shaderpack.programs.ProgramSet;

public class ShaderPack {
    private static final NamespacedId OVERWORLD = new NamespacedId("minecraft", "overworld");

    private final ProgramSet overworld = new ProgramSet("world0");
    private final ProgramSet base = new ProgramSet("shaders");

    public ProgramSet getProgramSet(NamespacedId dimension) {
        return dimension.equals(OVERWORLD) ? overworld : base;
    }
}

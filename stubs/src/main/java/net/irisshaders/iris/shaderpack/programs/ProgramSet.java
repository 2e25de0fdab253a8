/* Stand-in for Iris's ProgramSet: the programs of one folder of a shader pack. */
package net.irisshaders.iris.shaderpack.programs;

public class ProgramSet {
    private final String folder;

    public ProgramSet(String folder) {
        this.folder = folder;
    }

    @Override
    public String toString() {
        return folder;
    }
}

/* Stand-in for Blaze3D's VertexFormat and its primitive modes. */
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    public enum Mode {
        QUADS, DEBUG_LINES
    }
}

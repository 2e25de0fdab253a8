/* Stand-in for Blaze3D's DefaultVertexFormat: the vertex formats by name. */
package com.mojang.blaze3d.vertex;

public class DefaultVertexFormat {
    public static final VertexFormat POSITION_TEX = new VertexFormat();
    public static final VertexFormat POSITION_COLOR = new VertexFormat();
    public static final VertexFormat POSITION_TEX_COLOR = new VertexFormat();
    public static final VertexFormat BLOCK = new VertexFormat();
    public static final VertexFormat POSITION_COLOR_TEX_LIGHTMAP = new VertexFormat();
}

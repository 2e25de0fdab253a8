/* Stand-in for Blaze3D's VertexFormatElement: one attribute of a vertex format (position, colour, UVs, normal). */
package com.mojang.blaze3d.vertex;

public record VertexFormatElement(int id, String name) {
    public static final VertexFormatElement POSITION = new VertexFormatElement(0, "Position");
    public static final VertexFormatElement COLOR = new VertexFormatElement(1, "Color");
    public static final VertexFormatElement UV0 = new VertexFormatElement(2, "UV0");
    public static final VertexFormatElement UV1 = new VertexFormatElement(3, "UV1");
    public static final VertexFormatElement UV2 = new VertexFormatElement(4, "UV2");
    public static final VertexFormatElement NORMAL = new VertexFormatElement(5, "Normal");
}

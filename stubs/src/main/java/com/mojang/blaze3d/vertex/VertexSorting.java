/* Stand-in for Blaze3D's VertexSorting: the order translucent quads are sorted in. */
package com.mojang.blaze3d.vertex;

public interface VertexSorting {
}

/* Stand-in for Blaze3D's VertexFormat and its primitive modes. */
package com.mojang.blaze3d.vertex;

import java.util.List;

/**
 * Only the element list; no byte layout.
 */
public class VertexFormat {
    private final List<VertexFormatElement> elements;

    public VertexFormat(VertexFormatElement... elements) {
        this.elements = List.of(elements);
    }

    public boolean contains(VertexFormatElement element) {
        return elements.contains(element);
    }

    public enum Mode {
        QUADS, DEBUG_LINES, TRIANGLES
    }
}

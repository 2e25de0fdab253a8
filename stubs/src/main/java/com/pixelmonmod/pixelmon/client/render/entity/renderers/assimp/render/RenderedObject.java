/* Stand-in for Pixelmon's RenderedObject: a mesh's vertex array on the GPU and its index count. */
package com.pixelmonmod.pixelmon.client.render.entity.renderers.assimp.render;

public class RenderedObject {
    private final int vaoId;
    public int size;

    public RenderedObject(int vaoId) {
        this(vaoId, 0);
    }

    public RenderedObject(int vaoId, int size) {
        this.vaoId = vaoId;
        this.size = size;
    }

    public int vaoId() {
        return vaoId;
    }

    public int size() {
        return size;
    }
}

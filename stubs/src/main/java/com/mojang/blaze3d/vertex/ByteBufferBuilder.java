/* Stand-in for Blaze3D's ByteBufferBuilder: the memory vertices are written to; none is allocated, as no vertex is kept. */
package com.mojang.blaze3d.vertex;

public class ByteBufferBuilder implements AutoCloseable {
    public ByteBufferBuilder(int capacity) {
    }

    @Override
    public void close() {
    }
}

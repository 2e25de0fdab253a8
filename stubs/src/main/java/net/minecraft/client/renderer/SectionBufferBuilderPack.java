/* Stand-in for Minecraft's SectionBufferBuilderPack: the vertex memory of each block layer, for building sections. */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.ByteBufferBuilder;

import java.util.HashMap;
import java.util.Map;

public class SectionBufferBuilderPack implements AutoCloseable {
    private final Map<RenderType, ByteBufferBuilder> buffers = new HashMap<>();

    public SectionBufferBuilderPack() {
        for (RenderType layer : RenderType.chunkBufferLayers()) {
            buffers.put(layer, new ByteBufferBuilder(1 << 16));
        }
    }

    public ByteBufferBuilder buffer(RenderType layer) {
        return buffers.get(layer);
    }

    /** No vertex is kept in the memory, so there is nothing to empty. */
    public void clearAll() {
    }

    @Override
    public void close() {
        buffers.values().forEach(ByteBufferBuilder::close);
    }
}

/*
 * Stand-in for Minecraft's MultiBufferSource: the BufferSource records every vertex by render
 * type, so the host can print and test what a frame drew.
 */
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    /** A source of its own over the given memory, which is not kept here. */
    static BufferSource immediate(ByteBufferBuilder memory) {
        return new BufferSource();
    }

    class BufferSource implements MultiBufferSource {
        /** Every vertex drawn since the host last cleared it, by render type. */
        public final Map<RenderType, List<Vertex>> drawn = new LinkedHashMap<>();
        /** Batches ended since the host last cleared it. */
        public final List<RenderType> ended = new ArrayList<>();

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            return new Recorder(drawn.computeIfAbsent(type, key -> new ArrayList<>()));
        }

        public void endBatch(RenderType type) {
            ended.add(type);
        }

        public void endBatch() {
            ended.addAll(drawn.keySet());
        }
    }

    final class Vertex {
        public float x, y, z, red, green, blue, alpha, u, v;
    }

    final class Recorder implements VertexConsumer {
        private final List<Vertex> into;
        private Vertex last;

        Recorder(List<Vertex> into) {
            this.into = into;
        }

        @Override
        public VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) {
            last = new Vertex();
            last.x = x;
            last.y = y;
            last.z = z;
            into.add(last);
            return this;
        }

        @Override
        public VertexConsumer setColor(float red, float green, float blue, float alpha) {
            last.red = red;
            last.green = green;
            last.blue = blue;
            last.alpha = alpha;
            return this;
        }

        @Override
        public VertexConsumer setUv(float u, float v) {
            last.u = u;
            last.v = v;
            return this;
        }
    }
}

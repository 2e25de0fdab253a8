/* Stand-in for Minecraft's OutlineBufferSource: the buffers glowing entities draw through, which add each type's outline. */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

public class OutlineBufferSource implements MultiBufferSource {
    private final MultiBufferSource.BufferSource bufferSource;
    private final MultiBufferSource.BufferSource outlineBufferSource = new MultiBufferSource.BufferSource();
    /** The colour the outlines are drawn in, as RGB. */
    private int color = 0xFFFFFF;

    public OutlineBufferSource(MultiBufferSource.BufferSource bufferSource) {
        this.bufferSource = bufferSource;
    }

    /**
     * A type draws into the plain buffers; one with an outline also draws its outline type, in the outline colour, into
     * the outline buffers; an outline type only there.
     */
    @Override
    public VertexConsumer getBuffer(RenderType renderType) {
        if (renderType.isOutline()) {
            return outlineBufferSource.getBuffer(renderType);
        }
        VertexConsumer plain = bufferSource.getBuffer(renderType);
        if (renderType.outline().isEmpty()) {
            return plain;
        }
        VertexConsumer outline = outlineBufferSource.getBuffer(renderType.outline().get());
        return new VertexConsumer() {
            @Override
            public VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) {
                plain.addVertex(pose, x, y, z);
                outline.addVertex(pose, x, y, z).setColor(color >> 16 & 255, color >> 8 & 255, color & 255, 255);
                return this;
            }

            @Override
            public VertexConsumer setColor(float red, float green, float blue, float alpha) {
                plain.setColor(red, green, blue, alpha);
                return this;
            }

            @Override
            public VertexConsumer setUv(float u, float v) {
                plain.setUv(u, v);
                outline.setUv(u, v);
                return this;
            }
        };
    }

    /** The colour of the next glowing entity's outlines (its team's). */
    public void setColor(int red, int green, int blue, int alpha) {
        color = red << 16 | green << 8 | blue;
    }

    @Override
    public String toString() {
        return String.format("outline %06x", color);
    }
}

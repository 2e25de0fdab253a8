/* Stand-in for Minecraft's OutlineBufferSource: the buffers glowing entities draw through, which add each type's outline. */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

public class OutlineBufferSource implements MultiBufferSource {
    private final MultiBufferSource.BufferSource bufferSource;
    private final MultiBufferSource.BufferSource outlineBufferSource = new MultiBufferSource.BufferSource();
    /** The colour the outlines are drawn in, as RGB. */
    private int color = 0xFFFFFF;

    public OutlineBufferSource(MultiBufferSource.BufferSource bufferSource) {
        this.bufferSource = bufferSource;
    }

    /** A type with an outline draws into the outline buffers; any other into the plain ones. */
    @Override
    public VertexConsumer getBuffer(RenderType renderType) {
        return renderType.outline().map(outlineBufferSource::getBuffer).orElseGet(() -> bufferSource.getBuffer(renderType));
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

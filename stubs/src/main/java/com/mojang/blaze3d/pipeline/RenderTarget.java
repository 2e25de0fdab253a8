/*
 * Stand-in for Blaze3D's RenderTarget: a framebuffer with a colour texture id. Nothing is
 * rasterised: what is drawn while a target is bound for writing is recorded in it, one line each,
 * until it is cleared.
 */
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.platform.GlStateManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class RenderTarget {
    /** The targets bound for writing since the host last emptied this, for it to print. */
    public static final Set<RenderTarget> WRITTEN = new LinkedHashSet<>();
    private static RenderTarget writing;

    private static int nextFrameBuffer;
    /** The targets by their framebuffers' ids. */
    private static final Map<Integer, RenderTarget> FRAME_BUFFERS = new HashMap<>();

    /** The framebuffer's id, handed out as the target is made. */
    public int frameBufferId = ++nextFrameBuffer;
    public int width;
    public int height;
    public final boolean useDepth;
    public int filterMode;
    /** What was drawn into it since it was last cleared. */
    public final List<String> drawn = new ArrayList<>();
    protected int colorTextureId = -1;
    protected final float[] clearChannels = {1.0F, 1.0F, 1.0F, 0.0F};

    protected RenderTarget(boolean useDepth) {
        this.useDepth = useDepth;
        FRAME_BUFFERS.put(frameBufferId, this);
    }

    /** The target bound for writing, or null before any is. */
    public static RenderTarget writing() {
        return writing;
    }

    /** Records a line in the target bound for writing. */
    public static void draw(String line) {
        if (writing != null) {
            writing.drawn.add(line);
        }
    }

    public void resize(int width, int height, boolean clearError) {
        this.width = width;
        this.height = height;
        drawn.clear();
    }

    public void setFilterMode(int filterMode) {
        this.filterMode = filterMode;
    }

    public void setClearColor(float red, float green, float blue, float alpha) {
        clearChannels[0] = red;
        clearChannels[1] = green;
        clearChannels[2] = blue;
        clearChannels[3] = alpha;
    }

    /** Forgets what was drawn; the target is left in its clear colour. */
    public void clear(boolean clearError) {
        drawn.clear();
        drawn.add(String.format("clear %.2f/%.2f/%.2f/%.2f", clearChannels[0], clearChannels[1], clearChannels[2], clearChannels[3]));
    }

    public void bindWrite(boolean setViewport) {
        GlStateManager._glBindFramebuffer(36160, frameBufferId);
        WRITTEN.add(this);
    }

    /** The target of the framebuffer bound for drawing is written from now on (none for another framebuffer). */
    public static void bind(int frameBuffer) {
        writing = FRAME_BUFFERS.get(frameBuffer);
    }

    /** Frees the target (logged); it is not written again. */
    public void destroyBuffers() {
        host.Host.log("[render] target " + width + "x" + height + " freed");
        FRAME_BUFFERS.remove(frameBufferId);
        if (writing == this) {
            writing = null;
        }
    }

    public int getColorTextureId() {
        return colorTextureId;
    }
}

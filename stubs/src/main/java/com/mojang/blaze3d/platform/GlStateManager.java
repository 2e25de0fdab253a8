/* Stand-in for Blaze3D's GlStateManager: the GL calls draw nothing, as nothing is rasterised; the capabilities switched on and off are kept and can be queried. */
package com.mojang.blaze3d.platform;

import com.mojang.blaze3d.pipeline.RenderTarget;

import java.nio.IntBuffer;

public class GlStateManager {
    public static void _texImage2D(int target, int level, int internalFormat, int width, int height, int border, int format,
            int type, IntBuffer pixels) {
    }

    public static void _bindTexture(int texture) {
    }

    public static void _texParameter(int target, int name, int value) {
    }

    private static boolean blend;
    private static boolean depthTest;
    private static boolean depthMask = true;
    private static boolean cull = true;
    private static boolean polygonOffset;
    private static int vertexArrays;
    private static int vertexArray;
    private static int arrayBuffer;
    private static int drawFramebuffer;

    /** GL_BLEND, GL_DEPTH_TEST and GL_DEPTH_WRITEMASK read 1 while on; anything else reads 0. */
    public static int _getInteger(int name) {
        return switch (name) {
            case 3042 -> blend ? 1 : 0;
            case 2929 -> depthTest ? 1 : 0;
            case 2930 -> depthMask ? 1 : 0;
            case 34229 -> vertexArray;
            case 34964 -> arrayBuffer;
            case 36006 -> drawFramebuffer;
            // The context is OpenGL 3.2 with the core profile, as the game asks for.
            case 33307 -> 3;
            case 33308 -> 2;
            case 37158 -> 1;
            default -> 0;
        };
    }

    public static void _enableBlend() {
        blend = true;
    }

    public static void _disableBlend() {
        blend = false;
    }

    public static void _enableDepthTest() {
        depthTest = true;
    }

    public static void _disableDepthTest() {
        depthTest = false;
    }

    public static void _depthMask(boolean mask) {
        depthMask = mask;
    }

    public static void _enableCull() {
        cull = true;
    }

    public static void _disableCull() {
        cull = false;
    }

    public static void _enablePolygonOffset() {
        polygonOffset = true;
    }

    public static void _disablePolygonOffset() {
        polygonOffset = false;
    }

    /** A new vertex array name. */
    public static int _glGenVertexArrays() {
        return ++vertexArrays;
    }

    public static void _glBindVertexArray(int array) {
        vertexArray = array;
    }

    /** Binds the buffer to GL_ARRAY_BUFFER (34962); other targets are not tracked. */
    public static void _glBindBuffer(int target, int buffer) {
        if (target == 34962) {
            arrayBuffer = buffer;
        }
    }

    /** Binds the framebuffer for drawing (GL_FRAMEBUFFER 36160 or GL_DRAW_FRAMEBUFFER 36009): its target is written from then on. */
    public static void _glBindFramebuffer(int target, int framebuffer) {
        if (target == 36160 || target == 36009) {
            drawFramebuffer = framebuffer;
            RenderTarget.bind(framebuffer);
        }
    }

    public static void _glBlitFrameBuffer(int srcX0, int srcY0, int srcX1, int srcY1, int dstX0, int dstY0, int dstX1, int dstY1,
            int mask, int filter) {
    }

    public enum SourceFactor {
        ONE, SRC_ALPHA
    }

    public enum DestFactor {
        ONE_MINUS_SRC_ALPHA, ONE
    }
}

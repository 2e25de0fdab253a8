/* Stand-in for Blaze3D's GlStateManager: the GL calls are no-ops, as nothing is rasterised. */
package com.mojang.blaze3d.platform;

import java.nio.IntBuffer;

public class GlStateManager {
    public static void _texImage2D(int target, int level, int internalFormat, int width, int height, int border, int format,
            int type, IntBuffer pixels) {
    }

    public static void _bindTexture(int texture) {
    }

    public static void _texParameter(int target, int name, int value) {
    }

    public enum SourceFactor {
        ONE
    }

    public enum DestFactor {
        ONE_MINUS_SRC_ALPHA
    }
}

/* Stand-in for Blaze3D's TextureUtil: hands out texture ids; no texture memory is allocated. */
package com.mojang.blaze3d.platform;

import java.util.concurrent.atomic.AtomicInteger;

public class TextureUtil {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    public static int generateTextureId() {
        return NEXT_ID.getAndIncrement();
    }

    /** Nothing is rasterised, so no storage is prepared. */
    public static void prepareImage(int id, int maxLevel, int width, int height) {
    }
}

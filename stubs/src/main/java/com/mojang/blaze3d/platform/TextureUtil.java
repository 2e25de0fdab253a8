/* Stand-in for Blaze3D's TextureUtil: hands out texture ids and keeps the size each was prepared at; no texture memory is allocated. */
package com.mojang.blaze3d.platform;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class TextureUtil {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    /** The size each texture id was prepared at, as "WxH". */
    public static final Map<Integer, String> SIZES = new ConcurrentHashMap<>();

    public static int generateTextureId() {
        return NEXT_ID.getAndIncrement();
    }

    /** Nothing is rasterised, so no storage is prepared; the size is kept. */
    public static void prepareImage(int id, int maxLevel, int width, int height) {
        SIZES.put(id, width + "x" + height);
    }
}

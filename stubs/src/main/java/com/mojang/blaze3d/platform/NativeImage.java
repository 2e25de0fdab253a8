/* Stand-in for Blaze3D's NativeImage: pixels kept in a Java array. */
package com.mojang.blaze3d.platform;

public class NativeImage implements AutoCloseable {
    public enum Format {
        RGBA, LUMINANCE
    }

    private final Format format;
    private final int width;
    private final int height;
    private final int[] pixels;

    public NativeImage(int width, int height, boolean calloc) {
        this(Format.RGBA, width, height, calloc);
    }

    public NativeImage(Format format, int width, int height, boolean calloc) {
        this.format = format;
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public Format format() {
        return format;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getPixelRGBA(int x, int y) {
        return pixels[y * width + x];
    }

    public void setPixelRGBA(int x, int y, int abgr) {
        pixels[y * width + x] = abgr;
    }

    /** A copy of the pixels, row by row. */
    public int[] getPixelsRGBA() {
        return pixels.clone();
    }

    /** Nothing is rasterised, so the bound texture holds nothing to read back: the pixels stay as they are. */
    public void downloadTexture(int level, boolean opaque) {
    }

    /** Nothing is rasterised, so there is no texture to write into; with autoClose the image is closed. */
    public void upload(int level, int xOffset, int yOffset, int unpackSkipPixels, int unpackSkipRows, int width, int height,
            boolean blur, boolean clamp, boolean mipmap, boolean autoClose) {
        if (autoClose) {
            close();
        }
    }

    @Override
    public void close() {
    }
}

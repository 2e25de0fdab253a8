/* Stand-in for Blaze3D's NativeImage: pixels kept in a Java array. */
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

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

    /** A PNG read into ABGR pixels, as GL takes them. */
    public static NativeImage read(InputStream in) throws IOException {
        BufferedImage png = ImageIO.read(in);
        if (png == null) {
            throw new IOException("Not a PNG image");
        }
        NativeImage image = new NativeImage(png.getWidth(), png.getHeight(), false);
        for (int y = 0; y < png.getHeight(); y++) {
            for (int x = 0; x < png.getWidth(); x++) {
                int argb = png.getRGB(x, y);
                image.setPixelRGBA(x, y, argb & 0xFF00FF00 | (argb & 0xFF) << 16 | argb >> 16 & 0xFF);
            }
        }
        return image;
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

    public void upload(int level, int xOffset, int yOffset, int unpackSkipPixels, int unpackSkipRows, int width, int height,
            boolean mipmap, boolean autoClose) {
        upload(level, xOffset, yOffset, unpackSkipPixels, unpackSkipRows, width, height, false, false, mipmap, autoClose);
    }

    @Override
    public void close() {
    }
}

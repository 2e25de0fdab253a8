/* Stand-in for Blaze3D's Window: a fixed 1920x1080 window at GUI scale 2, its GL context, and the keys held in it. */
package com.mojang.blaze3d.platform;

import host.GlDriver;

import java.util.HashSet;
import java.util.Set;

public class Window {
    private final int width = 1920, height = 1080;
    private final double guiScale = 2;
    private final Set<Integer> keysDown = new HashSet<>();

    /** Opening makes its context current on the render thread. */
    public Window() {
        GlDriver.makeCurrent();
    }

    /** The window's handle; the host has this one window. */
    public long getWindow() {
        return 1L;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getScreenWidth() {
        return width;
    }

    public int getScreenHeight() {
        return height;
    }

    public double getGuiScale() {
        return guiScale;
    }

    public int getGuiScaledWidth() {
        return (int) Math.ceil(width / guiScale);
    }

    public int getGuiScaledHeight() {
        return (int) Math.ceil(height / guiScale);
    }

    public boolean isKeyDown(int key) {
        return keysDown.contains(key);
    }

    public void setKeyDown(int key, boolean down) {
        if (down) {
            keysDown.add(key);
        } else {
            keysDown.remove(key);
        }
    }
}

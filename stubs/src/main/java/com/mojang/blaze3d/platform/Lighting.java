/* Stand-in for Blaze3D's Lighting: the light directions of the shaders; nothing is lit, so setting them changes nothing. */
package com.mojang.blaze3d.platform;

public class Lighting {
    public static void setupLevel() {
    }
}

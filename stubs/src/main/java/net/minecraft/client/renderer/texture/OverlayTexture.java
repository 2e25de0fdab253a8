/* Stand-in for Minecraft's OverlayTexture: packed overlay coordinates. */
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
    public static final int NO_OVERLAY = 10 << 16;
}

/* Stand-in for Pixelmon's ScreenHelper: draws an entity in a GUI, through the entity render dispatcher, and texts. */
package com.pixelmonmod.pixelmon.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public final class ScreenHelper {
    private ScreenHelper() {
    }

    /**
     * Pitch is ignored in this stub.
     */
    public static void drawEntity(GuiGraphics graphics, LivingEntity entity, float x, float y, float scale, float yaw, float pitch) {
        graphics.pose().pushPose();
        graphics.pose().translate(x, y, 0);
        graphics.pose().scale(scale, scale, scale);
        Minecraft.getInstance().getEntityRenderDispatcher().render(entity, 0, 0, 0, yaw, 1, graphics.pose(), graphics.bufferSource(),
                LightTexture.FULL_BRIGHT);
        graphics.pose().popPose();
    }

    /**
     * This stub ignores scale, so the text keeps the font's normal size.
     */
    public static void drawString(GuiGraphics graphics, Font font, String text, float x, float y, int color, boolean shadow, boolean centered, float scale) {
        put(graphics, font, text, centered ? x - font.width(text) / 2f : x, y, color, shadow);
    }

    /**
     * This stub ignores z and always draws a shadow.
     */
    public static void drawString(GuiGraphics graphics, String text, float x, float y, int color, float z) {
        put(graphics, Minecraft.getInstance().font, text, x, y, color, true);
    }

    /**
     * This stub ignores outlined.
     */
    public static void drawString(GuiGraphics graphics, Font font, String text, float x, float y, int color, boolean shadow, boolean centered, boolean outlined) {
        put(graphics, font, text, centered ? x - font.width(text) / 2f : x, y, color, shadow);
    }

    public static void drawCenteredString(GuiGraphics graphics, Font font, String text, float x, float y, int color, boolean shadow) {
        put(graphics, font, text, x - font.width(text) / 2f, y, color, shadow);
    }

    public static void drawCenteredStringWithoutShadow(GuiGraphics graphics, String text, int x, int y, int color) {
        Font font = Minecraft.getInstance().font;
        put(graphics, font, text, x - font.width(text) / 2f, y, color, false);
    }

    public static void drawStringRightAligned(GuiGraphics graphics, String text, float x, float y, int color, boolean shadow, boolean outlined) {
        Font font = Minecraft.getInstance().font;
        put(graphics, font, text, x - font.width(text), y, color, shadow);
    }

    /**
     * This stub ignores bold, so the width is that of plain text.
     */
    public static int getStringWidth(String text, boolean bold) {
        return Minecraft.getInstance().font.width(text);
    }

    /** Draws the texture's u/v box stretched over x, y, width × height, tinted r, g, b, a. */
    public static void drawImageQuad(ResourceLocation texture, GuiGraphics graphics, int x, int y, int width, int height, float u1, float v1,
            float u2, float v2, float r, float g, float b, float a, float z) {
        graphics.setColor(r, g, b, a);
        graphics.blit(texture, x, y, u1 * width, v1 * height, width, height, Math.round(width / Math.max(u2 - u1, 1e-3F)),
                Math.round(height / Math.max(v2 - v1, 1e-3F)));
        graphics.setColor(1, 1, 1, 1);
    }

    private static void put(GuiGraphics graphics, Font font, String text, float x, float y, int color, boolean shadow) {
        graphics.drawString(font, text, (int) x, (int) y, color, shadow);
    }
}

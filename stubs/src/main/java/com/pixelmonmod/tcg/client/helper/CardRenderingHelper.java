/* Stand-in for the TCG's CardRenderingHelper: draws a card's texts. */
package com.pixelmonmod.tcg.client.helper;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

public final class CardRenderingHelper {
    private CardRenderingHelper() {
    }

    public static void drawHP(GuiGraphics graphics, int hp, int x, int y) {
        drawString(graphics, hp + "HP", x, y, true, 0xFF0000, false);
    }

    public static void drawString(GuiGraphics graphics, String text, int x, int y, boolean centered, int color, boolean shadow) {
        Font font = Minecraft.getInstance().font;
        graphics.drawString(font, text, centered ? x - font.width(text) / 2 : x, y, color, shadow);
    }
}

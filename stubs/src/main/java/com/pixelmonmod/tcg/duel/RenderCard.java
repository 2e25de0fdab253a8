/* Stand-in for the TCG's RenderCard: draws duel board texts. */
package com.pixelmonmod.tcg.duel;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

public final class RenderCard {
    private RenderCard() {
    }

    public static void drawUnlocalizedString(GuiGraphics graphics, double x, double y, double z, String text, int color, boolean shadow,
            int width, float scale, String suffix) {
        graphics.drawString(Minecraft.getInstance().font, text + suffix, (int) x, (int) y, color, shadow);
    }
}

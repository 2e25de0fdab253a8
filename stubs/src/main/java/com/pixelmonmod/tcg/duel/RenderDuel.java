/* Stand-in for the TCG's RenderDuel: draws the duel board's outline and its area labels. */
package com.pixelmonmod.tcg.duel;

import net.minecraft.client.gui.GuiGraphics;

public final class RenderDuel {
    private RenderDuel() {
    }

    public static void drawBoardOutline(GuiGraphics graphics) {
        RenderCard.drawUnlocalizedString(graphics, 40, 60, 0, "Active", 0xFFFFFF, false, 80, 1, "");
        RenderCard.drawUnlocalizedString(graphics, 40, 120, 0, "Bench", 0xFFFFFF, false, 200, 1, "");
    }
}

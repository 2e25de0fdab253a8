/* Stand-in for the TCG's GuiOptional: asks whether to use an attack's optional effect. */
package com.pixelmonmod.tcg.client.gui.abilities;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

public class GuiOptional {
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.drawCenteredString(Minecraft.getInstance().font, "§lActivate your attack's optional effect?", graphics.guiWidth() / 2, 40, 0xFFFFFF);
    }
}

/* Stand-in for the TCG's CardSelector: the duel's card picker, headed by what it asks and where from. */
package com.pixelmonmod.tcg.client.gui.duel;

import com.pixelmonmod.tcg.client.gui.enums.CardSelectorDisplay;
import com.pixelmonmod.tcg.network.packets.enums.BoardLocation;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

public class CardSelector {
    private final CardSelectorDisplay display;
    private final BoardLocation location;

    public CardSelector(CardSelectorDisplay display, BoardLocation location) {
        this.display = display;
        this.location = location;
    }

    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.drawString(Minecraft.getInstance().font, display.toString(), 10, 10, 0xFFFFFF);
        graphics.drawString(Minecraft.getInstance().font, location.toString(), 10, 22, 0xFFFFFF);
    }
}

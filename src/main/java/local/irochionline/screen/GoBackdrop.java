/*
 * Covers the GUI-scaled window from its origin by passing the scaled width and height, with a
 * final 0, to Glass.referenceScreen.
 */
package local.irochionline.screen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

/** Draws the menu backdrop over the whole screen. */
public final class GoBackdrop {
    private GoBackdrop() { }
    public static void render(GuiGraphics g, float partialTick) {
        Minecraft mc = Minecraft.getInstance();
        Glass.referenceScreen(g, 0, 0,
                mc.getWindow().getGuiScaledWidth(), mc.getWindow().getGuiScaledHeight(), 0);
    }
}

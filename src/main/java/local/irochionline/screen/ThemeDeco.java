package local.irochionline.screen;

import net.minecraft.client.gui.GuiGraphics;

/** The ditto look's decoration, which comes with no pack images of its own. */
final class ThemeDeco {
    private ThemeDeco() {
    }

    /**
     * The ditto card's preview with its character, or {@code false} when there is no art for it,
     * so the caller paints its own tile.
     */
    static boolean thumb(GuiGraphics g, float x, float y, float w, float h, float r) {
        return false;
    }
}

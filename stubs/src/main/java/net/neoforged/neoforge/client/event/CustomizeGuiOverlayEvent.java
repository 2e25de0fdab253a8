/* Stand-in for NeoForge's CustomizeGuiOverlayEvent: the chat's place on the HUD, which listeners may move. */
package net.neoforged.neoforge.client.event;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphics;
import net.neoforged.bus.api.Event;

/**
 * Carries no window, unlike NeoForge's event, which also gives getWindow; Chat is the only kind
 * here.
 */
public abstract class CustomizeGuiOverlayEvent extends Event {
    private final GuiGraphics guiGraphics;
    private final DeltaTracker partialTick;

    protected CustomizeGuiOverlayEvent(GuiGraphics guiGraphics, DeltaTracker partialTick) {
        this.guiGraphics = guiGraphics;
        this.partialTick = partialTick;
    }

    public GuiGraphics getGuiGraphics() {
        return guiGraphics;
    }

    public DeltaTracker getPartialTick() {
        return partialTick;
    }

    public static class Chat extends CustomizeGuiOverlayEvent {
        private int posX;
        private int posY;

        public Chat(GuiGraphics guiGraphics, DeltaTracker partialTick, int posX, int posY) {
            super(guiGraphics, partialTick);
            this.posX = posX;
            this.posY = posY;
        }

        public int getPosX() {
            return posX;
        }

        public int getPosY() {
            return posY;
        }

        public void setPosX(int posX) {
            this.posX = posX;
        }

        public void setPosY(int posY) {
            this.posY = posY;
        }
    }
}

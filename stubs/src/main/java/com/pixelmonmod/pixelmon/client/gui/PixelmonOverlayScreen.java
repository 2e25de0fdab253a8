/* Stand-in for Pixelmon's PixelmonOverlayScreen: the party overlay drawn over the game each frame, and the battle being spectated. */
package com.pixelmonmod.pixelmon.client.gui;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

public class PixelmonOverlayScreen {
    public static boolean isVisible = true;
    private static UUID currentSpectatingUUID;

    public static UUID getCurrentSpectatingUUID() {
        return currentSpectatingUUID;
    }

    public static void setCurrentSpectatingUUID(UUID uuid) {
        currentSpectatingUUID = uuid;
    }

    /** Draws the party overlay while it is visible. */
    public void onRenderGameOverlay(RenderGuiEvent.Pre event) {
        if (!isVisible) return;
        event.getGuiGraphics().drawString(Minecraft.getInstance().font, "Party", 2, 2, 0xFFFFFF);
    }
}

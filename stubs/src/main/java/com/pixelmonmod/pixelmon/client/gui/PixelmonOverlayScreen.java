/* Stand-in for Pixelmon's PixelmonOverlayScreen: the party overlay drawn over the game each frame, and the battle being spectated. */
package com.pixelmonmod.pixelmon.client.gui;

import java.util.UUID;

import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.client.storage.ClientStorageManager;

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

    /** Draws the party overlay while it is visible: each Pokémon of the client's party, with its level, down the left. */
    public void onRenderGameOverlay(RenderGuiEvent.Pre event) {
        if (!isVisible) return;
        int y = 2;
        for (Pokemon pokemon : ClientStorageManager.party().getAll()) {
            if (pokemon == null) continue;
            event.getGuiGraphics().drawString(Minecraft.getInstance().font,
                    pokemon.getDisplayName().getString() + " Lv." + pokemon.getPokemonLevel(), 2, y, 0xFFFFFFFF);
            y += 10;
        }
    }
}

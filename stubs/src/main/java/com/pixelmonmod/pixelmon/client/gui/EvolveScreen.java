/* Stand-in for Pixelmon's EvolveScreen: shows a Pokémon evolving, with a cancel button left of the centre; it closes once the evolution ends. */
package com.pixelmonmod.pixelmon.client.gui;

import com.pixelmonmod.pixelmon.comm.packetHandlers.evolution.EvolutionStage;
import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class EvolveScreen extends Screen {
    /** The Pokémon evolving on screen. */
    public static PixelmonEntity currentPokemon;

    private boolean evolutionToBeCancelled;
    private boolean evolutionScreenToBeClosed;

    public EvolveScreen() {
        super(Component.literal("Evolution"));
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (currentPokemon != null) graphics.drawString(font, currentPokemon.getDisplayName(), width / 2 - 30, height / 4 - 30, 0xFFFFFF, true);
        graphics.drawString(font, "Cancel", width / 2 - 30, height / 4 - 11, 0xFFFFFF, true);
    }

    /** The cancel button: 30 wide, left of the centre. */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (mouseX >= width / 2 - 30 && mouseX < width / 2 && mouseY >= height / 4 - 15 && mouseY < height / 4 + 2) {
            evolutionToBeCancelled = true;
            return true;
        }
        return false;
    }

    @Override
    public void tick() {
        if (currentPokemon == null || currentPokemon.getEvoStage() == EvolutionStage.End) evolutionScreenToBeClosed = true;
        if (evolutionScreenToBeClosed) onClose();
    }
}

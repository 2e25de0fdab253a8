/* Stand-in for Pixelmon's EvolveScreen: shows a Pokémon evolving, with a cancel button under its name; it closes once the evolution ends, and the Pokémon leaves the battle's list of those to evolve. */
package com.pixelmonmod.pixelmon.client.gui;

import com.pixelmonmod.pixelmon.client.ClientProxy;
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

    /** The name, then the cancel button (60 wide from 30 left of the centre) with its label centred on it. */
    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (currentPokemon != null) {
            String name = currentPokemon.getDisplayName().getString();
            graphics.drawString(font, name, width / 2.0F - font.width(name) / 2.0F, height / 4.0F - 40, 0xFFFFFF, true);
        }
        ScreenHelper.drawImageQuad(Resources.button, graphics, width / 2 - 30, height / 4 - 15, 60, 17,
                0.0F, 0.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 0.0F);
        graphics.drawString(font, "Cancel", width / 2.0F - font.width("Cancel") / 2.0F, height / 4.0F - 11, 0xFFFFFF, true);
    }

    /** The cancel button: 60 wide from 30 left of the centre. */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        int left = width / 2 - 30;
        if (mouseX >= left && mouseX < left + 60 && mouseY >= height / 4 - 15 && mouseY < height / 4 + 2) {
            evolutionToBeCancelled = true;
            return true;
        }
        return false;
    }

    @Override
    public void onClose() {
        if (currentPokemon != null) ClientProxy.battleManager.evolveList.remove(currentPokemon.getPokemon().getUUID());
        super.onClose();
    }

    @Override
    public void tick() {
        if (currentPokemon == null || currentPokemon.getEvoStage() == EvolutionStage.End) evolutionScreenToBeClosed = true;
        if (evolutionScreenToBeClosed) onClose();
    }
}

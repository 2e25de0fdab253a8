/* Stand-in for Pixelmon's PokemonSummaryPCScreen: the PC's summary of one Pokémon, its labels drawn by its own text helpers. */
package com.pixelmonmod.pixelmon.client.gui.pc;

import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;

public class PokemonSummaryPCScreen extends Screen {
    private final Pokemon pokemon;

    public PokemonSummaryPCScreen(Pokemon pokemon) {
        super(pokemon.getDisplayName());
        this.pokemon = pokemon;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        drawCenteredOutlinedString(graphics, font, pokemon.getDisplayName().getString(), width / 2, 20, 0xFFFFFF, 0);
        drawString(graphics, font, "Lv " + pokemon.getPokemonLevel(), 20, 40, 0xFFFFFF);
        drawString(graphics, font, "HP", 20, 52, 0xFFFFFF, false);
        drawCenteredString(graphics, font, pokemon.isShiny() ? "Shiny" : "", width / 2, 64, 0xFFFFFF);
    }

    /**
     * This stub ignores the outline colour and draws plain, unshadowed text, unlike Pixelmon's
     * helper, which outlines the text in that colour.
     */
    public static void drawOutlinedString(GuiGraphics graphics, Font font, String text, int x, int y, int color, int outline) {
        graphics.drawString(font, text, x, y, color, false);
    }

    /**
     * This stub also ignores the outline here; it only centres the text.
     */
    public static void drawCenteredOutlinedString(GuiGraphics graphics, Font font, String text, int x, int y, int color, int outline) {
        graphics.drawString(font, text, x - font.width(text) / 2, y, color, false);
    }

    public static void drawString(GuiGraphics graphics, Font font, String text, int x, int y, int color) {
        graphics.drawString(font, text, x, y, color, true);
    }

    public static void drawString(GuiGraphics graphics, Font font, String text, int x, int y, int color, boolean shadow) {
        graphics.drawString(font, text, x, y, color, shadow);
    }

    public static void drawCenteredString(GuiGraphics graphics, Font font, String text, int x, int y, int color) {
        graphics.drawString(font, text, x - font.width(text) / 2, y, color, true);
    }

    public static void drawCenteredString(GuiGraphics graphics, Font font, String text, int x, int y, int color, boolean shadow) {
        graphics.drawString(font, text, x - font.width(text) / 2, y, color, shadow);
    }
}

/* Stand-in for Pixelmon's PokeCheckerScreen: a party Pokémon's summary (name, level, nature, held item); Escape goes back to the screen it came from. */
package com.pixelmonmod.pixelmon.client.gui.pokechecker;

import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.api.storage.PlayerPartyStorage;
import com.pixelmonmod.pixelmon.api.storage.StoragePosition;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class PokeCheckerScreen extends Screen {
    protected final PlayerPartyStorage storage;
    protected final StoragePosition position;
    private final Screen parent;

    public PokeCheckerScreen(PlayerPartyStorage storage, StoragePosition position, Screen parent) {
        super(Component.literal("Summary"));
        this.storage = storage;
        this.position = position;
        this.parent = parent;
    }

    /** The page's lines about the Pokémon. */
    protected List<String> lines(Pokemon pokemon) {
        return List.of("Lv. " + pokemon.getPokemonLevel(), pokemon.getNature().getTranslatedName().getString(),
                pokemon.getHeldItem().isEmpty() ? "" : pokemon.getHeldItem().getHoverName().getString());
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        Pokemon pokemon = storage.get(position);
        if (pokemon == null) {
            return;
        }
        graphics.drawString(font, pokemon.getDisplayName(), 20, 20, 0xFFFFFFFF, true);
        List<String> lines = lines(pokemon);
        for (int i = 0; i < lines.size(); i++) {
            graphics.drawString(font, lines.get(i), 20, 36 + i * 12, 0xFFFFFFFF);
        }
    }

    @Override
    public void onClose() {
        minecraft.setScreen(parent);
    }
}

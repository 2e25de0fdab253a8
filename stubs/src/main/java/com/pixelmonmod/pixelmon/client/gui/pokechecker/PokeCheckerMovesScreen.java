/* Stand-in for Pixelmon's PokeCheckerMovesScreen: the summary's moves page, each move with its PP. */
package com.pixelmonmod.pixelmon.client.gui.pokechecker;

import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.api.storage.PlayerPartyStorage;
import com.pixelmonmod.pixelmon.api.storage.StoragePosition;

import java.util.List;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class PokeCheckerMovesScreen extends PokeCheckerScreen {
    public PokeCheckerMovesScreen(PlayerPartyStorage storage, StoragePosition position, Screen parent) {
        super(storage, position, parent);
    }

    @Override
    protected List<String> lines(Pokemon pokemon) {
        return pokemon.getMoveset().stream().map(attack -> Component.translatable(attack.getActualMove().getTranslationKey()).getString()
                + " " + attack.getPP() + "/" + attack.getMaxPP()).toList();
    }
}

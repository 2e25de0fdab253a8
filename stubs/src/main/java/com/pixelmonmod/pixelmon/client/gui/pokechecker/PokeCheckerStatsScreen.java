/* Stand-in for Pixelmon's PokeCheckerStatsScreen: the summary's stats page, each stat's IV and EV. */
package com.pixelmonmod.pixelmon.client.gui.pokechecker;

import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.api.pokemon.stats.BattleStatsType;
import com.pixelmonmod.pixelmon.api.storage.PlayerPartyStorage;
import com.pixelmonmod.pixelmon.api.storage.StoragePosition;

import java.util.Arrays;
import java.util.List;

import net.minecraft.client.gui.screens.Screen;

public class PokeCheckerStatsScreen extends PokeCheckerScreen {
    public PokeCheckerStatsScreen(PlayerPartyStorage storage, StoragePosition position, Screen parent) {
        super(storage, position, parent);
    }

    @Override
    protected List<String> lines(Pokemon pokemon) {
        return Arrays.stream(BattleStatsType.values())
                .map(type -> type.name() + " IV " + pokemon.getIVs().getStat(type) + " EV " + pokemon.getEVs().getStat(type)).toList();
    }
}

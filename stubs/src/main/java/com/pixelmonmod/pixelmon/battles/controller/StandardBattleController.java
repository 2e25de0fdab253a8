/* Stand-in for Pixelmon's StandardBattleController: a battle of two sides, with the players watching it. */
package com.pixelmonmod.pixelmon.battles.controller;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.pixelmonmod.pixelmon.battles.controller.participants.Spectator;
import com.pixelmonmod.pixelmon.comm.packetHandlers.battles.RemoveSpectatorPacket;

public class StandardBattleController extends BattleController {
    public final Map<UUID, Spectator> spectators = new LinkedHashMap<>();

    public StandardBattleController() {
        super(false);
    }

    @Override
    public List<Spectator> spectators() {
        return new ArrayList<>(spectators.values());
    }

    /** The player stops watching and is told so. */
    public void removeSpectator(UUID player) {
        Spectator spectator = spectators.remove(player);
        if (spectator != null) spectator.sendPacket(new RemoveSpectatorPacket(battleIndex(), player));
    }
}

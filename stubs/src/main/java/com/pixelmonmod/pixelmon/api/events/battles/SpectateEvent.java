/* Stand-in for Pixelmon's SpectateEvent: a player starts or stops watching a battle. */
package com.pixelmonmod.pixelmon.api.events.battles;

import com.pixelmonmod.pixelmon.battles.controller.BattleController;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.Event;

public class SpectateEvent extends Event {
    private final ServerPlayer spectator;
    private final BattleController battleController;

    protected SpectateEvent(ServerPlayer spectator, BattleController battleController) {
        this.spectator = spectator;
        this.battleController = battleController;
    }

    public ServerPlayer getSpectator() {
        return spectator;
    }

    public BattleController getBattleController() {
        return battleController;
    }

    public static class StopSpectate extends SpectateEvent {
        public StopSpectate(ServerPlayer spectator, BattleController battleController) {
            super(spectator, battleController);
        }
    }
}

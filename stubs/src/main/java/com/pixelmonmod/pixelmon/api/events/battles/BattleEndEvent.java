/* Stand-in for Pixelmon's BattleEndEvent: a battle ended, and why. */
package com.pixelmonmod.pixelmon.api.events.battles;

import com.pixelmonmod.pixelmon.api.battles.BattleEndCause;
import com.pixelmonmod.pixelmon.battles.controller.BattleController;

import net.neoforged.bus.api.Event;

public class BattleEndEvent extends Event {
    private final BattleController battleController;
    private final BattleEndCause cause;

    public BattleEndEvent(BattleController battleController, BattleEndCause cause) {
        this.battleController = battleController;
        this.cause = cause;
    }

    public BattleController getBattleController() {
        return battleController;
    }

    public BattleEndCause getCause() {
        return cause;
    }
}

/* Stand-in for Pixelmon's BattleController: whether the battle is simulated (no lasting effects). */
package com.pixelmonmod.pixelmon.battles.controller;

public class BattleController {
    private final boolean simulated;

    public BattleController(boolean simulated) {
        this.simulated = simulated;
    }

    public boolean isSimulatedBattle() {
        return simulated;
    }

    public boolean simulateMode() {
        return false;
    }
}

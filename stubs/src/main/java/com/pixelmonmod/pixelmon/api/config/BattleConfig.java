/* Stand-in for Pixelmon's BattleConfig: the battle settings (how far a player may walk from a battle). */
package com.pixelmonmod.pixelmon.api.config;

public class BattleConfig {
    private float maxDistancePlayersCanMoveAwayFromBattles = 25;

    public float getMaxDistancePlayersCanMoveAwayFromBattles() {
        return maxDistancePlayersCanMoveAwayFromBattles;
    }
}

/* Stand-in for Pixelmon's BattleMode: which menu or wait the client's battle screen is in. */
package com.pixelmonmod.pixelmon.api.battles;

public enum BattleMode {
    WAITING,
    MAIN_MENU,
    CHOOSE_ATTACK,
    CHOOSE_TARGETS,
    CHOOSE_POKEMON,
    CHOOSE_BAG,
    USE_BAG,
    APPLY_TO_POKEMON,
    ENFORCED_SWITCH,
    ENFORCED_REVIVE,
    YES_NO_FORFEIT,
    YES_NO_REPLACE_MOVE,
    REPLACE_ATTACK,
    LEVEL_UP,
    MEGA_EVOLUTION
}

/* Stand-in for Pixelmon's StruggleBattleAction: struggle on the marked targets, having no move left to use. */
package com.pixelmonmod.pixelmon.api.battles.action.type;

import java.util.UUID;

import com.pixelmonmod.pixelmon.api.battles.action.BattleAction;

public class StruggleBattleAction extends BattleAction {
    public final boolean[][] targets;

    public StruggleBattleAction(UUID pokemon, boolean[][] targets) {
        super(pokemon);
        this.targets = targets;
    }
}

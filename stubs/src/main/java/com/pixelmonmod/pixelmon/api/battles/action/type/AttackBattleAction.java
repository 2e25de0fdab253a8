/* Stand-in for Pixelmon's AttackBattleAction: use the move in a slot on the marked targets, with the chosen gimmicks. */
package com.pixelmonmod.pixelmon.api.battles.action.type;

import java.util.UUID;

import com.pixelmonmod.pixelmon.api.battles.action.BattleAction;

public class AttackBattleAction extends BattleAction {
    public final boolean[][] targets;
    public final int moveIndex;
    public final boolean megaEvolving;
    public final boolean dynamaxing;
    public final boolean terastallizing;

    public AttackBattleAction(UUID pokemon, boolean[][] targets, int moveIndex, boolean megaEvolving, boolean dynamaxing,
            boolean terastallizing) {
        super(pokemon);
        this.targets = targets;
        this.moveIndex = moveIndex;
        this.megaEvolving = megaEvolving;
        this.dynamaxing = dynamaxing;
        this.terastallizing = terastallizing;
    }
}

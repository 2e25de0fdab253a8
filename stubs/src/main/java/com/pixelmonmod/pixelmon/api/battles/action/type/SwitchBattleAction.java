/* Stand-in for Pixelmon's SwitchBattleAction: switch a party Pokémon in for the one out (forced after a faint). */
package com.pixelmonmod.pixelmon.api.battles.action.type;

import java.util.UUID;

import com.pixelmonmod.pixelmon.api.battles.action.BattleAction;

public class SwitchBattleAction extends BattleAction {
    public final UUID out;
    public final boolean forced;

    public SwitchBattleAction(UUID in, UUID out, boolean forced) {
        super(in);
        this.out = out;
        this.forced = forced;
    }
}

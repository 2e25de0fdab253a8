/* Stand-in for Pixelmon's BattleScreen: the battle menu screen; it shows the manager's mode, takes its keys and marks the targets of a move. */
package com.pixelmonmod.pixelmon.client.gui.battles;

import com.pixelmonmod.pixelmon.api.battles.BattleMode;
import com.pixelmonmod.pixelmon.battles.attacks.Attack;
import com.pixelmonmod.pixelmon.client.ClientProxy;

import host.Host;

import net.minecraft.network.chat.Component;
import net.minecraft.client.gui.screens.Screen;

public class BattleScreen extends Screen {
    public ClientBattleManager bm;
    private BattleMode mode;

    public BattleScreen() {
        super(Component.literal("Battle"));
        this.bm = ClientProxy.battleManager;
        Host.log("[pixelmon] battle screen created");
    }

    /** The battle screen's own keys: the stand-in has none beyond a screen's. */
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    public void setMode(BattleMode mode) {
        this.mode = mode;
        bm.setMode(mode);
    }

    /** Whether the move makes the player pick a target (more than one could be hit on one side). */
    public boolean canSelectTarget(Attack attack) {
        return bm.targetted != null && bm.displayedEnemyPokemon != null && bm.displayedEnemyPokemon.length > 1;
    }

    /**
     * Marks the target in bm.targetted: a foe slot, an ally slot, or (both -1) the default one foe.
     * True when the choice is complete; a fainted foe is no target.
     */
    public boolean setTargeting(PixelmonClientData user, Attack attack, int foe, int ally) {
        if (bm.targetted == null) return false;
        for (boolean[] side : bm.targetted) if (side != null) java.util.Arrays.fill(side, false);
        if (foe >= 0 && bm.targetted.length > 1 && bm.targetted[1] != null && foe < bm.targetted[1].length
                && !(bm.displayedEnemyPokemon != null && foe < bm.displayedEnemyPokemon.length && bm.displayedEnemyPokemon[foe].health.get() <= 0)) {
            bm.targetted[1][foe] = true;
        } else if (ally >= 0 && bm.targetted[0] != null && ally < bm.targetted[0].length) {
            bm.targetted[0][ally] = true;
        } else if (foe < 0 && ally < 0 && bm.targetted.length > 1 && bm.targetted[1] != null && bm.targetted[1].length > 0) {
            bm.targetted[1][0] = true;
        } else {
            return false;
        }
        return true;
    }
}

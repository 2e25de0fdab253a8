/* Stand-in for Pixelmon's ClientBackedBattleAnimationAction: a step the server sends to the clients, which play it. */
package com.pixelmonmod.pixelmon.api.battles.animation.client;

import com.pixelmonmod.pixelmon.api.battles.animation.BattleAnimationContext;
import com.pixelmonmod.pixelmon.api.battles.animation.action.BattleAnimationAction;
import com.pixelmonmod.pixelmon.api.battles.animation.runtime.ActiveBattleAnimation;

public interface ClientBackedBattleAnimationAction extends BattleAnimationAction {
    @Override
    default ActiveBattleAnimation play(BattleAnimationContext context) {
        return new ClientBattleAnimationInstance(this, context);
    }

    ClientBattleAnimationPlayback play(ClientBattleAnimationContext context);
}

/* Stand-in for Pixelmon's MultiTurnCharge: a move effect that charges for a turn before it hits. */
package com.pixelmonmod.pixelmon.battles.attacks.specialAttacks.multiTurn;

import java.util.HashSet;
import java.util.Set;

import com.pixelmonmod.pixelmon.battles.attacks.EffectBase;
import com.pixelmonmod.pixelmon.battles.controller.participants.PixelmonWrapper;

public class MultiTurnCharge extends EffectBase {
    /** The users still on their charge turn. */
    public final Set<PixelmonWrapper> charging = new HashSet<>();

    public boolean isCharging(PixelmonWrapper user, PixelmonWrapper target) {
        return charging.contains(user);
    }
}

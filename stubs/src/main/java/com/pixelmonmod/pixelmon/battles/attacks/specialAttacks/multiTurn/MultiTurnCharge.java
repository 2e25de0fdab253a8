/* Stand-in for Pixelmon's MultiTurnCharge: a move effect that charges for a turn before it hits. */
package com.pixelmonmod.pixelmon.battles.attacks.specialAttacks.multiTurn;

import com.pixelmonmod.pixelmon.battles.attacks.EffectBase;

public class MultiTurnCharge extends EffectBase {
}

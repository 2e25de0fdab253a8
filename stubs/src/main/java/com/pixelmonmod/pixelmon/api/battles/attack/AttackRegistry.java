/* Stand-in for Pixelmon's AttackRegistry: the moves by name. */
package com.pixelmonmod.pixelmon.api.battles.attack;

public final class AttackRegistry {
}

/* Stand-in for Pixelmon's AttackRegistry: the moves by name (Struggle, which every Pokémon can use). */
package com.pixelmonmod.pixelmon.api.battles.attack;

import com.pixelmonmod.pixelmon.api.battles.AttackCategory;
import com.pixelmonmod.pixelmon.battles.attacks.ImmutableAttack;

public final class AttackRegistry {
    public static final ImmutableAttack STRUGGLE = new ImmutableAttack("struggle", null, AttackCategory.PHYSICAL, 50, 0, 1, true);

    private AttackRegistry() {
    }
}

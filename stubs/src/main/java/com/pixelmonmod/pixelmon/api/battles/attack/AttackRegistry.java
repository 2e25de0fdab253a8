/* Stand-in for Pixelmon's AttackRegistry: the moves by name (Struggle, which every Pokémon can use, and the moves the host loads). */
package com.pixelmonmod.pixelmon.api.battles.attack;

import com.pixelmonmod.pixelmon.api.battles.AttackCategory;
import com.pixelmonmod.pixelmon.battles.attacks.ImmutableAttack;

public final class AttackRegistry {
    public static final ImmutableAttack STRUGGLE = new ImmutableAttack("struggle", null, AttackCategory.PHYSICAL, 50, 0, 1, true);

    private AttackRegistry() {
    }

    /** The moves Pixelmon's data gave, by lower-case name (the host's `field move` adds them). */
    public static final java.util.Map<String, ImmutableAttack> MOVES = new java.util.HashMap<>();
}

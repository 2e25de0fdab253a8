/* Stand-in for Pixelmon's AttackCategory: whether a move is physical, special or status. */
package com.pixelmonmod.pixelmon.api.battles;

public enum AttackCategory {
    PHYSICAL,
    SPECIAL,
    STATUS
}

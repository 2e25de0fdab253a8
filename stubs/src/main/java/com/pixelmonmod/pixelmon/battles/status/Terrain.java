/* Stand-in for Pixelmon's Terrain: the field's terrain. */
package com.pixelmonmod.pixelmon.battles.status;

public class Terrain extends GlobalStatusBase {
    public Terrain(StatusType type, int effectTurns) {
        super(type, effectTurns);
    }
}

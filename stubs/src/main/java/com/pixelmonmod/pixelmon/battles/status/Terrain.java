/* Stand-in for Pixelmon's Terrain: the field's terrain, for some turns. */
package com.pixelmonmod.pixelmon.battles.status;

public class Terrain extends GlobalStatusBase {
    private final int turns;

    public Terrain(StatusType type, int turns) {
        super(type);
        this.turns = turns;
    }

    @Override
    public int getRemainingTurns() {
        return turns;
    }
}

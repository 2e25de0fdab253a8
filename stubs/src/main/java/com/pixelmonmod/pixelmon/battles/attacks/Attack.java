/* Stand-in for Pixelmon's Attack: a move a Pokémon knows, with its PP. */
package com.pixelmonmod.pixelmon.battles.attacks;

public class Attack {
    private final ImmutableAttack move;
    private final int pp;
    private final int maxPP;

    public Attack(ImmutableAttack move, int pp, int maxPP) {
        this.move = move;
        this.pp = pp;
        this.maxPP = maxPP;
    }

    public ImmutableAttack getActualMove() {
        return move;
    }

    public int getPP() {
        return pp;
    }

    public int getMaxPP() {
        return maxPP;
    }
}

/* Stand-in for Pixelmon's GlobalStatusBase: a status on the whole field, of a type, for some turns. */
package com.pixelmonmod.pixelmon.battles.status;

public class GlobalStatusBase {
    public StatusType type;
    protected int effectTurns;

    public GlobalStatusBase(StatusType type, int effectTurns) {
        this.type = type;
        this.effectTurns = effectTurns;
    }

    public int getRemainingTurns() {
        return effectTurns;
    }
}

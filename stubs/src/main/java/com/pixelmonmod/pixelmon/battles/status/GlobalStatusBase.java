/* Stand-in for Pixelmon's GlobalStatusBase: a status on the whole field, of a type, for some turns. */
package com.pixelmonmod.pixelmon.battles.status;

public abstract class GlobalStatusBase {
    public StatusType type;

    protected GlobalStatusBase(StatusType type) {
        this.type = type;
    }

    public abstract int getRemainingTurns();
}

/* Stand-in for Pixelmon's TrickRoom: the field status that makes slower Pokémon move first, for some turns. */
package com.pixelmonmod.pixelmon.battles.status;

public class TrickRoom extends GlobalStatusBase {
    private int effectTurns;

    public TrickRoom(int effectTurns) {
        super(StatusType.TrickRoom);
        this.effectTurns = effectTurns;
    }

    @Override
    public int getRemainingTurns() {
        return effectTurns;
    }
}

/* Stand-in for Pixelmon's TrickRoom: the field status that makes slower Pokémon move first, for some turns. */
package com.pixelmonmod.pixelmon.battles.status;

public class TrickRoom extends GlobalStatusBase {
    public TrickRoom(int effectTurns) {
        super(StatusType.TrickRoom, effectTurns);
    }
}

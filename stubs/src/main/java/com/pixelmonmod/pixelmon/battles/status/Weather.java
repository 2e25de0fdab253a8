/* Stand-in for Pixelmon's Weather: the field's weather, for some turns; extreme weather lasts until it is replaced. */
package com.pixelmonmod.pixelmon.battles.status;

public class Weather extends GlobalStatusBase {
    public boolean extreme;
    private final int turns;

    public Weather(StatusType type, int turns, boolean extreme) {
        super(type);
        this.turns = turns;
        this.extreme = extreme;
    }

    @Override
    public int getRemainingTurns() {
        return turns;
    }
}

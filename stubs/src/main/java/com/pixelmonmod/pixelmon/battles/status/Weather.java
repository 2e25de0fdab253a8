/* Stand-in for Pixelmon's Weather: the field's weather; extreme weather lasts until it is replaced. */
package com.pixelmonmod.pixelmon.battles.status;

public class Weather extends GlobalStatusBase {
    public boolean extreme;

    public Weather(StatusType type, int effectTurns, boolean extreme) {
        super(type, effectTurns);
        this.extreme = extreme;
    }
}

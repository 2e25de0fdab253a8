/* Stand-in for Pixelmon's StatusType: the kinds of status a Pokémon or the field can have; the id is the ordinal. */
package com.pixelmonmod.pixelmon.battles.status;

public enum StatusType {
    None,
    Burn,
    Freeze,
    Paralysis,
    Poison,
    PoisonBadly,
    Sleep,
    Sunny,
    Rainy,
    Sandstorm,
    Hail,
    Snow,
    MysteriousAirCurrent,
    ElectricTerrain,
    GrassyTerrain,
    MistyTerrain,
    PsychicTerrain,
    TrickRoom;

    /** The status with this id. */
    public static StatusType getEffect(int id) {
        return values()[id];
    }
}

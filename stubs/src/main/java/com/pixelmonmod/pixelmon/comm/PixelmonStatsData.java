/* Stand-in for Pixelmon's PixelmonStatsData: a Pokémon's six stats as the client is told them. */
package com.pixelmonmod.pixelmon.comm;

public class PixelmonStatsData {
    public int HP;
    public int Attack;
    public int Defense;
    public int SpecialAttack;
    public int SpecialDefense;
    public int Speed;
}

/* Stand-in for Pixelmon's EvolutionStage: how far an evolution on screen has gone, and how many ticks each stage lasts. */
package com.pixelmonmod.pixelmon.comm.packetHandlers.evolution;

public enum EvolutionStage {
    None(0),
    PreChoice(0),
    Choice(0),
    PreAnimation(60),
    PostAnimation(60),
    End(0);

    public final int ticks;

    EvolutionStage(int ticks) {
        this.ticks = ticks;
    }
}

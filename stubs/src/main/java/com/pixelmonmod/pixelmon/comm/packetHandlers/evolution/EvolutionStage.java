/* Stand-in for Pixelmon's EvolutionStage: how far an evolution on screen has gone. */
package com.pixelmonmod.pixelmon.comm.packetHandlers.evolution;

public enum EvolutionStage {
    None,
    PreChoice,
    Choice,
    PreAnimation,
    PostAnimation,
    End
}

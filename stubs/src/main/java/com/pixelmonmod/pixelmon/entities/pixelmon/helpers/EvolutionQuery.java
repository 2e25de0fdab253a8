/* Stand-in for Pixelmon's EvolutionQuery: a Pokémon evolving on the server, waiting for its owner's answer. */
package com.pixelmonmod.pixelmon.entities.pixelmon.helpers;

public class EvolutionQuery {
}

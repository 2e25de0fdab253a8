/* Stand-in for Pixelmon's EvolutionQueryList: the evolutions waiting for an answer. */
package com.pixelmonmod.pixelmon.entities.pixelmon.helpers;

public final class EvolutionQueryList {
}

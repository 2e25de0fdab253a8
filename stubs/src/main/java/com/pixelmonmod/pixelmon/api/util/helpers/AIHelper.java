/* Stand-in for Pixelmon's AIHelper: fills a Pokémon entity's AI goals (populateTasks(entity, GoalSelector) once GoalSelector's stand-in exists). */
package com.pixelmonmod.pixelmon.api.util.helpers;

public final class AIHelper {
    private AIHelper() {
    }
}

/* Stand-in for Pixelmon's AIHelper: fills a Pokémon entity's AI goals. */
package com.pixelmonmod.pixelmon.api.util.helpers;

import com.pixelmonmod.pixelmon.entities.pixelmon.AbstractInteractionsEntity;

import net.minecraft.world.entity.ai.goal.GoalSelector;

public final class AIHelper {
    /** Replaces the entity's goals with its default ones; the host's Pokémon have no goal kinds, so none are left. */
    public void populateTasks(AbstractInteractionsEntity entity, GoalSelector goalSelector) {
        goalSelector.removeAllGoals(goal -> true);
    }
}

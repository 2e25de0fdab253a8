/* Stand-in for Pixelmon's InteractionCondition: a test on an interaction's context (here: what a battle animation plays for). */
package com.pixelmonmod.pixelmon.api.npc.interaction.condition;

import com.pixelmonmod.pixelmon.api.context.StoredContext;

public interface InteractionCondition {
    boolean conditionMet(StoredContext context);
}

/* Stand-in for Pixelmon's InteractionEvent: a kind of event interactions and battle animations react to, by id. */
package com.pixelmonmod.pixelmon.api.npc.interaction.event;

import net.minecraft.resources.ResourceLocation;

public record InteractionEvent(ResourceLocation id) {
}

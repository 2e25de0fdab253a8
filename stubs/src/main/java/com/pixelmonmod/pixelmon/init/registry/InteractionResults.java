/* Stand-in for Pixelmon's InteractionResults: the texts of its built-in NPC interaction results. */
package com.pixelmonmod.pixelmon.init.registry;

import net.minecraft.network.chat.Component;

public final class InteractionResults {
    public static final Component SELECT_POKEMON_TITLE = Component.literal("Select a Pok\u00e9mon");
    public static final Component SELECT_POKEMON_DESCRIPTION = Component.literal("Please select a Pok\u00e9mon to continue.");

    private InteractionResults() {
    }
}

/* Stand-in for Pixelmon's ContextKeys: the keys of what an NPC interaction knows. */
package com.pixelmonmod.pixelmon.api.context;

import com.pixelmonmod.pixelmon.entities.npcs.NPC;

import net.minecraft.server.level.ServerPlayer;

public final class ContextKeys {
    public static final ContextKey<ServerPlayer> PLAYER = new ContextKey<>("player");
    public static final ContextKey<NPC> NPC = new ContextKey<>("npc");

    private ContextKeys() {
    }
}

/* Stand-in for Pixelmon's ContextKeys: the keys of what an NPC interaction knows. */
package com.pixelmonmod.pixelmon.api.context;

import com.pixelmonmod.pixelmon.api.battles.BattleTimeRemaining;
import com.pixelmonmod.pixelmon.api.battles.animation.BattleAnimationContext;
import com.pixelmonmod.pixelmon.entities.npcs.NPC;

import net.minecraft.server.level.ServerPlayer;

public final class ContextKeys {
    public static final ContextKey<ServerPlayer> PLAYER = new ContextKey<>("player");
    public static final ContextKey<NPC> NPC = new ContextKey<>("npc");
    public static final ContextKey<BattleAnimationContext> BATTLE_ANIMATION = new ContextKey<>("battle_animation");
    public static final ContextKey<Boolean> EXITABLE = new ContextKey<>("exitable");
    public static final ContextKey<Boolean> CANNOT_FORFEIT = new ContextKey<>("cannot_forfeit");
    public static final ContextKey<Boolean> BAG_CLAUSE = new ContextKey<>("bag_clause");
    public static final ContextKey<BattleTimeRemaining> BATTLE_TIME_REMAINING = new ContextKey<>("battle_time_remaining");

    private ContextKeys() {
    }
}

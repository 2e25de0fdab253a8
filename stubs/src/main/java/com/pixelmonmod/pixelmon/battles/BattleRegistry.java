/* Stand-in for Pixelmon's BattleRegistry: the battles going on and the players in or watching each. */
package com.pixelmonmod.pixelmon.battles;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.pixelmonmod.pixelmon.battles.controller.BattleController;
import com.pixelmonmod.pixelmon.battles.controller.participants.BattleParticipant;

import net.minecraft.world.entity.player.Player;

public final class BattleRegistry {
    private static final List<BattleController> BATTLES = new ArrayList<>();
    private static final Map<UUID, BattleController> SPECTATING = new HashMap<>();

    private BattleRegistry() {
    }

    public static void registerBattle(BattleController controller) {
        BATTLES.add(controller);
    }

    public static void deRegisterBattle(BattleController controller) {
        BATTLES.remove(controller);
    }

    /** The battle the player fights in, else the one they watch; null if none. */
    public static BattleController getBattle(Player player) {
        for (BattleController battle : BATTLES) {
            for (BattleParticipant participant : battle.participants()) if (participant.getEntity() == player) return battle;
        }
        return SPECTATING.get(player.getUUID());
    }

    public static void registerSpectator(Player player, BattleController controller) {
        SPECTATING.put(player.getUUID(), controller);
    }

    public static void unregisterSpectator(Player player) {
        SPECTATING.remove(player.getUUID());
    }
}

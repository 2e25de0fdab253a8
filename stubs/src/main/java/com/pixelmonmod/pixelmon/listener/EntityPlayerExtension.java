/*
 * Stand-in for Pixelmon's EntityPlayerExtension: what Pixelmon keeps on a player, by the player's
 * id: the mega items unlocked and worn, and the state of each charm (unavailable until set).
 */
package com.pixelmonmod.pixelmon.listener;

import com.pixelmonmod.pixelmon.api.storage.charms.CharmState;
import com.pixelmonmod.pixelmon.enums.EnumMegaItem;
import com.pixelmonmod.pixelmon.enums.EnumMegaItemsUnlocked;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.entity.player.Player;

public final class EntityPlayerExtension {
    public static final Map<UUID, EnumMegaItemsUnlocked> MEGA_ITEMS_UNLOCKED = new HashMap<>();
    public static final Map<UUID, EnumMegaItem> MEGA_ITEMS = new HashMap<>();
    /** Charm states by player, then by charm (shiny, exp, catching, oval, mark). */
    public static final Map<UUID, Map<String, CharmState>> CHARMS = new HashMap<>();

    private EntityPlayerExtension() {
    }

    public static EnumMegaItemsUnlocked getPlayerMegaItemsUnlocked(Player player) {
        return MEGA_ITEMS_UNLOCKED.getOrDefault(player.getUUID(), EnumMegaItemsUnlocked.None);
    }

    public static EnumMegaItem getPlayerMegaItem(Player player) {
        return MEGA_ITEMS.getOrDefault(player.getUUID(), EnumMegaItem.None);
    }

    private static CharmState charm(Player player, String charm) {
        return CHARMS.getOrDefault(player.getUUID(), Map.of()).getOrDefault(charm, CharmState.UNAVAILABLE);
    }

    public static CharmState getPlayerShinyCharm(Player player) {
        return charm(player, "shiny");
    }

    public static CharmState getPlayerExpCharm(Player player) {
        return charm(player, "exp");
    }

    public static CharmState getPlayerCatchingCharm(Player player) {
        return charm(player, "catching");
    }

    public static CharmState getPlayerOvalCharm(Player player) {
        return charm(player, "oval");
    }

    public static CharmState getPlayerMarkCharm(Player player) {
        return charm(player, "mark");
    }
}

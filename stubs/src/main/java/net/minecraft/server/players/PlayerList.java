/* Stand-in for Minecraft's PlayerList: the players online on the server. */
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.protocol.game.ClientboundSetCarriedItemPacket;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    public final List<ServerPlayer> players = new ArrayList<>();

    /** The online player with this id, or null. */
    public ServerPlayer getPlayer(UUID id) {
        return players.stream().filter(player -> player.getUUID().equals(id)).findFirst().orElse(null);
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    /** The player's effects go to its client again (a new level's player has none). */
    public void sendActivePlayerEffects(ServerPlayer player) {
        player.getActiveEffects().forEach(effect -> player.sendEffect(effect, true));
    }

    /** The player's inventory goes to its client again, with the selected hotbar slot. */
    public void sendAllPlayerInfo(ServerPlayer player) {
        player.inventoryMenu.sendAllDataToRemote();
        player.connection.send(new ClientboundSetCarriedItemPacket(player.getInventory().selected));
    }
}

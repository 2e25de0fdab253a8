/*
 * The example host's integrated server (stands in for Minecraft's server): one level, one player,
 * and the commands the game server would answer, which the example module registers.
 */
package host;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiConsumer;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class Server extends MinecraftServer {
    /** The level Dev stands in (the overworld until {@link #travel} sends Dev elsewhere). */
    public ServerLevel level = new ServerLevel(Level.OVERWORLD);
    /** The server's levels by dimension, made as Dev first goes there. */
    public final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>(Map.of(Level.OVERWORLD, level));
    public final ServerPlayer player;
    /** Command name to what the game server does with the player and the whole command line. */
    public final Map<String, BiConsumer<ServerPlayer, String>> commands = new HashMap<>();

    public Server(UUID id, String name) {
        level.server = this;
        player = new ServerPlayer(level, id, name);
        player.server = this;
        new ServerGamePacketListenerImpl(this, player);
        getPlayerList().players.add(player);
    }

    public void performCommand(ServerPlayer from, String command) {
        Host.log("[server] " + from.getScoreboardName() + " ran /" + command);
        BiConsumer<ServerPlayer, String> handler = commands.get(command.split(" ", 2)[0]);
        if (handler != null) {
            handler.accept(from, command);
        }
    }

    public void chat(ServerPlayer from, String message) {
        Host.log("[server] <" + from.getScoreboardName() + "> " + message);
    }

    public void tick() {
        // The connections' tick: a player whose connection closed leaves the server, as the game handles a lost connection.
        for (ServerPlayer gone : List.copyOf(getPlayerList().players)) {
            if (gone.connection.connection != null && !gone.connection.connection.isConnected()) leave(gone);
        }
        tickServer();
        levels.values().forEach(ServerLevel::tick);
        // Each player's connection runs the player's own tick.
        getPlayerList().players.forEach(ServerPlayer::doTick);
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }

    /**
     * A player joins (the game's PlayerList.placeNewPlayer): listed on the server and placed in his level, whose chunk map
     * tracks him from then on, and his inventory menu sends its contents; one who left comes back.
     */
    public void placeNewPlayer(ServerPlayer player) {
        if (!getPlayerList().players.contains(player)) getPlayerList().players.add(player);
        player.unsetRemoved();
        if (!player.serverLevel().players().contains(player)) player.serverLevel().addFreshEntity(player);
        player.serverLevel().getChunkSource().chunkMap.addEntity(player);
        player.initMenu(player.inventoryMenu);
    }

    /**
     * The player leaves the server (the game's PlayerList.remove): he logs out (PlayerLoggedOutEvent), his open menu closes
     * (back to his inventory menu) and he leaves the list and his level.
     */
    public void leave(ServerPlayer player) {
        Host.log("[server] " + player.getScoreboardName() + " left the game");
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        player.doCloseContainer();
        getPlayerList().players.remove(player);
        player.remove(Entity.RemovalReason.UNLOADED_WITH_PLAYER);
    }

    /**
     * Dev goes to the level of that dimension (made on the first visit, run by this server) and stands in it,
     * listed among its players; the level Dev left keeps its entities.
     */
    public ServerLevel travel(ResourceKey<Level> dimension) {
        level = levels.computeIfAbsent(dimension, key -> new ServerLevel(key));
        level.server = this;
        player.setLevel(level);
        if (!level.players().contains(player)) {
            level.addFreshEntity(player);
        }
        return level;
    }
}

/*
 * The example host's integrated server (stands in for Minecraft's server): one level, one player,
 * and the commands the game server would answer, which the example module registers.
 */
package host;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiConsumer;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.level.Level;

public class Server extends MinecraftServer {
    public final ServerLevel level = new ServerLevel(Level.OVERWORLD);
    public final ServerPlayer player;
    /** Command name to what the game server does with the player and the whole command line. */
    public final Map<String, BiConsumer<ServerPlayer, String>> commands = new HashMap<>();

    public Server(UUID id, String name) {
        player = new ServerPlayer(level, id, name);
        player.server = this;
        new ServerGamePacketListenerImpl(this, player);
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
        tickServer();
        level.tick();
    }
}

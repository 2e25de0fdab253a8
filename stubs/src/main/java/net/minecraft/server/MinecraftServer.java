/* Stand-in for Minecraft's MinecraftServer: the server's tick counter, its list of online players and its task queue, run each tick. */
package net.minecraft.server;

import net.minecraft.core.RegistryAccess;
import net.minecraft.server.players.PlayerList;
import net.minecraft.util.thread.BlockableEventLoop;

public class MinecraftServer extends BlockableEventLoop<Runnable> {
    private final PlayerList playerList = new PlayerList();
    private final RegistryAccess registryAccess = new RegistryAccess();
    private int tickCount;

    public int getTickCount() {
        return tickCount;
    }

    public void tickServer() {
        tickCount++;
        runAllTasks();
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    /** The server's registries. */
    public RegistryAccess registryAccess() {
        return registryAccess;
    }
}

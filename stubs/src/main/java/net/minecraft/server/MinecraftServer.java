/* Stand-in for Minecraft's MinecraftServer: the server's tick counter and its list of online players. */
package net.minecraft.server;

import net.minecraft.server.players.PlayerList;

public class MinecraftServer {
    private final PlayerList playerList = new PlayerList();
    private int tickCount;

    public int getTickCount() {
        return tickCount;
    }

    public void tickServer() {
        tickCount++;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }
}

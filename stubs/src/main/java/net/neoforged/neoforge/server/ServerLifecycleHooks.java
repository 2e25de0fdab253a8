/* Stand-in for NeoForge's ServerLifecycleHooks: the running server, set by the host when it starts one and cleared when it stops. */
package net.neoforged.neoforge.server;

import net.minecraft.server.MinecraftServer;

public final class ServerLifecycleHooks {
    private static MinecraftServer currentServer;

    private ServerLifecycleHooks() {
    }

    /** The running server, or null outside a world. */
    public static MinecraftServer getCurrentServer() {
        return currentServer;
    }

    /** Called by the host with the server it starts, or null once it has stopped. */
    public static void setCurrentServer(MinecraftServer server) {
        currentServer = server;
    }
}

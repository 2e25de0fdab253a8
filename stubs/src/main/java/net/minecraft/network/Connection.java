/* Stand-in for Minecraft's Connection: the channel between the client and the integrated server, open until disconnected. */
package net.minecraft.network;

import host.Host;
import net.minecraft.network.chat.Component;

public class Connection {
    private volatile boolean connected = true;

    public boolean isConnected() {
        return connected;
    }

    public void disconnect(Component reason) {
        connected = false;
        Host.log("[host] disconnected: " + reason.getString());
    }
}

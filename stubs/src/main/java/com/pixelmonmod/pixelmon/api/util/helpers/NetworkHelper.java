/* Stand-in for Pixelmon's NetworkHelper: no Pixelmon server runs in the host, so packets to it are only logged. */
package com.pixelmonmod.pixelmon.api.util.helpers;

import com.pixelmonmod.pixelmon.comm.data.PixelmonPacket;

import host.Host;

public final class NetworkHelper {
    private NetworkHelper() {
    }

    public static void sendToServer(PixelmonPacket packet) {
        Host.log("[net] C->S pixelmon " + packet.getClass().getSimpleName());
    }
}

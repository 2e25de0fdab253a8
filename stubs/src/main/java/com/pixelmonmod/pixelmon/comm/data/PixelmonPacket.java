/* Stand-in for Pixelmon's PixelmonPacket: a packet of Pixelmon's own channel. */
package com.pixelmonmod.pixelmon.comm.data;

public abstract class PixelmonPacket {
    /** What Pixelmon's client does with the packet on arrival; the host plays a client handler only where one is written. */
    public void handleClient() {
    }
}

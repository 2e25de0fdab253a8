/* Stand-in for Pixelmon's PixelmonPacket: a packet of Pixelmon's own channel. */
package com.pixelmonmod.pixelmon.comm.data;

public abstract class PixelmonPacket {
}

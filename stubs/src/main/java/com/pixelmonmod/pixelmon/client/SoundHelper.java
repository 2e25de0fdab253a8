/* Stand-in for Pixelmon's SoundHelper: plays a sound on the client. */
package com.pixelmonmod.pixelmon.client;

public final class SoundHelper {
}

/* Stand-in for Pixelmon's SoundHelper: plays a sound on the client (the host has no audio: it logs it). */
package com.pixelmonmod.pixelmon.client;

import host.Host;
import net.minecraft.sounds.SoundEvent;

public final class SoundHelper {
    private SoundHelper() {
    }

    public static void playSound(SoundEvent sound) {
        Host.log("[sound] " + sound);
    }
}

/* Stand-in for Minecraft's SoundManager: logs each sound played, nothing is heard. */
package net.minecraft.client.sounds;

import host.Host;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;

public class SoundManager {
    public void play(SimpleSoundInstance sound) {
        Host.log("[sound] " + sound.sound().location() + " pitch " + sound.pitch() + " volume " + sound.volume());
    }
}

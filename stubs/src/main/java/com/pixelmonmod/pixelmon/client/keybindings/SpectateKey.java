/* Stand-in for Pixelmon's SpectateKey: the key (Y) to watch a nearby player's battle; polled each client tick, a press asks Pixelmon's server, logged. */
package com.pixelmonmod.pixelmon.client.keybindings;

import com.mojang.blaze3d.platform.InputConstants;

import host.Host;
import net.minecraft.client.KeyMapping;

public class SpectateKey extends KeyMapping {
    public SpectateKey() {
        super("key.spectateBattle", InputConstants.Type.KEYSYM, 'Y', "key.categories.pixelmon");
    }

    public void handleKeyPress() {
        if (consumeClick()) spectate();
    }

    public static void spectate() {
        Host.log("[net] C->S pixelmon RequestSpectate");
    }
}

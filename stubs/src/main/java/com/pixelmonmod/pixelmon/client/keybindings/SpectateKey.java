/* Stand-in for Pixelmon's SpectateKey: the key to watch the battle of the player looked at. */
package com.pixelmonmod.pixelmon.client.keybindings;

import net.minecraft.client.KeyMapping;

public class SpectateKey extends KeyMapping {
}

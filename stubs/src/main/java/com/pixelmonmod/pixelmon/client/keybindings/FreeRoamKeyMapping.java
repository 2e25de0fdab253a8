/* Stand-in for Pixelmon's FreeRoamKeyMapping: the key that toggles moving freely during a battle. */
package com.pixelmonmod.pixelmon.client.keybindings;

import net.minecraft.client.KeyMapping;

public class FreeRoamKeyMapping extends KeyMapping {
}

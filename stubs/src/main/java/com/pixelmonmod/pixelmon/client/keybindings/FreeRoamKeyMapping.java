/* Stand-in for Pixelmon's FreeRoamKeyMapping: the key that toggles moving freely during a battle; a press asks Pixelmon's server, logged. */
package com.pixelmonmod.pixelmon.client.keybindings;

import com.mojang.blaze3d.platform.InputConstants;

import host.Host;
import net.minecraft.client.KeyMapping;

public class FreeRoamKeyMapping extends KeyMapping {
    public FreeRoamKeyMapping() {
        super("key.toggleFreeToMoveInBattle", InputConstants.Type.KEYSYM, 'Z', "key.categories.pixelmon");
    }

    /** Pixelmon names the key in its request by the key's display name. */
    public void handleKeyPress() {
        if (consumeClick()) {
            Host.log("[net] C->S pixelmon RequestToggleFreeMoveInBattle " + getKey().getDisplayName().getString());
        }
    }
}

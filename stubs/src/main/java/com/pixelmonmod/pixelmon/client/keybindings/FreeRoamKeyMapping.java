/* Stand-in for Pixelmon's FreeRoamKeyMapping: the key that toggles moving freely during a battle; a press in a battle asks Pixelmon's server, logged. */
package com.pixelmonmod.pixelmon.client.keybindings;

import com.mojang.blaze3d.platform.InputConstants;

import com.pixelmonmod.pixelmon.client.ClientProxy;

import host.Host;
import net.minecraft.client.KeyMapping;

public class FreeRoamKeyMapping extends KeyMapping {
    public FreeRoamKeyMapping() {
        super("key.toggleFreeToMoveInBattle", InputConstants.Type.KEYSYM, 'Z', "key.categories.pixelmon");
    }

    /** Pixelmon names the key in its request by the key's display name; out of a battle the press asks nothing. */
    public void handleKeyPress() {
        if (consumeClick() && !ClientProxy.battleManager.battleEnded) {
            Host.log("[net] C->S pixelmon RequestToggleFreeMoveInBattle " + getKey().getDisplayName().getString());
        }
    }
}

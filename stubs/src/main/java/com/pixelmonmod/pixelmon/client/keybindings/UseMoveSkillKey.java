/* Stand-in for Pixelmon's UseMoveSkillKey: the key to use the move skill; a press is sent to Pixelmon's server, logged. */
package com.pixelmonmod.pixelmon.client.keybindings;

import com.mojang.blaze3d.platform.InputConstants;

import host.Host;
import net.minecraft.client.KeyMapping;

public class UseMoveSkillKey extends KeyMapping {
    public UseMoveSkillKey() {
        super("key.usemoveskill", InputConstants.Type.KEYSYM, 'V', "key.categories.pixelmon");
    }

    public void handleKeyPress() {
        if (consumeClick()) {
            Host.log("[net] C->S pixelmon UseMoveSkill");
        }
    }
}

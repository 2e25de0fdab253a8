/* Stand-in for Pixelmon's ChooseMoveSkillKey: the key to choose the move skill; a press is sent to Pixelmon's server, logged. */
package com.pixelmonmod.pixelmon.client.keybindings;

import com.mojang.blaze3d.platform.InputConstants;

import host.Host;
import net.minecraft.client.KeyMapping;

public class ChooseMoveSkillKey extends KeyMapping {
    public ChooseMoveSkillKey() {
        super("key.choosemoveskill", InputConstants.Type.KEYSYM, 'C', "key.categories.pixelmon");
    }

    public void handleKeyPress() {
        if (consumeClick()) {
            Host.log("[net] C->S pixelmon ChooseMoveSkill");
        }
    }
}

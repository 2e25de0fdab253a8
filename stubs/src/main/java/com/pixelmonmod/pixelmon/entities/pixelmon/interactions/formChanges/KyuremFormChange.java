/* Stand-in for Pixelmon's KyuremFormChange: the form change tells the player about it. */
package com.pixelmonmod.pixelmon.entities.pixelmon.interactions.formChanges;

import com.pixelmonmod.pixelmon.comm.ChatHandler;
import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity;

import net.minecraft.world.entity.player.Player;

public class KyuremFormChange {
    public void execute(Player player, PixelmonEntity pixelmon) {
        ChatHandler.sendChat(player, "pixelmon.abilities.changeform", pixelmon.getDisplayName());
    }
}

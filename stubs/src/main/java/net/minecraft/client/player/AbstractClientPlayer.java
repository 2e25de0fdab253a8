/* Stand-in for Minecraft's AbstractClientPlayer: a player as a client sees it. */
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.world.entity.player.Player;

public abstract class AbstractClientPlayer extends Player {
    public AbstractClientPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile.getId(), profile.getName());
    }

    /** The skin the skin manager loaded for the player's profile. */
    public PlayerSkin getSkin() {
        return Minecraft.getInstance().getSkinManager().getOrLoad(getGameProfile()).join();
    }
}

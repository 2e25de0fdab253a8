/* Stand-in for Minecraft's PlayerInfo: one entry of the Tab list, with the skin the skin manager loads and the latency the server reports (none here). */
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.PlayerSkin;

public class PlayerInfo {
    private final GameProfile profile;
    private int latency;

    public PlayerInfo(GameProfile profile) {
        this.profile = profile;
    }

    public GameProfile getProfile() {
        return profile;
    }

    public PlayerSkin getSkin() {
        return Minecraft.getInstance().getSkinManager().getOrLoad(profile).join();
    }

    public int getLatency() {
        return latency;
    }
}

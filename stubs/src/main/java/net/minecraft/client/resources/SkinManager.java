/*
 * Stand-in for Minecraft's SkinManager: there is no skin server, so each profile's load is done at once, with the default
 * skin, which has no cape until the host gives the profile one.
 */
package net.minecraft.client.resources;

import com.mojang.authlib.GameProfile;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.minecraft.resources.ResourceLocation;

public class SkinManager {
    private final Map<UUID, CompletableFuture<PlayerSkin>> skins = new HashMap<>();

    public CompletableFuture<PlayerSkin> getOrLoad(GameProfile profile) {
        return skins.computeIfAbsent(profile.getId(), id -> CompletableFuture.completedFuture(
                new PlayerSkin(ResourceLocation.fromNamespaceAndPath("minecraft", "textures/entity/player/wide/steve.png"), null)));
    }

    /** The host's stand-in for a profile's cape on the skin server: the profile's skin from now on carries the cape texture. */
    public void giveCape(GameProfile profile, ResourceLocation cape) {
        skins.put(profile.getId(), CompletableFuture.completedFuture(new PlayerSkin(getOrLoad(profile).join().texture(), cape)));
    }
}

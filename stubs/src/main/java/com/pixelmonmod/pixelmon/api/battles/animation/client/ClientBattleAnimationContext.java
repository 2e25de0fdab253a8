/* Stand-in for Pixelmon's ClientBattleAnimationContext: what a step playing on the client knows of its user and target. */
package com.pixelmonmod.pixelmon.api.battles.animation.client;

import java.util.Optional;
import java.util.UUID;

import com.pixelmonmod.pixelmon.api.battles.animation.BattleAnimationSubject;
import com.pixelmonmod.pixelmon.client.gui.battles.PixelmonClientData;
import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;

public class ClientBattleAnimationContext {
    private final Optional<UUID> user;
    private final Optional<UUID> target;
    private final Optional<PixelmonClientData> userData;
    private final Optional<PixelmonClientData> targetData;

    public ClientBattleAnimationContext(Optional<UUID> user, Optional<UUID> target,
            Optional<PixelmonClientData> userData, Optional<PixelmonClientData> targetData) {
        this.user = user;
        this.target = target;
        this.userData = userData;
        this.targetData = targetData;
    }

    public Minecraft minecraft() {
        return Minecraft.getInstance();
    }

    /** The subject's Pokémon entity in the client's level, or null when it is not loaded. */
    public Entity entity(BattleAnimationSubject subject) {
        Optional<UUID> uuid = subject == BattleAnimationSubject.USER ? user : target;
        if (uuid.isEmpty() || minecraft().level == null) return null;
        for (Entity entity : minecraft().level.entitiesForRendering()) {
            if (entity instanceof PixelmonEntity pixelmon && pixelmon.getPokemon() != null
                    && uuid.get().equals(pixelmon.getPokemon().getUUID())) return entity;
        }
        return null;
    }

    /** The subject's data as the battle shows it; the stand-in battle shows only what the packet carried. */
    public PixelmonClientData pokemonData(BattleAnimationSubject subject) {
        return null;
    }

    /** The subject's data as the packet carried it. */
    public PixelmonClientData pendingPokemonData(BattleAnimationSubject subject) {
        return (subject == BattleAnimationSubject.USER ? userData : targetData).orElse(null);
    }
}

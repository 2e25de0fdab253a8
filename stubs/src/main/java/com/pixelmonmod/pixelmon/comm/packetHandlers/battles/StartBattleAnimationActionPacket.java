/* Stand-in for Pixelmon's StartBattleAnimationActionPacket: starts a battle-animation step on a client, for the battle's user and target. */
package com.pixelmonmod.pixelmon.comm.packetHandlers.battles;

import java.util.Optional;
import java.util.UUID;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.MapCodec;
import com.pixelmonmod.pixelmon.api.battles.animation.action.BattleAnimationAction;
import com.pixelmonmod.pixelmon.api.battles.animation.action.BattleAnimationActionType;
import com.pixelmonmod.pixelmon.client.ClientProxy;
import com.pixelmonmod.pixelmon.client.gui.battles.ClientBattleManager;
import com.pixelmonmod.pixelmon.client.gui.battles.PixelmonClientData;
import com.pixelmonmod.pixelmon.comm.data.PixelmonPacket;

import host.Host;
import net.minecraft.core.Registry;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public class StartBattleAnimationActionPacket extends PixelmonPacket {
    private int battleIndex;
    private UUID animationId;
    private Optional<UUID> animationGroupId = Optional.empty();
    private String channel = "";
    private BattleAnimationAction action;
    private Optional<UUID> userPokemon = Optional.empty();
    private Optional<UUID> targetPokemon = Optional.empty();
    private Optional<PixelmonClientData> userPokemonData = Optional.empty();
    private Optional<PixelmonClientData> targetPokemonData = Optional.empty();

    public StartBattleAnimationActionPacket() {
    }

    public StartBattleAnimationActionPacket(int battleIndex, UUID animationId, Optional<UUID> animationGroupId, String channel,
            BattleAnimationAction action, Optional<UUID> userPokemon, Optional<UUID> targetPokemon,
            Optional<PixelmonClientData> userPokemonData, Optional<PixelmonClientData> targetPokemonData) {
        this.battleIndex = battleIndex;
        this.animationId = animationId;
        this.animationGroupId = animationGroupId;
        this.channel = channel;
        this.action = action;
        this.userPokemon = userPokemon;
        this.targetPokemon = targetPokemon;
        this.userPokemonData = userPokemonData;
        this.targetPokemonData = targetPokemonData;
    }

    /**
     * Writes the ids, channel and Pokémon, then the action as its registered type's id and its codec's fields (JSON);
     * an action whose type is not in the registry does not cross, and a decoded packet has none.
     */
    @SuppressWarnings("unchecked")
    public void encode(FriendlyByteBuf buffer) {
        buffer.writeVarInt(battleIndex);
        buffer.writeUUID(animationId);
        writeUuid(buffer, animationGroupId);
        buffer.writeUtf(channel);
        writeUuid(buffer, userPokemon);
        writeUuid(buffer, targetPokemon);
        writeData(buffer, userPokemonData);
        writeData(buffer, targetPokemonData);
        ResourceLocation type = action == null ? null : actionTypes().getKey(action.type());
        buffer.writeBoolean(type != null);
        if (type != null) {
            JsonObject fields = new JsonObject();
            ((MapCodec<BattleAnimationAction>) action.codec()).encode(action, fields);
            buffer.writeUtf(type.toString());
            buffer.writeUtf(fields.toString());
        }
    }

    public void decode(FriendlyByteBuf buffer) {
        battleIndex = buffer.readVarInt();
        animationId = buffer.readUUID();
        animationGroupId = readUuid(buffer);
        channel = buffer.readUtf();
        userPokemon = readUuid(buffer);
        targetPokemon = readUuid(buffer);
        userPokemonData = readData(buffer);
        targetPokemonData = readData(buffer);
        if (buffer.readBoolean()) {
            BattleAnimationActionType<?> type = actionTypes().get(ResourceLocation.parse(buffer.readUtf()));
            action = type.codec().decode(JsonParser.parseString(buffer.readUtf()).getAsJsonObject());
        }
    }

    /** The client plays the step when it is in that battle. */
    @Override
    public void handleClient() {
        ClientBattleManager manager = ClientProxy.battleManager;
        if (manager.canStartBattleAnimation(battleIndex)) {
            manager.animations.actions().start(animationId, animationGroupId, channel, action, userPokemon, targetPokemon,
                    userPokemonData, targetPokemonData);
        }
    }

    /** Pixelmon's registry of animation-action types, which the host filled at the boot. */
    @SuppressWarnings("unchecked")
    private static Registry<BattleAnimationActionType<?>> actionTypes() {
        return (Registry<BattleAnimationActionType<?>>) Host.get().registries.get(
                ResourceLocation.fromNamespaceAndPath("pixelmon", "battle/animation/action"));
    }

    private static void writeUuid(FriendlyByteBuf buffer, Optional<UUID> uuid) {
        buffer.writeBoolean(uuid.isPresent());
        uuid.ifPresent(buffer::writeUUID);
    }

    private static Optional<UUID> readUuid(FriendlyByteBuf buffer) {
        return buffer.readBoolean() ? Optional.of(buffer.readUUID()) : Optional.empty();
    }

    private static void writeData(FriendlyByteBuf buffer, Optional<PixelmonClientData> data) {
        buffer.writeBoolean(data.isPresent());
        data.ifPresent(value -> value.encode(buffer));
    }

    private static Optional<PixelmonClientData> readData(FriendlyByteBuf buffer) {
        return buffer.readBoolean() ? Optional.of(PixelmonClientData.decode(buffer)) : Optional.empty();
    }
}

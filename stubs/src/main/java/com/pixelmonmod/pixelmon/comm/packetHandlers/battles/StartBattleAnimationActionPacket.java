/* Stand-in for Pixelmon's StartBattleAnimationActionPacket: starts a battle-animation step on a client, for the battle's user and target. */
package com.pixelmonmod.pixelmon.comm.packetHandlers.battles;

import java.util.Optional;
import java.util.UUID;

import com.pixelmonmod.pixelmon.api.battles.animation.action.BattleAnimationAction;
import com.pixelmonmod.pixelmon.client.gui.battles.PixelmonClientData;
import com.pixelmonmod.pixelmon.comm.data.PixelmonPacket;

import net.minecraft.network.FriendlyByteBuf;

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
     * Writes the ids, channel and Pokémon. The action is written by its type's codec in Pixelmon; the stand-in codecs
     * do not write yet, so the action does not cross and a decoded packet has none.
     */
    public void encode(FriendlyByteBuf buffer) {
        buffer.writeVarInt(battleIndex);
        buffer.writeUUID(animationId);
        writeUuid(buffer, animationGroupId);
        buffer.writeUtf(channel);
        writeUuid(buffer, userPokemon);
        writeUuid(buffer, targetPokemon);
        writeData(buffer, userPokemonData);
        writeData(buffer, targetPokemonData);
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

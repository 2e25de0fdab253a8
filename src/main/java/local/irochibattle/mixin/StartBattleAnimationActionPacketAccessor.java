/*
 * Read-only accessors for the fields of Pixelmon's start battle animation action packet, which let
 * other code read a received packet's battle index, animation and group ids, channel, action, and
 * user and target Pokemon. Each method returns the field named in its @Accessor under a shorter
 * name.
 */
package local.irochibattle.mixin;

import com.pixelmonmod.pixelmon.api.battles.animation.action.BattleAnimationAction;
import com.pixelmonmod.pixelmon.client.gui.battles.PixelmonClientData;
import com.pixelmonmod.pixelmon.comm.packetHandlers.battles.StartBattleAnimationActionPacket;

import java.util.Optional;
import java.util.UUID;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = StartBattleAnimationActionPacket.class, remap = false)
public interface StartBattleAnimationActionPacketAccessor {

    /**
     * The packet's battleIndex, as a plain int.
     */
    @Accessor(value = "battleIndex", remap = false)
    int irochiBattle$battle();

    @Accessor(value = "animationId", remap = false)
    UUID irochiBattle$id();

    /**
     * Wrapped in Optional, so callers must handle the empty case.
     */
    @Accessor(value = "animationGroupId", remap = false)
    Optional<UUID> irochiBattle$group();

    @Accessor(value = "channel", remap = false)
    String irochiBattle$channel();

    @Accessor(value = "action", remap = false)
    BattleAnimationAction irochiBattle$action();

    /**
     * The user and target are identified by UUID, each of which may be empty.
     */
    @Accessor(value = "userPokemon", remap = false)
    Optional<UUID> irochiBattle$user();

    @Accessor(value = "targetPokemon", remap = false)
    Optional<UUID> irochiBattle$target();

    /**
     * The client data for the user and target is held separately from their UUIDs, and each may
     * also be empty.
     */
    @Accessor(value = "userPokemonData", remap = false)
    Optional<PixelmonClientData> irochiBattle$userData();

    @Accessor(value = "targetPokemonData", remap = false)
    Optional<PixelmonClientData> irochiBattle$targetData();
}

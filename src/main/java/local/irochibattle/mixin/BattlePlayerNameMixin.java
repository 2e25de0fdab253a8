package local.irochibattle.mixin;

import com.pixelmonmod.pixelmon.battles.controller.BattleController;
import com.pixelmonmod.pixelmon.battles.controller.MultiLaneBattleController;
import com.pixelmonmod.pixelmon.battles.controller.StandardBattleController;
import com.pixelmonmod.pixelmon.battles.controller.participants.BattleParticipant;
import com.pixelmonmod.pixelmon.battles.controller.participants.PlayerParticipant;

import java.util.List;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Resolves a player participant by either their profile name or their display name.
 */
@Mixin(value = {StandardBattleController.class, MultiLaneBattleController.class}, remap = false)
public abstract class BattlePlayerNameMixin {

    /**
     * Finds the player participant whose profile name or display name matches.
     *
     * @param playerName player name
     * @return participant, or null if none matches
     */
    public PlayerParticipant getPlayer(final String playerName) {
        for (final BattleParticipant participant : (List<BattleParticipant>)(List)((BattleController)(Object)this).participants()) {
            if (participant instanceof final PlayerParticipant player
                    && player.player != null
                    && (player.player.getGameProfile().getName().equals(playerName)
                    || player.player.getDisplayName().getString().equals(playerName))) {
                return player;
            }
        }
        return null;
    }
}

/* Stand-in for Epic Fight's TickPlayerEpicFightModeEvent: one tick of a player in Epic Fight mode; cancelling skips it. */
package local.irochibattle.epicfight.api.event.types.player;

import local.irochibattle.epicfight.api.event.CancelableEvent;
import local.irochibattle.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

public class TickPlayerEpicFightModeEvent extends CancelableEvent {
    private final PlayerPatch<?> playerPatch;

    public TickPlayerEpicFightModeEvent(PlayerPatch<?> playerPatch) {
        this.playerPatch = playerPatch;
    }

    public PlayerPatch<?> getPlayerPatch() {
        return playerPatch;
    }
}

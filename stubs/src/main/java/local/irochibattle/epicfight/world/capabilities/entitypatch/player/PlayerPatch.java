/* Stand-in for Epic Fight's PlayerPatch: a player's Epic Fight state. */
package local.irochibattle.epicfight.world.capabilities.entitypatch.player;

import host.Host;
import local.irochibattle.epicfight.api.event.EpicFightEventHooks;
import local.irochibattle.epicfight.api.event.types.player.TickPlayerEpicFightModeEvent;
import local.irochibattle.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

import net.minecraft.world.entity.player.Player;

public class PlayerPatch<T extends Player> extends LivingEntityPatch<T> {
    /** Whether the last tick in Epic Fight mode ran; a patch starts with none run. */
    private boolean modeTicked;

    public PlayerPatch(T original) {
        super(original);
    }

    /** A tick of the player in Epic Fight mode, unless a listener cancels it; the host logs when it starts or stops running. */
    public void tick() {
        boolean ran = !EpicFightEventHooks.Player.TICK_EPICFIGHT_MODE.post(new TickPlayerEpicFightModeEvent(this)).isCanceled();
        if (ran != modeTicked) {
            Host.log("[epicfight] " + original.getScoreboardName() + "'s Epic Fight mode tick " + (ran ? "runs" : "is cancelled"));
        }
        modeTicked = ran;
    }
}

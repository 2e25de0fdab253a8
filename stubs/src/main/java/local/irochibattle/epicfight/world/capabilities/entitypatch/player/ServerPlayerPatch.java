/* Stand-in for Epic Fight's ServerPlayerPatch: the server's Epic Fight state of a player. */
package local.irochibattle.epicfight.world.capabilities.entitypatch.player;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class ServerPlayerPatch extends PlayerPatch<ServerPlayer> {
    public ServerPlayerPatch(ServerPlayer original) {
        super(original);
    }

    /** Whether the player's attacks cannot hurt the target: the player itself cannot be its own target. */
    public boolean isTargetInvulnerable(Entity target) {
        return target == original;
    }
}

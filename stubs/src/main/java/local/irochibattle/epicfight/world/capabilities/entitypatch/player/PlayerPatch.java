/* Stand-in for Epic Fight's PlayerPatch: a player's Epic Fight state. */
package local.irochibattle.epicfight.world.capabilities.entitypatch.player;

import local.irochibattle.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

import net.minecraft.world.entity.player.Player;

public class PlayerPatch<T extends Player> extends LivingEntityPatch<T> {
    public PlayerPatch(T original) {
        super(original);
    }
}

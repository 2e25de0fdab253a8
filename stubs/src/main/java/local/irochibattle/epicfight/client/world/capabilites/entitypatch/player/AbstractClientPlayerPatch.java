/* Stand-in for Epic Fight's AbstractClientPlayerPatch: the client's Epic Fight state of a player it draws. */
package local.irochibattle.epicfight.client.world.capabilites.entitypatch.player;

import local.irochibattle.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

import net.minecraft.client.player.AbstractClientPlayer;

public class AbstractClientPlayerPatch<T extends AbstractClientPlayer> extends PlayerPatch<T> {
    public AbstractClientPlayerPatch(T original) {
        super(original);
    }
}

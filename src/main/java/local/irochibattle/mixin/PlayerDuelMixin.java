/*
 * Adds a synced integer duel id to every player and implements Duel.Holder over it, so other code
 * can read and set the id on the player object. Because the value lives in synced entity data,
 * changes made on the server reach the clients that track the player.
 */
package local.irochibattle.mixin;

import local.irochibattle.field.Duel;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Player.class)
public abstract class PlayerDuelMixin implements Duel.Holder {

    /**
     * Static, so the id is allocated once for the Player class rather than once per instance.
     */
    @Unique private static final EntityDataAccessor<Integer> IROCHI_BATTLE$DUEL =
            SynchedEntityData.defineId(Player.class, EntityDataSerializers.INT);

    @Inject(method = "defineSynchedData", at = @At("TAIL"))
    private void irochiBattle$defineDuel(SynchedEntityData.Builder data, CallbackInfo info) {
        // Added at TAIL, after the player's own entries, with 0 as the starting value for every
        // new player.
        data.define(IROCHI_BATTLE$DUEL, 0);
    }

    @Override
    public int irochiBattle$duel() {
        // On the client this reads the last value synced from the server.
        return ((Player) (Object) this).getEntityData().get(IROCHI_BATTLE$DUEL);
    }

    /**
     * Setting the same value again does not mark the entry dirty, so only a real change is sent to
     * clients.
     */
    @Override
    public void irochiBattle$duel(int id) {
        ((Player) (Object) this).getEntityData().set(IROCHI_BATTLE$DUEL, id);
    }
}

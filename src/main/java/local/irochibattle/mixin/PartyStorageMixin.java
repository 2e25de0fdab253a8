/*
 * Passes every Pokemon that getAndSendOutFirstAblePokemon sends out to BattleStaging.forBattle.
 */
package local.irochibattle.mixin;

import com.pixelmonmod.pixelmon.api.storage.PartyStorage;
import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity;

import local.irochibattle.battle.BattleStaging;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = PartyStorage.class, remap = false)
public abstract class PartyStorageMixin {

    @Inject(method = "getAndSendOutFirstAblePokemon", at = @At("RETURN"), remap = false)
    private void irochiBattle$sentOutForBattle(Entity owner, CallbackInfoReturnable<PixelmonEntity> info) {
        // Runs at RETURN, so it sees the method's result. There is no null check here, so a null
        // result reaches forBattle unchanged.
        BattleStaging.forBattle(info.getReturnValue());
    }
}

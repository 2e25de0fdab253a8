package local.irochibattle.mixin;

import com.pixelmonmod.pixelmon.api.battles.animation.BattleAnimationSubject;
import com.pixelmonmod.pixelmon.api.battles.animation.client.ClientBattleAnimationContext;
import com.pixelmonmod.pixelmon.client.gui.battles.PixelmonClientData;

import local.irochibattle.client.Views;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Falls back to pending Pokémon data while a view is active.
 */
@Mixin(value = ClientBattleAnimationContext.class, remap = false)
public abstract class ClientBattleAnimationContextMixin {

    @Shadow(remap = false)
    public abstract PixelmonClientData pendingPokemonData(BattleAnimationSubject subject);

    /**
     * Returns the pending data for the subject when no data was found and a view is current.
     *
     * @param subject subject
     * @param info callback info
     */
    @Inject(method = "pokemonData", at = @At("RETURN"), cancellable = true, remap = false)
    private void irochiBattle$nearby(final BattleAnimationSubject subject, final CallbackInfoReturnable<PixelmonClientData> info) {
        if (info.getReturnValue() == null && Views.current() != null) {
            info.setReturnValue(this.pendingPokemonData(subject));
        }
    }
}

/*
 * Hooks LivingEntity.handleDamageEvent at its head so PokemonTags.struck sees the entity and
 * damage source before the vanilla body runs; nothing is cancelled, so vanilla handling continues
 * afterwards.
 */
package local.irochionline.mixin;

import local.irochionline.capture.PokemonTags;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LivingEntity.class)
public abstract class LivingEntityStruckMixin {
    // 클라이언트에서 엔티티가 피격되면 PokemonTags에 알린다.
    @Inject(method = "handleDamageEvent", at = @At("HEAD"))
    private void irochiOnline$struck(DamageSource source, CallbackInfo info) {
        LivingEntity entity = (LivingEntity) (Object) this;
        // The side check limits the callback to entities that live in a client-side level.
        if (entity.level().isClientSide()) PokemonTags.struck(entity, source);
    }
}

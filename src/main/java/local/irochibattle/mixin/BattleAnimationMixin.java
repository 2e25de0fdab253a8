/*
 * Hooks BattleAnimation so that each play from handleEvent goes to MultiHit first. When MultiHit
 * declines, the play runs normally and MultiHit.played follows. Creation is reported at the head
 * of create, before the active animation is built.
 */
package local.irochibattle.mixin;

import com.pixelmonmod.pixelmon.api.battles.animation.BattleAnimation;
import com.pixelmonmod.pixelmon.api.battles.animation.BattleAnimationContext;
import com.pixelmonmod.pixelmon.api.battles.animation.runtime.ActiveBattleAnimation;
import com.pixelmonmod.pixelmon.api.context.StoredContext;
import com.pixelmonmod.pixelmon.api.npc.interaction.event.InteractionEvent;

import local.irochibattle.battle.MultiHit;
import local.irochibattle.battle.Nearby;

import net.minecraft.core.Holder;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Lets MultiHit intercept the play call in handleEvent, tells it when a play has finished, and reports newly
 * created animations to MultiHit and Nearby.
 */
@Mixin(value = BattleAnimation.class, remap = false)
public abstract class BattleAnimationMixin {

    /**
     * The redirect also receives handleEvent's own event and stored context after the play call's
     * arguments, so MultiHit sees the whole event.
     */
    @Redirect(
            method = "handleEvent",
            remap = false,
            at = @At(
                    value = "INVOKE",
                    target = "Lcom/pixelmonmod/pixelmon/api/battles/animation/BattleAnimation;play(Lcom/pixelmonmod/pixelmon/api/battles/animation/BattleAnimationContext;)V"
            )
    )
    private void irochiBattle$perHit(final BattleAnimation animation, final BattleAnimationContext context, final Holder<InteractionEvent> event, final StoredContext stored) {
        // A true return means MultiHit took over this play, so the original play is skipped and
        // played is not signalled.
        if (MultiHit.intercept(animation, context, event, stored)) {
            return;
        }

        try {
            animation.play(context);
        } finally {
            // This sits in finally so MultiHit hears that the play ended even when play throws.
            MultiHit.played();
        }
    }

    @Inject(method = "create", at = @At("HEAD"), remap = false)
    private void irochiBattle$link(final BattleAnimationContext context, final CallbackInfoReturnable<ActiveBattleAnimation> info) {
        MultiHit.created(context);
        Nearby.created(context);
    }
}

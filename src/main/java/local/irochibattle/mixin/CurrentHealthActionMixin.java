/*
 * Replaces the health animation action that play builds with one whose health comes from MultiHit,
 * which is told whether the subject is the target.
 */
package local.irochibattle.mixin;

import com.pixelmonmod.pixelmon.api.battles.animation.BattleAnimationContext;
import com.pixelmonmod.pixelmon.api.battles.animation.BattleAnimationSubject;
import com.pixelmonmod.pixelmon.api.battles.animation.action.type.pokemon.ui.PokemonUiCurrentHealthAnimationAction;
import com.pixelmonmod.pixelmon.api.battles.animation.action.type.pokemon.ui.PokemonUiHealthAnimationAction;

import local.irochibattle.battle.MultiHit;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Takes the shown health from MultiHit and caps the durations when the bar rises.
 */
@Mixin(value = PokemonUiCurrentHealthAnimationAction.class, remap = false)
public abstract class CurrentHealthActionMixin {

    /**
     * Redirects the constructor call, and play's context argument is appended after the
     * constructor's four so that MultiHit can use it.
     */
    @Redirect(
            method = "play",
            remap = false,
            at = @At(
                    value = "NEW",
                    target = "com/pixelmonmod/pixelmon/api/battles/animation/action/type/pokemon/ui/PokemonUiHealthAnimationAction"
            )
    )
    private PokemonUiHealthAnimationAction irochiBattle$perHit(final BattleAnimationSubject subject, final float health, final int duration,
            final int deathFadeDuration, final BattleAnimationContext context) {
        final var now = MultiHit.health(context, subject == BattleAnimationSubject.TARGET, health);
        final var healing = now > health;

        // When the bar rises, duration is capped at 12 and death fade at 4. For example, 20 and 10
        // become 12 and 4, while 8 and 2 stay as they are. Otherwise both pass unchanged.
        return new PokemonUiHealthAnimationAction(subject, now, healing ? Math.min(duration, 12) : duration, healing ? Math.min(deathFadeDuration, 4) : deathFadeDuration);
    }
}

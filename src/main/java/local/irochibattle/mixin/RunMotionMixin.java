/*
 * Redirects three entity calls inside the tick of Pixelmon's run battle animation playback. A
 * Pokemon that BattleStaging reports as held keeps its current motion, visibility and position;
 * any other Pokemon gets the original call with the original arguments.
 */
package local.irochibattle.mixin;

import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity;

import local.irochibattle.battle.BattleStaging;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(targets = "com.pixelmonmod.pixelmon.api.battles.animation.action.type.attack.RunBattleAnimationAction$Playback", remap = false)
public abstract class RunMotionMixin {

    /**
     * With no ordinal, every setDeltaMovement call inside tick goes through this check.
     */
    @Redirect(method = "tick", remap = false, at = @At(value = "INVOKE",
            target = "Lcom/pixelmonmod/pixelmon/entities/pixelmon/PixelmonEntity;setDeltaMovement(DDD)V"))
    private void irochiBattle$keepStill(PixelmonEntity pokemon, double x, double y, double z) {
        if (!BattleStaging.held(pokemon)) pokemon.setDeltaMovement(x, y, z);
    }

    @Redirect(method = "tick", remap = false, at = @At(value = "INVOKE",
            target = "Lcom/pixelmonmod/pixelmon/entities/pixelmon/PixelmonEntity;setInvisible(Z)V"))
    private void irochiBattle$keepVisible(PixelmonEntity pokemon, boolean invisible) {
        // The call is skipped in both directions, so a held Pokemon keeps whatever invisible flag
        // it already had rather than being forced visible.
        if (!BattleStaging.held(pokemon)) pokemon.setInvisible(invisible);
    }
    @Redirect(method = "tick", remap = false, at = @At(value = "INVOKE",
            target = "Lcom/pixelmonmod/pixelmon/entities/pixelmon/PixelmonEntity;setPos(DDD)V"))
    private void irochiBattle$keepPlace(PixelmonEntity pokemon, double x, double y, double z) {
        // Skipping setPos keeps a held Pokemon where it stands instead of moving it to the
        // animation's position.
        if (!BattleStaging.held(pokemon)) pokemon.setPos(x, y, z);
    }
}

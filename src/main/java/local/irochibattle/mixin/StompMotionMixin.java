/*
 * Keeps an entity still during the vertical stomp animation: while BattleStaging holds the entity,
 * the playback tick's velocity change is skipped and its current motion stays.
 */
package local.irochibattle.mixin;

import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity;

import local.irochibattle.battle.BattleStaging;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(targets = "com.pixelmonmod.pixelmon.api.battles.animation.action.type.attack.VerticalStompBattleAnimationAction$Playback", remap = false)
public abstract class StompMotionMixin {
	@Redirect(method = "tick", remap = false, at = @At(value = "INVOKE", target = "Lcom/pixelmonmod/pixelmon/entities/pixelmon/PixelmonEntity;setDeltaMovement(DDD)V"))
	private void irochiBattle$keepStill(PixelmonEntity entity, double x, double y, double z) {
		// An entity that is not held gets the animation's velocity unchanged.
		if (!BattleStaging.held(entity)) {
			entity.setDeltaMovement(x, y, z);
		}
	}
}

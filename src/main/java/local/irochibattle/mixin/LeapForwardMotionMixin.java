/*
 * Replaces every PixelmonEntity.move call inside the leap-forward battle animation's moveEntities.
 * Entities BattleStaging reports as held skip the move. All others move exactly as before with the
 * same mover type and displacement.
 */
package local.irochibattle.mixin;

import com.pixelmonmod.pixelmon.api.battles.animation.action.type.attack.LeapForwardBattleAnimationAction;
import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity;

import local.irochibattle.battle.BattleStaging;

import net.minecraft.world.entity.MoverType;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/** BattleStaging 이 붙잡아 둔 엔티티는 전진 도약 애니메이션에서 움직이지 않는다. */
@Mixin(value = LeapForwardBattleAnimationAction.class, remap = false)
public abstract class LeapForwardMotionMixin {

    @Redirect(method = "moveEntities", remap = false, at = @At(value = "INVOKE",
            target = "Lcom/pixelmonmod/pixelmon/entities/pixelmon/PixelmonEntity;move(Lnet/minecraft/world/entity/MoverType;Lnet/minecraft/world/phys/Vec3;)V"))
    private void irochiBattle$keepStaged(PixelmonEntity entity, MoverType mover, Vec3 displacement) {
        // Only this call is skipped; the rest of moveEntities still runs for held entities.
        if (!BattleStaging.held(entity)) entity.move(mover, displacement);
    }
}

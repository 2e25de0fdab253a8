/*
 * Alters the leash check's answer only inside Entity.interact, turning it false for field bodies
 * so that branch is never taken.
 */
package local.irochibattle.mixin;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.sugar.Local;

import local.irochibattle.field.Field;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/** Entity.interact 에서 필드 본체에는 끈을 달 수 없게 한다.
 *  서버 플레이어에게는 인벤토리 내용을 다시 보내 클라이언트와 맞춘다. */
@Mixin(Entity.class)
public abstract class FieldBodyLeashMixin {

    @ModifyExpressionValue(method = "interact", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/Leashable;canHaveALeashAttachedToIt()Z"))
    private boolean irochiBattle$noLeash(boolean leashable, @Local(argsOnly = true) Player player) {
        // Field.body is only asked when leashing would otherwise be allowed; any false answer is
        // returned unchanged.
        if (leashable && Field.body((Entity)(Object)this)) {
            // Resends the whole inventory menu to that player so the client's copy of the
            // inventory matches the server after the leash is refused.
            if (player instanceof ServerPlayer sp) {
                sp.inventoryMenu.sendAllDataToRemote();
            }
            return false;
        }
        return leashable;
    }
}

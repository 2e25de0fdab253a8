/*
 * Sends the server's interaction reach check through Field.reachBox.
 */
package local.irochibattle.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import local.irochibattle.field.Field;

import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/** 서버가 플레이어의 공격·상호작용이 닿는지 볼 때, 필드 적은 넓힌 상자로 잰다. */
@Mixin(ServerGamePacketListenerImpl.class)
public abstract class FieldReachMixin {

    /**
     * Only getBoundingBox calls inside handleInteract are wrapped, and other reads of the box stay
     * vanilla. The vanilla box is computed first and handed to Field.reachBox, which returns the
     * box that is actually used.
     */
    @WrapOperation(method = "handleInteract", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/Entity;getBoundingBox()Lnet/minecraft/world/phys/AABB;"))
    private AABB irochibattle$reachBox(Entity target, Operation<AABB> original) {
        return Field.reachBox(target, original.call(target));
    }
}

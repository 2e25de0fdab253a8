/*
 * Changes the local player's movement and sprinting on the client while an item is in use, and
 * blocks starting a sprint once TowerView.tired reports 3 or more. The first isUsingItem check in
 * aiStep is wrapped so that it scales the input impulses by the held item's UseEffects and then
 * reports false, which keeps the code guarded by that check from running. The other two wrapped
 * checks, in canStartSprinting and the second check in aiStep, report "using" only while the item
 * in use does not allow sprinting.
 */
package local.irochibattle.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import local.irochibattle.client.TowerView;
import local.irochibattle.spear.UseEffects;

import net.minecraft.client.player.Input;
import net.minecraft.client.player.LocalPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LocalPlayer.class)
public abstract class LocalPlayerSprintMixin {

    @Shadow public Input input;
    @Shadow protected int sprintTriggerTime;

    @Inject(method = "hasEnoughFoodToStartSprinting", at = @At("HEAD"), cancellable = true)
    private void irochiBattle$tired(CallbackInfoReturnable<Boolean> returnable) {
        // Setting a return value at HEAD skips the food check entirely, so a tired level of 3 or
        // more always refuses the sprint; below 3 the normal food rule decides.
        if (TowerView.tired((LocalPlayer) (Object) this) >= 3) returnable.setReturnValue(false);
    }

    @WrapOperation(method = "aiStep", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/player/LocalPlayer;isUsingItem()Z",
            ordinal = 0))
    private boolean irochiBattle$useSlowdown(LocalPlayer player, Operation<Boolean> using) {
        // When no item is in use, false is what the original check would have returned, so nothing
        // changes.
        if (!using.call(player)) return false;
        // Passengers get no impulse scaling, but the method still returns false for them below.
        if (!player.isPassenger()) {
            UseEffects fx = UseEffects.of(player.getUseItem());
            // Both axes use the same factor; for example, a multiplier of 0.5 turns a full strafe
            // impulse of 1.0 into 0.5.
            input.leftImpulse *= fx.useSpeedMultiplier();
            input.forwardImpulse *= fx.useSpeedMultiplier();
            // The sprint trigger timer is zeroed only for items that forbid sprinting, so items
            // that allow it leave the timer as it was.
            if (!fx.canSprintWhileUsing()) sprintTriggerTime = 0;
        }
        // Always false while using, so the guarded original slowdown never runs on top of the
        // multiplier applied above.
        return false;
    }

    @WrapOperation(method = "canStartSprinting", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/player/LocalPlayer;isUsingItem()Z"))
    private boolean irochiBattle$sprintWhileUsing(LocalPlayer player, Operation<Boolean> using) {
        return slowDueToUsingItem(player, using);
    }

    @WrapOperation(method = "aiStep", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/player/LocalPlayer;isUsingItem()Z",
            ordinal = 1))
    private boolean irochiBattle$sprintKeyWhileUsing(LocalPlayer player, Operation<Boolean> using) {
        return slowDueToUsingItem(player, using);
    }

    /**
     * For example, using an item whose effects allow sprinting gives true && false, which is
     * false, so the sprint checks treat the player as not using anything.
     */
    private static boolean slowDueToUsingItem(LocalPlayer player, Operation<Boolean> using) {
        return using.call(player) && !UseEffects.of(player.getUseItem()).canSprintWhileUsing();
    }
}

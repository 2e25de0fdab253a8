/*
 * Scales a float argument of renderArmWithItem by SpearClient.swapScale for the stack being
 * rendered, before the method body reads it.
 */
package local.irochibattle.mixin;

import com.llamalad7.mixinextras.sugar.Local;

import local.irochibattle.spear.client.SpearClient;

import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(ItemInHandRenderer.class)
public abstract class SpearSwapMixin {

    /**
     * ordinal 3 with argsOnly picks the fourth float parameter. A scale of 0.5 halves it, and 1.0
     * leaves it as it was.
     */
    @ModifyVariable(method = "renderArmWithItem", at = @At("HEAD"), argsOnly = true, ordinal = 3)
    private float irochibattle$swapScale(float swap, @Local(argsOnly = true) ItemStack stack) {
        return swap * SpearClient.swapScale(stack);
    }
}

/*
 * Stand-in for NeoForge's IClientItemExtensions: how an item is held and drawn in the hand. getArmPose waits for a
 * HumanoidModel stand-in (see the helper report); the hand transform defaults to the usual one.
 */
package net.neoforged.neoforge.client.extensions.common;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;

public interface IClientItemExtensions {
    /** Moves the first-person hand for the item; false leaves the usual transform. */
    default boolean applyForgeHandTransform(PoseStack poseStack, LocalPlayer player, HumanoidArm arm,
            ItemStack itemStack, float partialTick, float equipProcess, float swingProcess) {
        return false;
    }
}

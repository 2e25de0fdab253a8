/* Stand-in for Minecraft's ItemInHandRenderer: draws the first-person arms and the items they hold. */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.RenderArmEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class ItemInHandRenderer {

    /** Nothing is rasterised: the hand's item is recorded with the sprite of the model it is drawn with, lowered by how far it is from equipped. */
    public void renderArmWithItem(AbstractClientPlayer player, float partialTick, float pitch, InteractionHand hand,
            float swingProgress, ItemStack stack, float equipProgress, PoseStack pose, MultiBufferSource buffers, int light) {
        if (stack.isEmpty()) {
            // An empty main hand shows the player's arm, unless the player is invisible; an empty off hand shows nothing.
            if (hand == InteractionHand.MAIN_HAND && !player.isInvisible()) {
                renderPlayerArm(pose, buffers, light, player, player.getMainArm());
            }
            return;
        }
        BakedModel model = Minecraft.getInstance().getItemRenderer().getModel(stack, player.level(), player, player.getId());
        RenderTarget.draw(String.format("%s hand %d %s, model %s, equip %.2f, swing %.2f", hand, stack.getCount(), stack.getItem().getDescriptionId(),
                model.getParticleIcon().contents().name(), equipProgress, swingProgress));
    }

    /**
     * An item held by an entity, seen in the third person. Nothing is rasterised: it is recorded with where the pose puts
     * it and how far it turns it (degrees).
     */
    public void renderItem(LivingEntity entity, ItemStack stack, ItemDisplayContext context, boolean leftHand, PoseStack pose,
            MultiBufferSource buffers, int light) {
        Vector3f at = pose.last().pose().getTranslation(new Vector3f());
        float w = Math.abs(pose.last().pose().getNormalizedRotation(new Quaternionf()).w);
        RenderTarget.draw(String.format(Locale.ROOT, "%s hand %s, at %.2f,%.2f,%.2f turned %.1f", context, stack.getItem().getDescriptionId(),
                at.x, at.y, at.z, Math.toDegrees(2 * Math.acos(Math.min(1, w)))));
    }

    /** The arm, after NeoForge's RenderArmEvent (a cancel draws no arm); recorded as the main hand's arm. */
    private void renderPlayerArm(PoseStack pose, MultiBufferSource buffers, int light, AbstractClientPlayer player, HumanoidArm arm) {
        if (!NeoForge.EVENT_BUS.post(new RenderArmEvent(pose, buffers, light, player, arm)).isCanceled()) {
            RenderTarget.draw("MAIN_HAND hand arm " + arm.name().toLowerCase(java.util.Locale.ROOT));
        }
    }
}

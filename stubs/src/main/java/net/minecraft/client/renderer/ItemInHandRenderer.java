/* Stand-in for Minecraft's ItemInHandRenderer: draws the first-person arms and the items they hold. */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

public class ItemInHandRenderer {

    /** Nothing is rasterised: the hand's item is recorded with the sprite of the model it is drawn with, lowered by how far it is from equipped. */
    public void renderArmWithItem(AbstractClientPlayer player, float partialTick, float pitch, InteractionHand hand,
            float swingProgress, ItemStack stack, float equipProgress, PoseStack pose, MultiBufferSource buffers, int light) {
        BakedModel model = Minecraft.getInstance().getItemRenderer().getModel(stack, player.level(), player, player.getId());
        RenderTarget.draw(String.format("%s hand %d %s, model %s, equip %.2f, swing %.2f", hand, stack.getCount(), stack.getItem().getDescriptionId(),
                model.getParticleIcon().contents().name(), equipProgress, swingProgress));
    }
}

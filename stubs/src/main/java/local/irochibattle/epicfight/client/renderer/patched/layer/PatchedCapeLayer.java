/*
 * Stand-in for Epic Fight's patched cape layer: draws a player's cape, when their skin has one, on the chest joint of the
 * patched model, for the vanilla cape layer.
 */
package local.irochibattle.epicfight.client.renderer.patched.layer;

import com.mojang.blaze3d.vertex.PoseStack;

import local.irochibattle.epicfight.api.utils.math.OpenMatrix4f;
import local.irochibattle.epicfight.client.world.capabilites.entitypatch.player.AbstractClientPlayerPatch;
import local.irochibattle.epicfight.model.armature.HumanoidArmature;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.layers.CapeLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Items;

import org.joml.Matrix4f;

public class PatchedCapeLayer
        extends PatchedLayer<AbstractClientPlayer, AbstractClientPlayerPatch<AbstractClientPlayer>, PlayerModel<AbstractClientPlayer>,
        CapeLayer> {
    /** Not while the player is invisible or wears an elytra. */
    @Override
    protected void renderLayer(AbstractClientPlayerPatch<AbstractClientPlayer> patch, AbstractClientPlayer player, CapeLayer layer,
            PoseStack pose, MultiBufferSource buffers, int light, OpenMatrix4f[] poses, float partialTick, float yRot, float xRot,
            float ageInTicks) {
        ResourceLocation cape = player.getSkin().capeTexture();
        if (layer == null || player.isInvisible() || cape == null || player.getItemBySlot(EquipmentSlot.CHEST).is(Items.ELYTRA)
                || !(patch.getArmature() instanceof HumanoidArmature armature)) return;
        pose.pushPose();
        pose.mulPose(OpenMatrix4f.exportToMojangMatrix(poses[armature.chest.getId()], new Matrix4f()));
        layer.getParentModel().body.render(pose, buffers.getBuffer(RenderType.entitySolid(cape)), light, OverlayTexture.NO_OVERLAY);
        pose.popPose();
    }
}

/* Stand-in for Minecraft's PlayerRenderer: draws a player in their skin, slim or wide, with their armour, held items and cape, after NeoForge's RenderPlayerEvent. */
package net.minecraft.client.renderer.entity.player;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.CapeLayer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;
import net.neoforged.neoforge.common.NeoForge;

public class PlayerRenderer extends LivingEntityRenderer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    public PlayerRenderer(EntityRendererProvider.Context context, boolean slim) {
        super(context, new PlayerModel<>(slim), 0.5F);
        addLayer(new HumanoidArmorLayer<>(this, new PlayerModel<>(slim), new PlayerModel<>(slim)));
        addLayer(new ItemInHandLayer<>(this, context.getItemInHandRenderer()));
        addLayer(new CapeLayer(this));
    }

    /** A crouching player is drawn an eighth of a block lower. */
    @Override
    public Vec3 getRenderOffset(AbstractClientPlayer player, float partialTick) {
        return player.getPose() == Pose.CROUCHING ? new Vec3(0, -0.125, 0) : Vec3.ZERO;
    }

    /** Listeners may cancel the drawing, to draw the player their own way. */
    @Override
    public void render(AbstractClientPlayer player, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        if (NeoForge.EVENT_BUS.post(new RenderPlayerEvent.Pre(player, this, partialTick, pose, buffers, light)).isCanceled()) {
            return;
        }
        super.render(player, yaw, partialTick, pose, buffers, light);
    }

    /** Other players show their names; the camera's own player does not. */
    @Override
    protected boolean shouldShowName(AbstractClientPlayer player) {
        return player != Minecraft.getInstance().getCameraEntity() && !player.isInvisible();
    }

    @Override
    public ResourceLocation getTextureLocation(AbstractClientPlayer player) {
        return Minecraft.getInstance().getSkinManager().getOrLoad(player.getGameProfile()).join().texture();
    }
}

/* Stand-in for Minecraft's InventoryScreen: the player's inventory menu, and the entity drawn in a screen. */
package net.minecraft.client.gui.screens.inventory;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.InventoryMenu;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class InventoryScreen extends EffectRenderingInventoryScreen<InventoryMenu> {
    public InventoryScreen(Player player) {
        super(player.inventoryMenu, player.getInventory(), Component.translatable("container.crafting"));
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
    }

    /** The entity at x, y of the screen, scaled, moved and turned by the pose; drawn at full light. */
    public static void renderEntityInInventory(GuiGraphics graphics, float x, float y, float scale, Vector3f translate,
            Quaternionf pose, Quaternionf cameraOrientation, LivingEntity entity) {
        PoseStack stack = graphics.pose();
        stack.pushPose();
        stack.translate(x, y, 50.0);
        stack.scale(scale, scale, -scale);
        stack.translate(translate.x, translate.y, translate.z);
        stack.last().pose().rotate(pose);
        Minecraft.getInstance().getEntityRenderDispatcher().render(entity, 0, 0, 0, 0, 1, stack, graphics.bufferSource(), 15728880);
        graphics.flush();
        stack.popPose();
    }
}

/* Stand-in for Pixelmon's ScreenHelper: draws an entity in a GUI, through the entity render dispatcher. */
package com.pixelmonmod.pixelmon.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.world.entity.LivingEntity;

public final class ScreenHelper {
    private ScreenHelper() {
    }

    public static void drawEntity(GuiGraphics graphics, LivingEntity entity, float x, float y, float scale, float yaw, float pitch) {
        graphics.pose().pushPose();
        graphics.pose().translate(x, y, 0);
        graphics.pose().scale(scale, scale, scale);
        Minecraft.getInstance().getEntityRenderDispatcher().render(entity, 0, 0, 0, yaw, 1, graphics.pose(), graphics.bufferSource(),
                LightTexture.FULL_BRIGHT);
        graphics.pose().popPose();
    }
}

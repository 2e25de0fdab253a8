/*
 * Stand-in for Minecraft's Gui: the HUD. render draws the layers in order, posting NeoForge's
 * layer events around each (a cancelled Pre skips the layer); titles and the action-bar line count
 * down each tick.
 */
package net.minecraft.client.gui;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.BossHealthOverlay;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.common.NeoForge;

public class Gui {
    private final Minecraft minecraft;
    private final BossHealthOverlay bossOverlay = new BossHealthOverlay();
    private Component title;
    private Component subtitle;
    private int titleTime;
    private int titleFadeInTime = 10;
    private int titleStayTime = 70;
    private int titleFadeOutTime = 20;
    private Component overlayMessageString;
    private int overlayMessageTime;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public BossHealthOverlay getBossOverlay() {
        return bossOverlay;
    }

    public void render(GuiGraphics graphics, DeltaTracker tracker) {
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Pre(graphics, tracker));
        for (ResourceLocation layer : VanillaGuiLayers.ORDER) {
            if (NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Pre(graphics, tracker, layer)).isCanceled()) {
                continue;
            }
            if (layer.equals(VanillaGuiLayers.TITLE)) {
                renderTitle(graphics, tracker);
            } else if (layer.equals(VanillaGuiLayers.OVERLAY_MESSAGE)) {
                renderOverlayMessage(graphics, tracker);
            } else if (layer.equals(VanillaGuiLayers.BOSS_OVERLAY)) {
                bossOverlay.render(graphics);
            }
            NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Post(graphics, tracker, layer));
        }
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(graphics, tracker));
    }

    private void renderTitle(GuiGraphics graphics, DeltaTracker tracker) {
        if (title != null && titleTime > 0) {
            centered(graphics, title, graphics.guiHeight() / 2 - 20);
            if (subtitle != null) {
                centered(graphics, subtitle, graphics.guiHeight() / 2 + 5);
            }
        }
    }

    private void renderOverlayMessage(GuiGraphics graphics, DeltaTracker tracker) {
        if (overlayMessageString != null && overlayMessageTime > 0) {
            centered(graphics, overlayMessageString, graphics.guiHeight() - 68);
        }
    }

    private void centered(GuiGraphics graphics, Component text, int y) {
        String line = text.getString();
        graphics.drawString(minecraft.font, line, (graphics.guiWidth() - minecraft.font.width(line)) / 2, y, 0xFFFFFFFF);
    }

    public void setTitle(Component title) {
        this.title = title;
        this.titleTime = titleFadeInTime + titleStayTime + titleFadeOutTime;
    }

    public void setSubtitle(Component subtitle) {
        this.subtitle = subtitle;
    }

    public void setTimes(int fadeIn, int stay, int fadeOut) {
        titleFadeInTime = fadeIn;
        titleStayTime = stay;
        titleFadeOutTime = fadeOut;
    }

    public void setOverlayMessage(Component message, boolean animate) {
        overlayMessageString = message;
        overlayMessageTime = 60;
    }

    public void tick() {
        if (titleTime > 0 && --titleTime == 0) {
            title = null;
            subtitle = null;
        }
        if (overlayMessageTime > 0) {
            overlayMessageTime--;
        }
    }
}

/*
 * Stand-in for Minecraft's Gui: the HUD. render draws the layers in order, posting NeoForge's
 * layer events around each (a cancelled Pre skips the layer); titles and the action-bar line count
 * down each tick.
 */
package net.minecraft.client.gui;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.BossHealthOverlay;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.event.CustomizeGuiOverlayEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.common.NeoForge;

public class Gui {
    private final Minecraft minecraft;
    private final BossHealthOverlay bossOverlay = new BossHealthOverlay();
    private final ChatComponent chat;
    private int tickCount;
    private Component title;
    private Component subtitle;
    private int titleTime;
    private int titleFadeInTime = 10;
    private int titleStayTime = 70;
    private int titleFadeOutTime = 20;
    private Component overlayMessageString;
    private int overlayMessageTime;

    /** The mods' layers, each drawn after the vanilla layer it names (NeoForge's RegisterGuiLayersEvent). */
    public final java.util.List<net.neoforged.neoforge.client.event.RegisterGuiLayersEvent.Layer> layers = new java.util.ArrayList<>();

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
        this.chat = new ChatComponent(minecraft);
    }

    /** The client left the server: its chat is cleared (the lines typed stay in the history). */
    public void onDisconnected() {
        getChat().clearMessages(false);
    }

    public ChatComponent getChat() {
        return chat;
    }

    /** How high the HUD's left and right stacks above the hotbar reach this frame; each frame starts them anew. */
    public int leftHeight = 39;
    public int rightHeight = 39;

    public int getGuiTicks() {
        return tickCount;
    }

    public BossHealthOverlay getBossOverlay() {
        return bossOverlay;
    }

    public void render(GuiGraphics graphics, DeltaTracker tracker) {
        leftHeight = 39;
        rightHeight = 39;
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Pre(graphics, tracker));
        for (ResourceLocation layer : VanillaGuiLayers.ORDER) {
            if (NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Pre(graphics, tracker, layer)).isCanceled()) {
                continue;
            }
            // This stub draws only these four layers; the hotbar, health, crosshair and the other
            // layers in VanillaGuiLayers.ORDER just get their Pre and Post events, unlike
            // Minecraft, which draws them.
            if (layer.equals(VanillaGuiLayers.TITLE)) {
                renderTitle(graphics, tracker);
            } else if (layer.equals(VanillaGuiLayers.OVERLAY_MESSAGE)) {
                renderOverlayMessage(graphics, tracker);
            } else if (layer.equals(VanillaGuiLayers.BOSS_OVERLAY)) {
                bossOverlay.render(graphics);
            } else if (layer.equals(VanillaGuiLayers.CHAT)) {
                renderChat(graphics, tracker);
            }
            NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Post(graphics, tracker, layer));
            for (var modLayer : layers) {
                if (modLayer.above().equals(layer)
                        && !NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Pre(graphics, tracker, modLayer.id())).isCanceled()) {
                    modLayer.layer().accept(graphics, tracker);
                    NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Post(graphics, tracker, modLayer.id()));
                }
            }
        }
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(graphics, tracker));
    }

    /** The chat log, moved by where NeoForge's event puts it (by default 40 above the bottom). */
    private void renderChat(GuiGraphics graphics, DeltaTracker tracker) {
        int lowest = graphics.guiHeight() - 40;
        CustomizeGuiOverlayEvent.Chat event = NeoForge.EVENT_BUS.post(new CustomizeGuiOverlayEvent.Chat(graphics, tracker, 0, lowest));
        graphics.pose().pushPose();
        graphics.pose().translate(event.getPosX(), event.getPosY() - lowest, 0);
        double x = minecraft.mouseHandler.xpos() / minecraft.getWindow().getGuiScale();
        double y = minecraft.mouseHandler.ypos() / minecraft.getWindow().getGuiScale();
        chat.render(graphics, tickCount, (int) x, (int) y, minecraft.screen instanceof ChatScreen);
        graphics.pose().popPose();
    }

    private void renderTitle(GuiGraphics graphics, DeltaTracker tracker) {
        // The title is drawn at once at plain size, unlike Minecraft, which fades it in and out
        // over its times and scales it up.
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

    /**
     * Minecraft skips negative values and restarts a title already showing with the new times;
     * here the values are stored as given and take effect from the next setTitle.
     */
    public void setTimes(int fadeIn, int stay, int fadeOut) {
        titleFadeInTime = fadeIn;
        titleStayTime = stay;
        titleFadeOutTime = fadeOut;
    }

    public void setOverlayMessage(Component message, boolean animate) {
        // animate is ignored in this stub; in Minecraft it makes the line cycle through colours.
        overlayMessageString = message;
        overlayMessageTime = 60;
    }

    public void tick() {
        tickCount++;
        if (titleTime > 0 && --titleTime == 0) {
            title = null;
            subtitle = null;
        }
        if (overlayMessageTime > 0) {
            overlayMessageTime--;
        }
    }
}

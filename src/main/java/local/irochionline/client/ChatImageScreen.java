/*
 * Full-screen viewer for a chat picture: open asks ChatImageRows to decode the stored JPEG in the
 * background, then on the main thread swaps in this screen only if the current screen is still the
 * one open started from. The constructor registers the decoded pixels as a texture, render scales
 * and centres it, any click returns to the parent, and removed frees the texture.
 */
package local.irochionline.client;

import local.irochionline.screen.ChatImages;
import local.irochionline.screen.UiImages;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/** 둥근 모서리로 연 사진, 아무 데나 눌러 이전 화면으로 */
public final class ChatImageScreen extends Screen {
    private static final int DIM = 0xCC0C0A08;
    private static final float RADIUS = 3;
    /** 사진 텍스처 이름이 서로 겹치지 않게 붙이는 번호 */
    private static int serial;

    private final Screen parent;
    private final ResourceLocation id;
    private final int pictureWidth, pictureHeight;

    private ChatImageScreen(Screen parent, UiImages.Decoded picture) {
        super(Component.empty());
        this.parent = parent;
        this.pictureWidth = picture.w();
        this.pictureHeight = picture.h();
        // Incrementing before use gives every screen its own texture name, starting from 1.
        this.id = ResourceLocation.fromNamespaceAndPath("irochionline", "chat_image_view/" + ++serial);
        UiImages.put(id, picture.pixels(), picture.w(), picture.h());
    }

    public static void open(ChatImages.Ref ref) {
        Minecraft mc = Minecraft.getInstance();
        Screen parent = mc.screen;
        ChatImageRows.open(ref, picture -> {
            /* 받기 전에 화면을 옮겼으면 갈아 넣지 않는다 */
            if (mc.screen != parent) return;
            ChatAttach.keepOnce();
            mc.setScreen(new ChatImageScreen(parent, picture));
        });
    }

    @Override public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        g.fill(0, 0, width, height, DIM);
    }

    @Override public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        /* 큰 화면에서는 실제 픽셀보다 더 키우지 않는다 */
        double gui = Minecraft.getInstance().getWindow().getGuiScale();
        // Fits within 75% of the width and 80% of the height. For example, a 400×240 GUI and a
        // 1000×600 picture give 0.3 and 0.32, with GUI scale 2 giving 0.5, so 0.3 wins and the
        // picture is drawn at 300×180.
        float scale = (float) Math.min(Math.min(width * .75 / pictureWidth, height * .80 / pictureHeight), 1 / gui);
        float w = pictureWidth * scale, h = pictureHeight * scale;
        float left = (width - w) / 2, top = (height - h) / 2;
        // The clip spans the whole picture and alpha 255 draws it fully opaque.
        ChatImageRows.paint(g, id, left, top, w, h, RADIUS, top, top + h, 255);
    }

    @Override public boolean mouseClicked(double mouseX, double mouseY, int button) {
        onClose(); return true;
    }

    @Override public void onClose() { Minecraft.getInstance().setScreen(parent); }

    /**
     * Frees the texture put in the constructor, so closing the viewer leaves none behind.
     */
    @Override public void removed() { UiImages.forget(id); }

    @Override public boolean isPauseScreen() { return false; }
}

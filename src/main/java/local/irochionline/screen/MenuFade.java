/*
 * Fades menus in and out by compositing over a snapshot of the frame. begin copies the main render
 * target's colour into an off-screen texture target before the menu is drawn. finish then draws
 * that copy over the menu as a full-screen quad with alpha 1 - openness, so the snapshot hides the
 * menu while openness is low. The snapshot target is rebuilt when the window size changes and is
 * released after any frame in which no TabbedScreen or UiPreviewScreen is open and UiClosing is
 * not active. A runtime failure in begin sets a flag that nothing here clears, which turns the
 * effect off.
 */
package local.irochionline.screen;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import local.irochionline.screen.lifecycle.client.UiClosing;
import local.irochionline.screen.lifecycle.client.UiPreviewScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderFrameEvent;

import org.joml.Matrix4f;
import org.slf4j.LoggerFactory;

/**
 * 메뉴가 열리거나 닫히는 동안 주화면을 복사해 두고, 그 사본을 반투명하게 다시 덮어 그린다.
 */
@EventBusSubscriber(
        modid = "irochionline",
        value = Dist.CLIENT)
public final class MenuFade {
    /**
     * Shared snapshot target, reused across frames while its size matches the main target.
     */
    private static TextureTarget background;
    /**
     * Latched by the first failed copy; after that begin always returns false and available
     * reports false.
     */
    private static boolean failed;
    private static final int READ_FRAMEBUFFER = 36008;
    private static final int DRAW_FRAMEBUFFER = 36009;
    private static final int COLOR_BUFFER_BIT = 16384;
    private static final int NEAREST = 9728;
    private static final int DEPTH_TEST = 2929;
    private static final int BLEND = 3042;
    private static final int DEPTH_WRITEMASK = 2930;

    private MenuFade() {
    }

    /**
     * Returns true only when a snapshot was copied in this call; at openness 0.9999 or above the
     * menu counts as fully open and nothing is copied.
     */
    public static boolean begin(GuiGraphics graphics, float openness) {
        if (openness >= 0.9999F || failed) {
            return false;
        }
        RenderTarget window = Minecraft.getInstance().getMainRenderTarget();
        // Flushes batched GUI draws first so the copy includes everything drawn so far.
        graphics.flush();
        try {
            // Example: after a resize from 1920x1080 to 1280x720 the widths differ, so the old
            // target is destroyed and a new 1280x720 target is created.
            if (
                background == null
                    || background.width != window.width
                    || background.height != window.height
            ) {
                release();
                background = new TextureTarget(
                        window.width,
                        window.height,
                        false,
                        Minecraft.ON_OSX
                );
            }
            // Blits the whole colour buffer from the main framebuffer into the snapshot with
            // nearest filtering; both have the same size, so there is no scaling.
            GlStateManager._glBindFramebuffer(
                    READ_FRAMEBUFFER,
                    window.frameBufferId
            );
            GlStateManager._glBindFramebuffer(
                    DRAW_FRAMEBUFFER,
                    background.frameBufferId
            );
            GlStateManager._glBlitFrameBuffer(
                    0,
                    0,
                    window.width,
                    window.height,
                    0,
                    0,
                    window.width,
                    window.height,
                    COLOR_BUFFER_BIT,
                    NEAREST
            );
            return true;
        } catch (RuntimeException e) {
            // release drops the partly built target, so finish then skips drawing.
            failed = true;
            release();
            LoggerFactory.getLogger(MenuFade.class)
                    .warn("메뉴 투명도 합성 실패", e);
            return false;
        } finally {
            // Rebinding the main target for writing on every path undoes the framebuffer binds
            // made above.
            window.bindWrite(false);
        }
    }

    /**
     * Draws the snapshot over everything drawn since begin; at openness 0.25 the overlay alpha is
     * 0.75, so the captured scene dominates. Depth test, blend, depth mask, shader colour and pose
     * are saved first and restored in finally.
     */
    public static void finish(GuiGraphics graphics, float openness) {
        if (background == null) {
            return;
        }
        graphics.flush();
        Minecraft minecraft = Minecraft.getInstance();
        boolean depth = GlStateManager._getInteger(DEPTH_TEST) != 0;
        boolean blend = GlStateManager._getInteger(BLEND) != 0;
        boolean depthMask =
                GlStateManager._getInteger(DEPTH_WRITEMASK) != 0;
        // Cloned so the restore uses these values even if the returned array is the same one
        // setShaderColor writes into.
        float[] shaderColor = RenderSystem.getShaderColor().clone();
        graphics.pose().pushPose();
        // The identity pose lets the quad cover the whole screen in GUI units, whatever transforms
        // the caller has set.
        graphics.pose().setIdentity();
        try {
            RenderSystem.disableDepthTest();
            RenderSystem.depthMask(false);
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            RenderSystem.setShader(GameRenderer::getPositionTexShader);
            RenderSystem.setShaderTexture(0, background.getColorTextureId());
            RenderSystem.setShaderColor(
                    1.0F,
                    1.0F,
                    1.0F,
                    Math.max(0.0F, Math.min(1.0F, 1.0F - openness))
            );
            // Quad size in GUI units; for example, a 1920x1080 window at GUI scale 2 gives
            // 960x540.
            double scale =
                    minecraft.getWindow().getGuiScale();
            float width =
                    (float) (minecraft.getWindow().getWidth() / scale);
            float height =
                    (float) (minecraft.getWindow().getHeight() / scale);
            Matrix4f pose = graphics.pose().last().pose();
            BufferBuilder vertices = Tesselator.getInstance().begin(
                    VertexFormat.Mode.QUADS,
                    DefaultVertexFormat.POSITION_TEX
            );
            // 텍스처는 아래가 원점이므로 v를 뒤집는다.
            vertices.addVertex(pose, 0.0F, 0.0F, 0.0F).setUv(0.0F, 1.0F);
            vertices.addVertex(pose, 0.0F, height, 0.0F).setUv(0.0F, 0.0F);
            vertices.addVertex(pose, width, height, 0.0F).setUv(1.0F, 0.0F);
            vertices.addVertex(pose, width, 0.0F, 0.0F).setUv(1.0F, 1.0F);
            BufferUploader.drawWithShader(vertices.buildOrThrow());
        } finally {
            graphics.pose().popPose();
            RenderSystem.setShaderColor(
                    shaderColor[0],
                    shaderColor[1],
                    shaderColor[2],
                    shaderColor[3]
            );
            RenderSystem.depthMask(depthMask);
            if (depth) {
                RenderSystem.enableDepthTest();
            } else {
                RenderSystem.disableDepthTest();
            }
            if (blend) {
                RenderSystem.enableBlend();
            } else {
                RenderSystem.disableBlend();
            }
        }
    }

    public static boolean available() {
        return !failed;
    }

    public static void release() {
        if (background != null) {
            background.destroyBuffers();
            background = null;
        }
    }

    /**
     * After each frame, frees the snapshot once no fading screen is open and no close animation is
     * running, so the texture is not kept during normal play.
     */
    @SubscribeEvent
    public static void frame(RenderFrameEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (
            !(minecraft.screen instanceof TabbedScreen)
                && !(minecraft.screen instanceof UiPreviewScreen)
                && !UiClosing.active()
        ) {
            release();
        }
    }
}

/*
 * Loads UI pictures from resources, from caller-supplied pixel arrays or from item stacks rendered
 * off screen, premultiplies their alpha, and draws them as textured quads with the ui_image
 * shader, which can also clip to a rounded rectangle set by round(). When a draw is a
 * screen-aligned positive scale and translate no larger than EXACT device pixels, draw and item
 * use a "plate", a texture resampled to that exact pixel size and placed on whole device pixels.
 * Larger or transformed draws sample the source's lazily built mipmap texture instead. New plates
 * are limited per frame by count and area, and Frames resets those counters at each frame start. A
 * size must also be asked for over SETTLE nanoseconds before it replaces a near-sized plate, and
 * least recently used plates are evicted over an area budget. Every cache is dropped on resource
 * reload, always on the render thread.
 */
package local.irochionline.screen;

import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.platform.TextureUtil;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ResolvableProfile;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;

import org.joml.Matrix4f;
import org.lwjgl.PointerBuffer;
import org.lwjgl.stb.STBImage;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.system.MemoryUtil;
import org.lwjgl.util.tinyfd.TinyFileDialogs;

/**
 * 화면 그림을 읽어 두고, 실제로 그릴 픽셀 크기에 맞춰 미리 줄여 둔 판으로 그려 줍니다.
 *
 * <p>한 프레임에 새로 구울 수 있는 판의 개수와 넓이에는 예산이 있으며, 넘친 몫은
 * 다음 프레임으로 미루고 그사이에는 비슷한 크기의 기존 판이나 mip 텍스처로 그립니다.</p>
 */
@EventBusSubscriber(modid = "irochionline", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class UiImages {

    /**
     * Largest width or height, in device pixels, for which a size-exact plate is used; bigger
     * draws sample the mip texture.
     */
    private static final int EXACT = 256;

    /**
     * Sources above this many pixels (1 << 18 = 262,144, such as 512x512) build their mip texture
     * at once and drop the CPU pixel array, so they can never make plates.
     */
    private static final int KEEP = 1 << 18;
    /**
     * Floor for the total plate area in pixels (6 << 20 = 6,291,456); plate() uses the larger of
     * this and three times the window's pixel count before evicting.
     */
    private static final long BUDGET = 6L << 20;
    /**
     * Raw GL enum values handed straight to GlStateManager when Plate allocates and limits its mip
     * levels.
     */
    private static final int GL_TEXTURE_2D = 3553;
    private static final int GL_RGBA = 6408;
    private static final int GL_UNSIGNED_BYTE = 5121;
    private static final int GL_TEXTURE_MAX_LEVEL = 33085;
    private static final int GL_TEXTURE_MAX_LOD = 33083;

    /**
     * Filled by the registration callback in shaders(); begin skips all uniform setup while it is
     * still null.
     */
    private static net.minecraft.client.renderer.ShaderInstance shader;

    /**
     * Decoded resources by location; an empty Optional records a missing or unreadable picture so
     * it is not read again until clear().
     */
    private static final Map<ResourceLocation, Optional<Source>> SOURCES = new HashMap<>();

    /**
     * Access ordered, so every get moves a plate to the end and iteration starts at the least
     * recently used one, which is what plate() evicts first.
     */
    private static final java.util.LinkedHashMap<Sized, Plate> PLATES =
            new java.util.LinkedHashMap<>(256, .75f, true);
    /**
     * Sum of w*h over every key in PLATES; each place that adds or removes a plate adjusts it by
     * that key's area.
     */
    private static long plateArea;

    /**
     * Plate key: the picture location plus the exact device-pixel width and height it was baked
     * at.
     */
    private record Sized(ResourceLocation id, int w, int h) {}

    /**
     * For each size asked for but not yet baked: {nanoTime of the first request in an unbroken
     * run, last frame it was requested}.
     */
    private static final Map<Sized, long[]> WANTED = new HashMap<>();

    /**
     * The sizes each location currently has in PLATES; plate() scans it for near sizes, and forget
     * drops them all by location.
     */
    private static final Map<ResourceLocation, java.util.ArrayList<Sized>> BY_ID = new HashMap<>();

    /**
     * 120 ms that a size must be requested without a break before it replaces a near plate.
     */
    private static final long SETTLE = 120_000_000L;

    /**
     * Per-frame limits on the pixels and the number of new plates; a bake that starts under the
     * area limit may finish over it.
     */
    private static final int BAKE_AREA = 160_000;

    private static final int BAKE_COUNT = 32;
    private static long frame;
    private static int bakedArea;
    private static int bakedCount;

    private UiImages() {
    }

    /**
     * Declared with no bus argument, so it listens on the default bus, not on the mod bus the
     * outer class uses.
     */
    @EventBusSubscriber(modid = "irochionline", value = Dist.CLIENT)
    public static final class Frames {
        private Frames() {
        }

        @SubscribeEvent
        public static void frame(RenderFrameEvent.Pre event) {
            // Starts a new frame for the per-frame plate and item budgets; plate() compares its
            // WANTED records against this counter.
            frame++;
            bakedArea = 0;
            bakedCount = 0;
            itemRenders = 0;
            itemRefreshes = 0;
            itemNanos = 0;
            // WANTED entries are otherwise removed only when baked or forgotten, so sizes that
            // stopped being asked for would pile up; past 4096 the whole map is dropped.
            if (WANTED.size() > 4096) {
                WANTED.clear();
            }
        }
    }

    /**
     * The vertex format matches the POSITION_TEX_COLOR buffers built by quad and rounded; the
     * callback keeps the instance for begin.
     */
    @SubscribeEvent
    public static void shaders(RegisterShadersEvent event) throws java.io.IOException {
        event.registerShader(new net.minecraft.client.renderer.ShaderInstance(
                        event.getResourceProvider(), ResourceLocation.parse("irochionline:ui_image"),
                        DefaultVertexFormat.POSITION_TEX_COLOR),
                shaderInstance -> shader = shaderInstance);
    }

    /**
     * Runs clear() on every client resource reload, so pictures are read again from the new
     * resource packs.
     */
    @SubscribeEvent
    public static void reload(RegisterClientReloadListenersEvent event) {
        event.registerReloadListener((net.minecraft.server.packs.resources.ResourceManagerReloadListener) manager -> clear());
    }

    /**
     * Closes every GL texture this class owns, so it has to run on the render thread; from any
     * other thread it queues itself there and returns.
     */
    private static void clear() {
        if (!com.mojang.blaze3d.systems.RenderSystem.isOnRenderThread()) {
            com.mojang.blaze3d.systems.RenderSystem.recordRenderCall(UiImages::clear);
            return;
        }
        for (var optional : SOURCES.values()) {
            optional.ifPresent(Source::close);
        }
        SOURCES.clear();

        // Item sources are closed too, and once ITEMS is emptied every item is rendered again on
        // its next draw.
        for (var look : ITEMS.values()) {
            if (look.source != null) {
                look.source.close();
            }
        }
        ITEMS.clear();
        WANTED.clear();
        for (var plate : PLATES.values()) {
            plate.close();
        }
        PLATES.clear();
        BY_ID.clear();
        plateArea = 0;
    }

    /**
     * Reads the picture through source(), which caches the result, including a failed read.
     */
    public static boolean exists(ResourceLocation location) {
        return source(location) != null;
    }

    /**
     * Returns {width, height} after EXIF orientation, or null when the picture cannot be read.
     */
    public static int[] size(ResourceLocation location) {
        Source source = source(location);
        return source == null ? null : new int[]{source.w, source.h};
    }

    /**
     * A picture made from another resource by mapping each decoded pixel before premultiplication;
     * decoded ints hold alpha in the top byte.
     */
    private record Derived(ResourceLocation from, java.util.function.IntUnaryOperator pixel) {
    }

    private static final Map<ResourceLocation, Derived> DERIVED = new HashMap<>();

    /**
     * putIfAbsent keeps the first registration. Because source() caches what it reads, this has to
     * run before the location is first read, or the plain read stays cached until the next
     * clear().
     */
    public static void derive(ResourceLocation location, ResourceLocation from, java.util.function.IntUnaryOperator pixel) {
        DERIVED.putIfAbsent(location, new Derived(from, pixel));
    }

    /**
     * Whole picture, white tint, no upscaling through plates.
     */
    public static boolean draw(GuiGraphics graphics, ResourceLocation location,
                               float x, float y, float width, float height) {
        return draw(graphics, location, x, y, width, height, 0xFFFFFFFF, false);

    }

    /**
     * Same as draw, but with sprite set, so a plate can be baked larger than the picture itself.
     */
    public static boolean sprite(GuiGraphics graphics, ResourceLocation location,
                                 float x, float y, float width, float height) {
        return draw(graphics, location, x, y, width, height, 0xFFFFFFFF, true);
    }

    /**
     * Returns false only for an empty rectangle or a missing picture. Otherwise graphics.flush()
     * first draws whatever GuiGraphics has batched, so it stays under this quad.
     */
    public static boolean draw(GuiGraphics graphics, ResourceLocation location,
                               float x, float y, float width, float height, int argb,
                               boolean sprite) {
        if (width <= 0 || height <= 0) {
            return false;
        }
        Source source = source(location);
        if (source == null) {
            return false;
        }
        graphics.flush();
        Matrix4f pose = graphics.pose().last().pose();
        double scale = Minecraft.getInstance().getWindow().getGuiScale();
        // The plate path needs the CPU pixels and a pose with no rotation, shear or flip, so
        // device pixels map straight onto plate texels.
        if (source.pixels != null && pose.m01() == 0 && pose.m10() == 0
                && pose.m00() > 0 && pose.m11() > 0) {
            // Device-pixel size: pose scale 1, width 40 GUI units and GUI scale 2 give 80 pixels.
            double pixelW = pose.m00() * width * scale;
            double pixelH = pose.m11() * height * scale;
            // Without sprite, a draw larger than the picture in either axis goes to the mip
            // texture instead of an upscaled plate.
            boolean bigEnough = sprite || (pixelW <= source.w && pixelH <= source.h);
            if (pixelW <= EXACT && pixelH <= EXACT && bigEnough) {
                int w = Math.max(1, (int) Math.round(pixelW));
                int h = Math.max(1, (int) Math.round(pixelH));
                // The centre is found in device pixels, and the plate's top-left is rounded to a
                // whole pixel so texels land 1:1. With cx = 101.3 and w = 80, left = round(61.3) =
                // 61 device pixels, which is then divided back into GUI units.
                double cx = (pose.m00() * (x + width / 2) + pose.m30()) * scale;
                double cy = (pose.m11() * (y + height / 2) + pose.m31()) * scale;
                double left = Math.round(cx - w / 2.0) / scale;
                double top = Math.round(cy - h / 2.0) / scale;
                // Inverts x' = m00 * x + m30 to turn that snapped corner back into pose-local
                // coordinates; u and v are positions here, not texture coordinates.
                float u = (float) ((left - pose.m30()) / pose.m00());
                float v = (float) ((top - pose.m31()) / pose.m11());
                int plate = plate(location, source, w, h);
                if (plate >= 0) {
                    // The quad is exactly w by h device pixels, so it can differ slightly from the
                    // requested size and is centred on the requested rectangle.
                    quad(pose, plate, u, v, (float) (w / scale / pose.m00()),
                            (float) (h / scale / pose.m11()), 0, 0, 1, 1, argb);
                    return true;
                }
            }
        }
        // Fallback for transformed, large or pixel-less sources, or when plate() returns -1: the
        // full rectangle sampled from the mip texture.
        quad(pose, source.mips(), x, y, width, height, 0, 0, 1, 1, argb);
        return true;
    }

    /**
     * Draws the texture range u0..u1, v0..v1 from the mip texture; there is no plate path for
     * parts.
     */
    public static boolean part(GuiGraphics graphics, ResourceLocation location, float x, float y,
                               float width, float height, float u0, float v0, float u1, float v1,
                               int argb) {
        if (width <= 0 || height <= 0) {
            return false;
        }
        Source source = source(location);
        if (source == null) {
            return false;
        }
        graphics.flush();
        quad(graphics.pose().last().pose(), source.mips(), x, y, width, height, u0, v0, u1, v1, argb);
        return true;
    }

    /**
     * Draws the picture clipped to a rounded rectangle. A triangle fan runs from the centre to an
     * inner rim, and a thin band runs out to an outer rim whose vertices carry colour 0, so the
     * edge fades out over that band.
     */
    public static boolean rounded(GuiGraphics graphics, ResourceLocation location, float x, float y,
                                  float width, float height, float radius,
                                  float u0, float v0, float uSpan, float vSpan) {
        if (width <= 0 || height <= 0) {
            return false;
        }
        Source source = source(location);
        if (source == null) {
            return false;
        }
        graphics.flush();
        Matrix4f pose = graphics.pose().last().pose();
        // px, the value GoUi.onePixel returns, sets the width of the fading band and the length of
        // the arc segments.
        float px = GoUi.onePixel(graphics);
        // Radius is clamped to between 0 and half the shorter side, so opposite corners never
        // overlap.
        float r = java.lang.Math.max(0, java.lang.Math.min(radius, java.lang.Math.min(width, height) / 2));
        float limitIn = java.lang.Math.max(0, r - px / 2);
        float limitOut = r + px / 2;
        // The quarter arc is pi*r/2 long, so this gives segments about px long, clamped to 6..32.
        // For example, r = 4 and px = 1 give ceil(6.28) = 7.
        int segments = java.lang.Math.clamp(
                (int) java.lang.Math.ceil(java.lang.Math.PI * r / java.lang.Math.max(px * 2, .001f)), 6, 32);
        // Each corner has segments+1 points, including both ends of its quarter arc, so the step
        // from one corner's last point to the next corner's first draws the straight side.
        int rimCount = 4 * (segments + 1);
        float[][] rimIn = new float[rimCount][2];
        float[][] rimOut = new float[rimCount][2];
        for (int rim = 0; rim < rimCount; rim++) {
            int corner = rim / (segments + 1);
            float cx = x + (corner == 0 || corner == 3 ? r : width - r);
            float cy = y + (corner < 2 ? r : height - r);
            // Corners run top-left, top-right, bottom-right, bottom-left. Corner 0 sweeps from pi
            // (left) to 3pi/2 (up, since y grows downward), and each next corner adds a quarter
            // turn.
            double angle = java.lang.Math.PI + corner * java.lang.Math.PI / 2
                    + (rim % (segments + 1)) * java.lang.Math.PI / (2 * segments);
            float cos = (float) java.lang.Math.cos(angle);
            float sin = (float) java.lang.Math.sin(angle);
            rimIn[rim][0] = cx + limitIn * cos;
            rimIn[rim][1] = cy + limitIn * sin;
            rimOut[rim][0] = cx + limitOut * cos;
            rimOut[rim][1] = cy + limitOut * sin;
        }
        begin(source.mips());
        try {
            // Premultiplied white times the ambient colour that begin has just saved; tint must be
            // called after begin.
            int color = tint(0xFFFFFFFF);
            var buffer = com.mojang.blaze3d.vertex.Tesselator.getInstance().begin(
                    com.mojang.blaze3d.vertex.VertexFormat.Mode.QUADS,
                    com.mojang.blaze3d.vertex.DefaultVertexFormat.POSITION_TEX_COLOR);
            // Each rim step emits two quads. The first, (centre, in1, in0, centre), repeats a
            // vertex and so fills one fan triangle; the second is the band from the inner to the
            // outer rim.
            float cx = x + width / 2, cy = y + height / 2;
            for (int rim = 0; rim < rimCount; rim++) {
                float[] in0 = rimIn[rim], in1 = rimIn[(rim + 1) % rimCount];
                float[] out0 = rimOut[rim], out1 = rimOut[(rim + 1) % rimCount];
                vertex(buffer, pose, cx, cy, x, y, width, height, u0, v0, uSpan, vSpan, color);
                vertex(buffer, pose, in1[0], in1[1], x, y, width, height, u0, v0, uSpan, vSpan, color);
                vertex(buffer, pose, in0[0], in0[1], x, y, width, height, u0, v0, uSpan, vSpan, color);
                vertex(buffer, pose, cx, cy, x, y, width, height, u0, v0, uSpan, vSpan, color);
                vertex(buffer, pose, in0[0], in0[1], x, y, width, height, u0, v0, uSpan, vSpan, color);
                vertex(buffer, pose, in1[0], in1[1], x, y, width, height, u0, v0, uSpan, vSpan, color);
                // Outer vertices have colour 0, and with premultiplied blending a zero colour adds
                // nothing, so the band fades to transparent.
                vertex(buffer, pose, out1[0], out1[1], x, y, width, height, u0, v0, uSpan, vSpan, 0);
                vertex(buffer, pose, out0[0], out0[1], x, y, width, height, u0, v0, uSpan, vSpan, 0);
            }
            com.mojang.blaze3d.vertex.BufferUploader.drawWithShader(buffer.buildOrThrow());
        } finally {
            end();
        }
        return true;
    }

    /**
     * The texture coordinate is linear in the position inside the rectangle, so rim points sample
     * what a full quad would. With u0 = 0, uSpan = 1 and x a quarter of the way across, u = 0.25.
     */
    private static void vertex(com.mojang.blaze3d.vertex.BufferBuilder buffer, Matrix4f pose,
                               float x, float y, float rx, float ry, float rw, float rh,
                               float u0, float v0, float uSpan, float vSpan, int color) {
        float u = u0 + (x - rx) / rw * uSpan;
        float v = v0 + (y - ry) / rh * vSpan;
        buffer.addVertex(pose, x, y, 0).setUv(u, v).setColor(color);
    }

    /**
     * Shader colour saved by begin and restored by end; tint folds it into the vertex colour.
     */
    private static float[] ambient = {1, 1, 1, 1};

    /**
     * Clip set by round() and read by every later begin until unround(): {left, top, right,
     * bottom} in posed GUI units, plus the radius. roundRing is an ARGB ring colour.
     */
    private static float[] round;
    private static int roundRing;

    /**
     * For callers who emit their own vertices. It binds the picture's mip texture and shader state
     * and must be paired with end(); a missing picture returns false and changes nothing.
     */
    public static boolean begin(ResourceLocation location) {
        Source source = source(location);
        if (source == null) {
            return false;
        }
        begin(source.mips());
        return true;
    }

    public static void round(GuiGraphics graphics, float x, float y, float width, float height, float radius) {
        round(graphics, x, y, width, height, radius, 0);
    }

    /**
     * Captures the current pose's scale and translation now, and ignores any rotation. A ring
     * alpha of 0 means no ring.
     */
    public static void round(GuiGraphics graphics, float x, float y, float width, float height,
                             float radius, int ring) {
        Matrix4f pose = graphics.pose().last().pose();

        round = new float[]{
                pose.m00() * x + pose.m30(), pose.m11() * y + pose.m31(),
                pose.m00() * (x + width) + pose.m30(), pose.m11() * (y + height) + pose.m31(),
                radius * Math.abs(pose.m00())
        };
        roundRing = ring;
    }

    public static void unround() {
        round = null;
        roundRing = 0;
    }

    /**
     * Saves the shader colour into ambient and then resets it to white, since tint bakes that
     * colour into the vertices. The blend ONE, ONE_MINUS_SRC_ALPHA is the one for premultiplied
     * pixels.
     */
    private static void begin(int texture) {

        float[] color = com.mojang.blaze3d.systems.RenderSystem.getShaderColor();
        ambient = new float[]{color[0], color[1], color[2], color[3]};

        com.mojang.blaze3d.systems.RenderSystem.setShaderColor(1, 1, 1, 1);
        com.mojang.blaze3d.systems.RenderSystem.setShader(() -> shader);
        com.mojang.blaze3d.systems.RenderSystem.setShaderTexture(0, texture);

        if (shader != null) {
            Window window = Minecraft.getInstance().getWindow();
            float scale = (float) window.getGuiScale();
            float windowH = window.getHeight();
            // With no clip set, -1 is sent as ClipRadius.
            if (round == null) {
                shader.safeGetUniform("ClipRadius").set(-1f);
            } else {
                // Converts to framebuffer pixels with y measured from the bottom. With window
                // height 1080, scale 2 and top 10, the upper edge becomes 1080 - 20 = 1060.
                shader.safeGetUniform("ClipRect").set(
                        round[0] * scale, windowH - round[3] * scale,
                        round[2] * scale, windowH - round[1] * scale);
                shader.safeGetUniform("ClipRadius").set(round[4] * scale);
            }
            // The ring colour is premultiplied by its own alpha, and RingWidth is 1 only when a
            // clip is set and the ring alpha is not 0.
            float ringA = round == null ? 0 : (roundRing >>> 24) / 255f;
            shader.safeGetUniform("RingWidth").set(ringA > 0 ? 1f : 0f);
            shader.safeGetUniform("RingColor").set(
                    ((roundRing >> 16) & 0xFF) / 255f * ringA,
                    ((roundRing >> 8) & 0xFF) / 255f * ringA,
                    (roundRing & 0xFF) / 255f * ringA, ringA);
        }
        com.mojang.blaze3d.systems.RenderSystem.enableBlend();

        com.mojang.blaze3d.systems.RenderSystem.blendFuncSeparate(
                com.mojang.blaze3d.platform.GlStateManager.SourceFactor.ONE,
                com.mojang.blaze3d.platform.GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA,
                com.mojang.blaze3d.platform.GlStateManager.SourceFactor.ONE,
                com.mojang.blaze3d.platform.GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
    }

    /**
     * Blending is disabled here whatever state it had before begin, and the saved ambient colour
     * is put back.
     */
    public static void end() {
        com.mojang.blaze3d.systems.RenderSystem.defaultBlendFunc();
        com.mojang.blaze3d.systems.RenderSystem.disableBlend();
        com.mojang.blaze3d.systems.RenderSystem.setShaderColor(
                ambient[0], ambient[1], ambient[2], ambient[3]);
    }

    /**
     * Multiplies ARGB by the ambient colour and premultiplies. With 0x80FF0000 and a white
     * ambient, a = 0.502 and r = 0.502, giving 0x80800000.
     */
    public static int tint(int argb) {
        float a = (argb >>> 24) / 255f * ambient[3];
        float r = ((argb >> 16) & 0xFF) / 255f * ambient[0] * a;
        float g = ((argb >> 8) & 0xFF) / 255f * ambient[1] * a;
        float b = (argb & 0xFF) / 255f * ambient[2] * a;
        return channel(a) << 24 | channel(r) << 16 | channel(g) << 8 | channel(b);
    }

    /**
     * Maps 0..1 to 0..255, rounded and clamped, so out-of-range floats cannot spill into the next
     * byte.
     */
    private static int channel(float value) {
        return Math.max(0, Math.min(255, Math.round(value * 255)));
    }

    private static void quad(Matrix4f pose, int texture, float x, float y, float width, float height,
                             float u0, float v0, float u1, float v1, int argb) {
        quad(pose, texture, x, y, 0, width, height, u0, v0, u1, v1, argb);
    }

    /**
     * Vertices go top-left, bottom-left, bottom-right, top-right; z lets item quads sit at depth
     * 150.
     */
    private static void quad(Matrix4f pose, int texture, float x, float y, float z, float width, float height,
                             float u0, float v0, float u1, float v1, int argb) {
        begin(texture);
        try {
            int color = tint(argb);
            var tesselator = Tesselator.getInstance();
            var buffer = tesselator.begin(VertexFormat.Mode.QUADS,
                    DefaultVertexFormat.POSITION_TEX_COLOR);
            buffer.addVertex(pose, x, y, z).setUv(u0, v0).setColor(color);
            buffer.addVertex(pose, x, y + height, z).setUv(u0, v1).setColor(color);
            buffer.addVertex(pose, x + width, y + height, z).setUv(u1, v1).setColor(color);
            buffer.addVertex(pose, x + width, y, z).setUv(u1, v0).setColor(color);
            BufferUploader.drawWithShader(buffer.buildOrThrow());
        } finally {
            end();
        }
    }

    /**
     * Item plates are on unless the system property irochi.itemPlates is exactly "false".
     */
    private static final boolean ITEM_PLATES = !"false".equals(System.getProperty("irochi.itemPlates"));

    /**
     * Items are rendered into a 128x128 target, which also becomes the source size.
     */
    private static final int ITEM_PX = 128;

    private static final int ITEM_KEEP = 384;

    /**
     * Per-frame item limits: 12 first renders, 2 refreshes and 2 ms of total render time, which
     * both kinds add to.
     */
    private static final int ITEM_BUDGET = 12;

    private static final int ITEM_REFRESH_BUDGET = 2;

    private static final long ITEM_NANOS = 2_000_000L;

    /**
     * Seconds after first sight at which a refreshing item is rendered again; after the last step
     * it is about once a minute.
     */
    private static final double[] ITEM_REFRESH = {0.25, 1, 3, 8, 20};

    /**
     * One cached item picture. first is the nanoTime it was first seen; next is when a refresh is
     * due, and MAX_VALUE means never; step indexes ITEM_REFRESH.
     */
    private static final class ItemLook {
        ItemStack stack;
        ResourceLocation id;
        Source source;

        long first;
        long next = Long.MAX_VALUE;

        int step;
    }

    /**
     * Access ordered like PLATES, so eviction drops the least recently drawn items first.
     */
    private static final java.util.LinkedHashMap<Integer, ItemLook> ITEMS =
            new java.util.LinkedHashMap<>(256, .75f, true);

    /**
     * Render target created on first use and reused. Nothing here resets itemFailed once it is
     * set, so item() keeps returning false afterwards.
     */
    private static TextureTarget itemTarget;
    private static boolean itemFailed;

    private static int itemRenders;
    private static int itemRefreshes;
    private static long itemNanos;

    /**
     * Returning false tells the caller to draw the item its usual way. This happens when plates
     * are off, the stack is empty or has foil, the pose is not a plain positive scale, or no
     * picture is ready.
     */
    public static boolean item(GuiGraphics graphics, ItemStack stack, float x, float y, float size) {
        if (!ITEM_PLATES || itemFailed) {
            return false;
        }
        if (stack.isEmpty() || stack.hasFoil() || size <= 0) {

            return false;
        }
        Matrix4f pose = graphics.pose().last().pose();
        if (pose.m01() != 0 || pose.m10() != 0 || pose.m00() <= 0 || pose.m11() <= 0) {

            return false;
        }
        Minecraft minecraft = Minecraft.getInstance();
        long now = System.nanoTime();
        var itemRenderer = minecraft.getItemRenderer();
        BakedModel model = itemRenderer.getModel(stack, minecraft.level, minecraft.player, 0);
        // True only when the overrides object is exactly the base ItemOverrides class. In that
        // case the baked model's identity joins the key, so each model chosen for the same stack
        // gets its own entry.
        boolean stable = itemRenderer.getItemModelShaper().getItemModel(stack).getOverrides().getClass()
                == net.minecraft.client.renderer.block.model.ItemOverrides.class;
        int key = ItemStack.hashItemAndComponents(stack) * 31
                + (stable ? System.identityHashCode(model) : 0);

        ItemLook look = ITEMS.get(key);
        // A hash collision with a different stack is drawn the usual way rather than with the
        // wrong picture.
        if (look != null && !ItemStack.isSameItemSameComponents(look.stack, stack)) {
            return false;
        }
        if (look == null) {
            look = new ItemLook();
            look.stack = stack.copyWithCount(1);
            look.first = now;
            look.id = ResourceLocation.fromNamespaceAndPath(
                    "irochionline", "item/" + Integer.toHexString(key));
            // Animated models keep a null source, so later calls return false quickly without
            // checking again.
            if (animated(model)) {
                // 움직이는 그림은 판에 굽지 않습니다
            } else if (itemRenders >= ITEM_BUDGET || itemNanos >= ITEM_NANOS) {
                return false;
            } else if (skinPending(stack)) {

                return false;
            } else {
                int[] pixels = timedRender(graphics, stack);
                if (pixels == null) {
                    return false;
                }
                itemRenders++;
                look.source = new Source(pixels, ITEM_PX, ITEM_PX);

                // Custom renderers and profile heads can change after their first render, so they
                // start the refresh schedule at 0.25 s.
                if (model.isCustomRenderer() || stack.has(DataComponents.PROFILE)) {
                    look.next = now + (long) (ITEM_REFRESH[0] * 1e9);
                }
            }
            ITEMS.put(key, look);

            // Evicts the oldest entries down to ITEM_KEEP, skipping the entry just added; forget
            // releases each one's textures.
            var cold = ITEMS.entrySet().iterator();
            while (ITEMS.size() > ITEM_KEEP && cold.hasNext()) {
                var entry = cold.next();
                if (entry.getValue() != look) {
                    forget(entry.getValue());
                    cold.remove();
                }
            }
        } else if (look.source != null && now >= look.next
                && itemRefreshes < ITEM_REFRESH_BUDGET && itemNanos < ITEM_NANOS
                && !skinPending(stack)) {
            itemRefreshes++;
            int[] pixels = timedRender(graphics, stack);
            // Identical pixels keep the old source and its plates; different ones drop them before
            // the new source is stored.
            if (pixels != null && !Arrays.equals(look.source.pixels, pixels)) {
                forget(look);
                look.source = new Source(pixels, ITEM_PX, ITEM_PX);
            }

            // Skips every step whose time has passed. With first = 0 and now = 1.5 s, steps 0.25
            // and 1 pass, step becomes 2, and next is 3 s. After the table, next is now plus 60 s
            // plus up to about 6.55 s taken from the key, which spreads refreshes out.
            while (look.step < ITEM_REFRESH.length
                    && look.first + (long) (ITEM_REFRESH[look.step] * 1e9) <= now) {
                look.step++;
            }
            look.next = look.step < ITEM_REFRESH.length
                    ? look.first + (long) (ITEM_REFRESH[look.step] * 1e9)
                    : now + 60_000_000_000L + (key & 0xFFFFL) * 100_000L;
        }
        if (look.source == null) {
            return false;
        }
        graphics.flush();
        double scale = minecraft.getWindow().getGuiScale();
        double pixelW = pose.m00() * size * scale;
        double pixelH = pose.m11() * size * scale;
        // Same snapped-plate placement as draw, but at depth 150 and without a tint.
        if (pixelW <= EXACT && pixelH <= EXACT) {
            int w = Math.max(1, (int) Math.round(pixelW));
            int h = Math.max(1, (int) Math.round(pixelH));
            int plate = plate(look.id, look.source, w, h);
            if (plate >= 0) {
                double cx = (pose.m00() * (x + size / 2) + pose.m30()) * scale;
                double cy = (pose.m11() * (y + size / 2) + pose.m31()) * scale;
                double left = Math.round(cx - w / 2.0) / scale;
                double top = Math.round(cy - h / 2.0) / scale;
                quad(pose, plate, (float) ((left - pose.m30()) / pose.m00()),
                        (float) ((top - pose.m31()) / pose.m11()), 150,
                        (float) (w / scale / pose.m00()), (float) (h / scale / pose.m11()),
                        0, 0, 1, 1, 0xFFFFFFFF);
                return true;
            }
        }
        quad(pose, look.source.mips(), x, y, 150, size, size, 0, 0, 1, 1, 0xFFFFFFFF);
        return true;
    }

    /**
     * True while the profile's skin is still loading.
     */
    private static boolean skinPending(ItemStack stack) {
        ResolvableProfile profile = stack.get(DataComponents.PROFILE);
        return profile != null && !Minecraft.getInstance().getSkinManager()
                .getOrLoad(profile.gameProfile()).isDone();
    }

    /**
     * The elapsed time counts toward itemNanos even when the render returns null or throws.
     */
    private static int[] timedRender(GuiGraphics graphics, ItemStack stack) {
        long t0 = System.nanoTime();
        try {
            return renderItem(graphics, stack);
        } finally {
            itemNanos += System.nanoTime() - t0;
        }
    }

    /**
     * Checks the particle sprite and then the quads for every face plus the unculled ones, using a
     * fixed seed so the same quads are checked each time. Any runtime exception counts as not
     * animated.
     */
    private static boolean animated(BakedModel model) {
        try {
            if (model.getParticleIcon().contents().getUniqueFrames().count() > 1) {
                return true;
            }
            RandomSource random = RandomSource.create(42);
            for (int side = -1; side < 6; side++) {
                for (BakedQuad quad : model.getQuads(null,
                        side < 0 ? null : Direction.from3DDataValue(side), random)) {
                    if (quad.getSprite().contents().getUniqueFrames().count() > 1) {
                        return true;
                    }
                }
            }
        } catch (RuntimeException broken) {
            return false;
        }
        return false;
    }

    /**
     * Closes the item's mip texture and removes every plate under its id, subtracting their area;
     * WANTED is left alone.
     */
    private static void forget(ItemLook look) {
        if (look.source == null) {
            return;
        }
        look.source.close();
        ResourceLocation id = look.id;
        PLATES.entrySet().removeIf(entry -> {
            if (!entry.getKey().id().equals(id)) {
                return false;
            }
            plateArea -= (long) entry.getKey().w() * entry.getKey().h();
            entry.getValue().close();
            return true;
        });
        BY_ID.remove(id);
    }

    /**
     * Renders one item into the off-screen target and reads it back, first saving the scissor,
     * shader colour, projection and vertex sorting. The finally block restores all of these and
     * rebinds the main target, whether or not the render succeeds.
     */
    private static int[] renderItem(GuiGraphics graphics, ItemStack stack) {
        Minecraft minecraft = Minecraft.getInstance();
        graphics.flush();
        // Records whether a point far off screen lies outside graphics' scissor; that choice
        // decides how the scissor is put back in finally.
        boolean unclipped = !graphics.containsPointInScissor(-1_000_000, -1_000_000);
        int[] scissors = Glass.pauseScissor();
        com.mojang.blaze3d.systems.RenderSystem.disableScissor();
        float[] color = com.mojang.blaze3d.systems.RenderSystem.getShaderColor().clone();
        org.joml.Matrix4f projection = new org.joml.Matrix4f(
                com.mojang.blaze3d.systems.RenderSystem.getProjectionMatrix());
        var sorting = com.mojang.blaze3d.systems.RenderSystem.getVertexSorting();
        try {
            if (itemTarget == null) {
                itemTarget = new TextureTarget(ITEM_PX, ITEM_PX, true, Minecraft.ON_OSX);
            }
            itemTarget.setClearColor(0, 0, 0, 0);
            itemTarget.clear(Minecraft.ON_OSX);
            itemTarget.bindWrite(true);
            com.mojang.blaze3d.systems.RenderSystem.setShaderColor(1, 1, 1, 1);
            // Copies the current projection but maps x 0..128 and y 0..128 to clip space -1..1
            // with y flipped, so one GUI unit is one target pixel.
            org.joml.Matrix4f flat = new org.joml.Matrix4f(projection)
                    .m00(2f / ITEM_PX).m30(-1).m11(-2f / ITEM_PX).m31(1);
            com.mojang.blaze3d.systems.RenderSystem.setProjectionMatrix(flat, sorting);
            graphics.pose().pushPose();
            graphics.pose().setIdentity();
            try {
                graphics.renderItem(stack, 0, 0);
                graphics.flush();
            } finally {
                graphics.pose().popPose();
            }
            // Rows come back bottom-up from the GL texture, so they are reversed to make row 0 the
            // top.
            try (NativeImage image = new NativeImage(ITEM_PX, ITEM_PX, false)) {
                com.mojang.blaze3d.systems.RenderSystem.bindTexture(itemTarget.getColorTextureId());
                image.downloadTexture(0, false);
                int[] read = image.getPixelsRGBA();
                int[] pixels = new int[read.length];
                for (int row = 0; row < ITEM_PX; row++) {
                    System.arraycopy(read, (ITEM_PX - 1 - row) * ITEM_PX,
                            pixels, row * ITEM_PX, ITEM_PX);
                }
                return pixels;
            }
        } catch (RuntimeException broken) {
            // The first failure disables item plates for the rest of the session and logs the
            // cause once.
            itemFailed = true;
            org.slf4j.LoggerFactory.getLogger(UiImages.class).warn(
                    "아이템 그림을 판에 그리지 못해 예전 방식으로 그립니다", broken);
            return null;
        } finally {
            com.mojang.blaze3d.systems.RenderSystem.setProjectionMatrix(projection, sorting);
            minecraft.getMainRenderTarget().bindWrite(true);
            com.mojang.blaze3d.systems.RenderSystem.setShaderColor(
                    color[0], color[1], color[2], color[3]);
            if (unclipped) {
                graphics.enableScissor(0, 0, graphics.guiWidth(), graphics.guiHeight());
                graphics.disableScissor();
            } else {
                Glass.resumeScissor(scissors);
            }
        }
    }

    /**
     * Pictures given through put(); source() checks them before resources.
     */
    private static final Map<ResourceLocation, Source> MADE = new HashMap<>();

    /**
     * Pixel cap checked from the header alone, before any full decode is attempted.
     */
    private static final long DECODE_PIXELS = 50_000_000L;

    /**
     * Drops old plates for the location first; premultiply changes the caller's array in place,
     * and that same array is kept.
     */
    public static void put(ResourceLocation location, int[] argb, int w, int h) {
        forget(location);
        MADE.put(location, new Source(premultiply(argb), w, h));
    }

    /**
     * Removes the location's plates, pending WANTED sizes and any put() picture; SOURCES, the
     * resource cache, is not touched.
     */
    public static void forget(ResourceLocation location) {
        var ids = BY_ID.remove(location);
        if (ids != null) {
            for (Sized id : ids) {
                Plate plate = PLATES.remove(id);
                if (plate != null) {
                    plate.close();
                    plateArea -= (long) id.w() * id.h();
                }
            }
        }
        WANTED.keySet().removeIf(key -> key.id().equals(location));
        Source source = MADE.remove(location);
        if (source != null) {
            source.close();
        }
    }

    /**
     * Lookup order: put() pictures, then cached reads (misses included), then a fresh read that
     * gets cached.
     */
    private static Source source(ResourceLocation location) {
        Source made = MADE.get(location);
        if (made != null) {
            return made;
        }
        Optional<Source> cached = SOURCES.get(location);
        if (cached == null) {
            cached = Optional.ofNullable(read(location));
            SOURCES.put(location, cached);
        }
        return cached.orElse(null);
    }

    /**
     * A derived location reads its source resource, maps each pixel, and is cached under its own
     * location.
     */
    private static Source read(ResourceLocation location) {
        Derived derived = DERIVED.get(location);
        Optional<Resource> resource = Minecraft.getInstance().getResourceManager()
                .getResource(derived == null ? location : derived.from());
        if (resource.isEmpty()) {
            return null;
        }
        try (InputStream raw = resource.get().open()) {
            Decoded decoded = decode(raw.readAllBytes());
            if (decoded == null) {
                org.slf4j.LoggerFactory.getLogger(UiImages.class)
                        .warn("그림을 읽지 못했습니다: {}", location);
                return null;
            }
            int[] pixels = decoded.pixels();
            if (derived != null) {
                for (int i = 0; i < pixels.length; i++) {
                    pixels[i] = derived.pixel().applyAsInt(pixels[i]);
                }
            }
            return new Source(premultiply(pixels), decoded.w(), decoded.h());
        } catch (IOException | RuntimeException broken) {
            org.slf4j.LoggerFactory.getLogger(UiImages.class)
                    .warn("그림을 읽지 못했습니다: {}", location, broken);
            return null;
        }
    }

    public record Decoded(int[] pixels, int w, int h) {
    }

    /**
     * Copies the bytes into native memory (at least one byte, so memAlloc never gets 0) and checks
     * the header before decoding. Four channels are forced, so each little-endian int holds R, G,
     * B, A from the low byte up, with alpha on top. Returns null on any failure.
     */
    public static Decoded decode(byte[] bytes) {
        ByteBuffer buffer = MemoryUtil.memAlloc(Math.max(1, bytes.length));
        try (MemoryStack stack = MemoryStack.stackPush()) {
            buffer.put(bytes).flip();
            IntBuffer w = stack.mallocInt(1);
            IntBuffer h = stack.mallocInt(1);
            IntBuffer channels = stack.mallocInt(1);
            if (!STBImage.stbi_info_from_memory(buffer, w, h, channels)
                    || w.get(0) <= 0 || h.get(0) <= 0
                    || (long) w.get(0) * h.get(0) > DECODE_PIXELS) {
                return null;
            }
            ByteBuffer loaded = STBImage.stbi_load_from_memory(buffer, w, h, channels, 4);
            if (loaded == null) {
                return null;
            }
            try {
                int width = w.get(0);
                int height = h.get(0);
                int[] pixels = new int[width * height];
                loaded.order(ByteOrder.LITTLE_ENDIAN).asIntBuffer().get(pixels);
                // EXIF orientation is read from the original bytes, because stb does not apply it.
                return orient(new Decoded(pixels, width, height), orientation(bytes));
            } finally {
                STBImage.stbi_image_free(loaded);
            }
        } catch (RuntimeException | OutOfMemoryError broken) {
            org.slf4j.LoggerFactory.getLogger(UiImages.class)
                    .warn("그림 파일을 읽지 못했습니다", broken);
            return null;
        } finally {
            MemoryUtil.memFree(buffer);
        }
    }

    /**
     * Returns the EXIF orientation 1..8 from a JPEG, or 1 for anything else. Bytes 0xFF 0xD8 open
     * a JPEG. Segments are walked by their two-byte big-endian length until the 0xDA start of
     * scan, and the APP1 (0xE1) segment beginning "Exif" is parsed.
     */
    private static int orientation(byte[] b) {
        if (b.length < 4 || (b[0] & 0xFF) != 0xFF || (b[1] & 0xFF) != 0xD8) {
            return 1;
        }
        for (int p = 2; p + 4 <= b.length && (b[p] & 0xFF) == 0xFF; ) {
            int marker = b[p + 1] & 0xFF;
            int len = ((b[p + 2] & 0xFF) << 8) | (b[p + 3] & 0xFF);
            if (marker == 0xDA || len < 2) {
                return 1;
            }
            int body = p + 4;
            int end = Math.min(b.length, p + 2 + len);
            if (marker == 0xE1 && end - body > 14
                    && b[body] == 'E' && b[body + 1] == 'x'
                    && b[body + 2] == 'i' && b[body + 3] == 'f') {
                // The TIFF header follows the six bytes "Exif" plus two zero bytes. 'I' marks
                // little-endian data and anything else big-endian; readInt reads width bytes at an
                // offset from that header.
                int tiff = body + 6;
                boolean little = b[tiff] == (byte) 'I';
                java.util.function.IntBinaryOperator readInt = (offset, width) -> {
                    int v = 0;
                    for (int i = 0; i < width; i++) {
                        v = (v << 8) | (b[tiff + offset + (little ? width - 1 - i : i)] & 0xFF);
                    }
                    return v;
                };
                // The first IFD offset sits 4 bytes into the TIFF header.
                int ifd = readInt.applyAsInt(4, 4);
                if (ifd < 0 || tiff + ifd + 2 > end) {
                    return 1;
                }
                int count = readInt.applyAsInt(ifd, 2);
                // A 2-byte entry count is followed by 12-byte entries. Tag 0x0112 is Orientation,
                // whose short value sits 8 bytes into its entry; values outside 1..8 become 1.
                for (int i = 0; i < count && tiff + ifd + 2 + 12 * i + 12 <= end; i++) {
                    int entry = ifd + 2 + 12 * i;
                    if (readInt.applyAsInt(entry, 2) == 0x0112) {
                        int o = readInt.applyAsInt(entry + 8, 2);
                        return o < 1 || o > 8 ? 1 : o;
                    }
                }
                return 1;
            }
            p += 2 + len;
        }
        return 1;
    }

    /**
     * Orientations 2..4 mirror or rotate by 180 degrees, and 5..8 also swap width and height. With
     * o = 6 and a 4x2 image, the result is 2x4 and its top-left comes from the source's
     * bottom-left, which is a clockwise quarter turn.
     */
    private static Decoded orient(Decoded image, int o) {
        if (o <= 1) {
            return image;
        }
        int w = image.w(), h = image.h();
        int nw = o >= 5 ? h : w, nh = o >= 5 ? w : h;
        int[] src = image.pixels();
        int[] dst = new int[src.length];
        for (int y = 0; y < nh; y++) {
            for (int x = 0; x < nw; x++) {
                int sx, sy;
                switch (o) {
                    case 2 -> {
                        sx = w - 1 - x;
                        sy = y;
                    }
                    case 3 -> {
                        sx = w - 1 - x;
                        sy = h - 1 - y;
                    }
                    case 4 -> {
                        sx = x;
                        sy = h - 1 - y;
                    }
                    case 5 -> {
                        sx = y;
                        sy = x;
                    }
                    case 6 -> {
                        sx = y;
                        sy = h - 1 - x;
                    }
                    case 7 -> {
                        sx = w - 1 - y;
                        sy = h - 1 - x;
                    }
                    default -> {
                        sx = w - 1 - y;
                        sy = x;
                    }
                }
                dst[y * nw + x] = src[sy * w + sx];
            }
        }
        return new Decoded(dst, nw, nh);
    }

    /**
     * Each int is written little-endian, so its low byte is the first of the four channels stb
     * reads. The encoder's output is collected through the callback; null means the write failed.
     * The callback and the native buffer are freed either way.
     */
    public static byte[] jpeg(int[] argb, int width, int height, int quality) {
        ByteBuffer pixels = MemoryUtil.memAlloc(width * height * 4);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream(
                Math.max(1024, width * height / 4));
        org.lwjgl.stb.STBIWriteCallback callback = org.lwjgl.stb.STBIWriteCallback.create(
                (context, data, size) -> {
                    byte[] chunk = new byte[size];
                    org.lwjgl.stb.STBIWriteCallback.getData(data, size).get(chunk);
                    out.write(chunk, 0, size);
                });
        try {
            pixels.order(java.nio.ByteOrder.LITTLE_ENDIAN).asIntBuffer()
                    .put(argb, 0, width * height);
            return org.lwjgl.stb.STBImageWrite.stbi_write_jpg_to_func(
                    callback, 0L, width, height, 4, pixels, quality) != 0
                    ? out.toByteArray() : null;
        } finally {
            callback.free();
            MemoryUtil.memFree(pixels);
        }
    }

    /**
     * Opens a native single-file dialog filtered by glob patterns; the UTF-8 strings live on the
     * stack frame until the dialog returns.
     */
    public static String openPicture(String title, String defaultPath, String... patterns) {
        try (MemoryStack stack = MemoryStack.stackPush()) {
            PointerBuffer filters = stack.mallocPointer(patterns.length);
            for (String pattern : patterns) {
                filters.put(stack.UTF8(pattern));
            }
            filters.flip();
            return TinyFileDialogs.tinyfd_openFileDialog(
                    title, null, filters, defaultPath, false);
        }
    }

    /**
     * Works in place. Alpha 255 is left as is and alpha 0 becomes all zero; other channels become
     * c*alpha/255, rounded. For example, 0x80FF4000 becomes 0x80802000.
     */
    public static int[] premultiply(int[] argb) {
        for (int i = 0; i < argb.length; i++) {
            int color = argb[i];
            int alpha = color >>> 24;
            if (alpha == 255) {
                continue;
            }
            if (alpha == 0) {
                argb[i] = 0;
                continue;
            }
            argb[i] = alpha << 24
                    | (((color >> 16) & 0xFF) * alpha + 127) / 255 << 16
                    | (((color >> 8) & 0xFF) * alpha + 127) / 255 << 8
                    | ((color & 0xFF) * alpha + 127) / 255;
        }
        return argb;
    }

    /**
     * Returns a plate texture id, or -1 when the caller should use the mip texture. A near size
     * lies within a quarter of the wanted width and height; e.g. for w = 80, 70 qualifies, since
     * 10 * 4 <= 80. The closest by summed difference wins.
     */
    private static int plate(ResourceLocation location, Source source, int w, int h) {
        Sized key = new Sized(location, w, h);
        Plate exact = PLATES.get(key);
        if (exact != null) {
            return exact.getId();
        }
        var variants = BY_ID.get(location);
        Sized near = null;
        if (variants != null) {
            for (Sized s : variants) {
                if (Math.abs(s.w() - w) * 4 <= w && Math.abs(s.h() - h) * 4 <= h
                        && (near == null || Math.abs(s.w() - w) + Math.abs(s.h() - h)
                        < Math.abs(near.w() - w) + Math.abs(near.h() - h))) {
                    near = s;
                }
            }
        }
        long now = System.nanoTime();
        long[] seen = WANTED.get(key);
        // The settle clock restarts unless this size was also asked for in this frame or the one
        // before.
        if (seen != null && seen[1] >= frame - 1) {
            seen[1] = frame;
        } else {
            seen = new long[]{now, frame};
            WANTED.put(key, seen);
        }
        boolean settled = now - seen[0] >= SETTLE;
        // Reads as (near && !settled) || over count || over area. With no near plate, a size bakes
        // immediately while the frame budget allows.
        if (near != null && !settled || bakedCount >= BAKE_COUNT || bakedArea >= BAKE_AREA) {
            return near == null ? -1 : PLATES.get(near).getId();
        }
        bakedCount++;
        bakedArea += w * h;
        WANTED.remove(key);

        // An exact size shares the source's pixel array instead of resampling.
        int[] pixels = w == source.w && h == source.h
                ? source.pixels : resample(source.pixels, source.w, source.h, w, h);
        Plate plate = new Plate(new int[][]{pixels}, new int[]{w}, new int[]{h});
        PLATES.put(key, plate);
        BY_ID.computeIfAbsent(location, k -> new java.util.ArrayList<>(2)).add(key);
        plateArea += (long) w * h;
        Window window = Minecraft.getInstance().getWindow();
        long budget = Math.max(BUDGET, 3L * window.getWidth() * window.getHeight());
        var cold = PLATES.entrySet().iterator();
        while (plateArea > budget && cold.hasNext()) {
            var entry = cold.next();
            // The plate just made is never evicted, even when it alone is over budget.
            if (entry.getKey().equals(key)) {
                continue;
            }
            plateArea -= (long) entry.getKey().w() * entry.getKey().h();
            unlist(entry.getKey());
            entry.getValue().close();
            cold.remove();
        }
        return plate.getId();
    }

    /**
     * Keeps BY_ID in step with PLATES, and drops a location's list once it is empty.
     */
    private static void unlist(Sized key) {
        var ids = BY_ID.get(key.id());
        if (ids != null) {
            ids.remove(key);
            if (ids.isEmpty()) {
                BY_ID.remove(key.id());
            }
        }
    }

    /**
     * Separable area-weighted box filter over premultiplied pixels. Each source texel is weighted
     * by its overlap with the target cell; for sw = 3 and dw = 2, target 0 takes texel 0 at 2/3
     * and texel 1 at 1/3. The floats keep the bytes in order from low to high, with alpha last.
     */
    public static int[] resample(int[] src, int sw, int sh, int dw, int dh) {
        float[] horizontal = new float[dw * sh * 4];
        for (int x = 0; x < dw; x++) {
            double lo = x * (double) sw / dw;
            double hi = (x + 1) * (double) sw / dw;
            int from = (int) Math.floor(lo);
            int to = Math.min(sw - 1, (int) Math.ceil(hi) - 1);
            for (int sx = from; sx <= to; sx++) {
                float weight = (float) ((Math.min(hi, sx + 1) - Math.max(lo, sx)) / (hi - lo));
                for (int y = 0; y < sh; y++) {
                    int color = src[y * sw + sx];
                    float[] acc = horizontal;
                    int i = (y * dw + x) * 4;
                    acc[i] += (color & 0xFF) * weight;
                    acc[i + 1] += ((color >> 8) & 0xFF) * weight;
                    acc[i + 2] += ((color >> 16) & 0xFF) * weight;
                    acc[i + 3] += (color >>> 24) * weight;
                }
            }
        }
        float[] vertical = new float[dw * dh * 4];
        for (int y = 0; y < dh; y++) {
            double lo = y * (double) sh / dh;
            double hi = (y + 1) * (double) sh / dh;
            int from = (int) Math.floor(lo);
            int to = Math.min(sh - 1, (int) Math.ceil(hi) - 1);
            for (int sy = from; sy <= to; sy++) {
                float weight = (float) ((Math.min(hi, sy + 1) - Math.max(lo, sy)) / (hi - lo));
                int rowSrc = sy * dw * 4;
                int rowDst = y * dw * 4;
                for (int i = 0; i < dw * 4; i++) {
                    vertical[rowDst + i] += horizontal[rowSrc + i] * weight;
                }
            }
        }
        // Colour channels are clamped to no more than alpha, so the output remains valid
        // premultiplied data.
        int[] out = new int[dw * dh];
        for (int i = 0; i < out.length; i++) {
            int a = channel(vertical[i * 4 + 3] / 255);
            int r = Math.min(a, channel(vertical[i * 4 + 2] / 255));
            int g = Math.min(a, channel(vertical[i * 4 + 1] / 255));
            int b = Math.min(a, channel(vertical[i * 4] / 255));
            out[i] = a << 24 | r << 16 | g << 8 | b;
        }
        return out;
    }

    /**
     * Averages 2x2 blocks, using 1 along an axis whose size is already 1, and rounds by adding
     * n/2. With an odd size, such as 5 going to 2, the last column or row is left out.
     */
    private static int[] half(int[] src, int sw, int sh, int dw, int dh) {
        int[] dst = new int[dw * dh];
        int fx = sw > 1 ? 2 : 1;
        int fy = sh > 1 ? 2 : 1;
        int n = fx * fy;
        int round = n / 2;
        for (int y = 0; y < dh; y++) {
            for (int x = 0; x < dw; x++) {
                int r = 0, g = 0, b = 0, a = 0;
                for (int by = 0; by < fy; by++) {
                    for (int bx = 0; bx < fx; bx++) {
                        int s = src[(y * fy + by) * sw + x * fx + bx];
                        b += s & 0xFF;
                        g += (s >> 8) & 0xFF;
                        r += (s >> 16) & 0xFF;
                        a += s >>> 24;
                    }
                }
                dst[y * dw + x] = ((a + round) / n) << 24 | ((r + round) / n) << 16
                        | ((g + round) / n) << 8 | ((b + round) / n);
            }
        }
        return dst;
    }

    /**
     * A picture's size, its pixels (null once large pictures have built their mips), and a lazily
     * built mip texture.
     */
    private static final class Source {
        final int w;
        final int h;
        int[] pixels;
        private Plate mips;

        Source(int[] pixels, int w, int h) {
            this.w = w;
            this.h = h;
            this.pixels = pixels;
            if ((long) w * h > KEEP) {
                mips();
                this.pixels = null;
            }
        }

        /**
         * Levels are floor(log2(max side)). For 300x100 that is 8, halving down to 150x50 and on
         * to 1x1, with each side floored and kept at least 1.
         */
        int mips() {
            if (mips == null) {
                int levels = 31 - Integer.numberOfLeadingZeros(Math.max(w, h));
                int[][] sources = new int[levels + 1][];
                int[] widths = new int[levels + 1];
                int[] heights = new int[levels + 1];
                sources[0] = pixels;
                widths[0] = w;
                heights[0] = h;
                for (int level = 1; level <= levels; level++) {
                    widths[level] = Math.max(1, widths[level - 1] / 2);
                    heights[level] = Math.max(1, heights[level - 1] / 2);
                    sources[level] = half(
                            sources[level - 1], widths[level - 1], heights[level - 1],
                            widths[level], heights[level]);
                }
                mips = new Plate(sources, widths, heights);
            }
            return mips.getId();
        }

        /**
         * Releases the texture and clears the field; the pixel array stays.
         */
        void close() {
            if (mips != null) {
                mips.close();
            }
            mips = null;
        }
    }

    /**
     * A GL texture built from the given pixel levels; load does nothing because the data comes
     * from arrays, not resources.
     */
    private static final class Plate extends AbstractTexture {

        Plate(int[][] levels, int[] widths, int[] heights) {
            int highest = levels.length - 1;

            // prepareImage allocates and binds level 0. The other levels are allocated empty, and
            // MAX_LEVEL and MAX_LOD stop sampling from going past the highest one.
            TextureUtil.prepareImage(getId(), 0, widths[0], heights[0]);
            for (int level = 1; level <= highest; level++) {
                GlStateManager._texImage2D(GL_TEXTURE_2D, level, GL_RGBA,
                        widths[level], heights[level], 0, GL_RGBA, GL_UNSIGNED_BYTE, null);
            }
            GlStateManager._texParameter(GL_TEXTURE_2D, GL_TEXTURE_MAX_LEVEL, highest);
            GlStateManager._texParameter(GL_TEXTURE_2D, GL_TEXTURE_MAX_LOD, highest);
            for (int level = 0; level <= highest; level++) {
                // upload 가 끝나면 이미지를 스스로 닫습니다
                NativeImage image = new NativeImage(widths[level], heights[level], false);
                int[] pixels = levels[level];
                int w = widths[level];
                for (int i = 0; i < pixels.length; i++) {
                    image.setPixelRGBA(i % w, i / w, pixels[i]);
                }
                // Uploads with linear filtering, clamped edges and mipmapped sampling only when
                // there is more than one level.
                image.upload(level, 0, 0, 0, 0, widths[level], heights[level],
                        true, true, highest > 0, true);
            }
        }

        @Override
        public void load(ResourceManager manager) {
        }

        @Override
        public void close() {
            releaseId();
        }
    }
}

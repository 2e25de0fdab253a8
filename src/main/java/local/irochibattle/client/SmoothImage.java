/*
 * Draws a texture resource into a GUI box by first box-filtering it to exactly the number of
 * screen pixels the box covers, then drawing that pre-scaled texture aligned to whole pixels. draw
 * reads each resource once through read, which premultiplies alpha, and caches the result in
 * SOURCES. It then builds one texture per resource and pixel size through resample and caches it
 * in PLATES. A reload listener on the mod bus closes every cached texture and empties both maps,
 * so everything is rebuilt from the new resources. Both maps are plain HashMaps without locking,
 * shared by draw and the listener.
 */
package local.irochibattle.client;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;

import org.joml.Matrix4f;

/**
 * Draws an image smoothly scaled to its on-screen size: the source resource is
 * box-filtered down to an exact-size texture, cached per image and size, and drawn
 * aligned to the screen-pixel grid.
 */
@EventBusSubscriber(modid = "irochibattle", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class SmoothImage {
    private SmoothImage() {
    }

    /**
     * Cache key for a texture: the same resource at another pixel size is a separate entry through
     * record equality.
     */
    private record Sized(ResourceLocation id, int width, int height) {
    }

    /**
     * Premultiplied pixels in row-major order, width * height entries, keeping the byte positions
     * read produced.
     */
    private record Source(int[] pixels, int width, int height) {
    }

    /**
     * An empty Optional caches a failed read, so a missing or broken resource is not reread on
     * every draw until the next reload.
     */
    private static final Map<ResourceLocation, Optional<Source>> SOURCES = new HashMap<>();
    /**
     * Textures owned by this class; they are closed only by the reload listener, and the map grows
     * with each distinct size drawn.
     */
    private static final Map<Sized, DynamicTexture> PLATES = new HashMap<>();

    @SubscribeEvent
    public static void reload(RegisterClientReloadListenersEvent event) {
        event.registerReloadListener((ResourceManagerReloadListener) manager -> {
            // A resource reload drops sources and textures; they are rebuilt on demand.
            PLATES.values().forEach(DynamicTexture::close);
            PLATES.clear();
            SOURCES.clear();
        });
    }

    /**
     * Draws {@code resource} inside the {@code width} x {@code height} box at
     * ({@code x}, {@code y}), tinted by {@code color} with its alpha premultiplied.
     * Flushes the GuiGraphics first so it layers in draw order.
     *
     * @return whether the smooth path ran; {@code false} when the pose has rotation,
     *         skew or a non-positive scale, the source cannot be read, or the
     *         scaled image would exceed 512 pixels on a side.
     */
    static boolean draw(GuiGraphics graphics, ResourceLocation resource, float x, float y,
                        float width, float height, Color color) {
        Minecraft minecraft = Minecraft.getInstance();
        Matrix4f pose = graphics.pose().last().pose();
        // Zero off-diagonal terms mean no rotation or skew, and positive diagonal terms are needed
        // because the sizes below scale by m00 and m11 and the corner math divides by them.
        if (pose.m01() != 0.0F || pose.m10() != 0.0F || pose.m00() <= 0.0F || pose.m11() <= 0.0F) {
            return false;
        }
        // read never returns null, so computeIfAbsent stores failures as well as successes.
        Source source = SOURCES.computeIfAbsent(resource, SmoothImage::read).orElse(null);
        if (source == null) {
            return false;
        }
        double guiScale = minecraft.getWindow().getGuiScale();
        // For example, a 32-unit box with pose scale 1 and GUI scale 3 gives a 96-pixel plate;
        // Math.max keeps tiny, zero or negative boxes at one pixel.
        int plateWidth = Math.max(1, (int) Math.round(pose.m00() * width * guiScale));
        int plateHeight = Math.max(1, (int) Math.round(pose.m11() * height * guiScale));
        if (plateWidth > 512 || plateHeight > 512) {
            return false;
        }
        // Pixels are copied row-major: with a width of 96, index 100 lands at column 4, row 1.
        DynamicTexture plate = PLATES.computeIfAbsent(new Sized(resource, plateWidth, plateHeight), sized -> {
            int[] scaled = resample(source.pixels, source.width, source.height, sized.width, sized.height);
            NativeImage image = new NativeImage(sized.width, sized.height, false);
            for (int i = 0; i < scaled.length; i++) {
                image.setPixelRGBA(i % sized.width, i / sized.width, scaled[i]);
            }
            return new DynamicTexture(image);
        });
        // Align the plate to the screen-pixel grid, centered on the requested box.
        double centerX = (pose.m00() * (x + width / 2.0F) + pose.m30()) * guiScale;
        double centerY = (pose.m11() * (y + height / 2.0F) + pose.m31()) * guiScale;
        // Rounding the top-left corner to a whole screen pixel makes each texel cover exactly one
        // pixel; a center of 150.4 with a 96-pixel plate gives 102.4, rounded to 102.
        double px0 = Math.round(centerX - plateWidth / 2.0);
        double py0 = Math.round(centerY - plateHeight / 2.0);
        // Inverts the GUI scale, translation and pose scale, so after the pose is applied this
        // corner falls back on screen pixel px0.
        float x0 = (float) ((px0 / guiScale - pose.m30()) / pose.m00());
        float y0 = (float) ((py0 / guiScale - pose.m31()) / pose.m11());
        // The far edge is exactly plateWidth screen pixels from x0, however the box's own width
        // rounded.
        float x1 = x0 + (float) (plateWidth / guiScale / pose.m00());
        float y1 = y0 + (float) (plateHeight / guiScale / pose.m11());
        graphics.flush();
        float alpha = color.getAlpha() / 255.0F;
        RenderSystem.setShader(GameRenderer::getPositionTexShader);
        RenderSystem.setShaderTexture(0, plate.getId());
        RenderSystem.enableBlend();
        // The plate and the tint are alpha-premultiplied, so blend accordingly.
        RenderSystem.blendFuncSeparate(GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA,
                GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
        // For a color of (255, 128, 0, 128), alpha is about 0.502 and the tint becomes roughly
        // (0.502, 0.252, 0, 0.502).
        RenderSystem.setShaderColor(color.getRed() / 255.0F * alpha, color.getGreen() / 255.0F * alpha,
                color.getBlue() / 255.0F * alpha, alpha);
        // The finally block restores the shader color and blend function even if building the quad
        // throws, so later drawing is not tinted.
        try {
            BufferBuilder builder = Tesselator.getInstance()
                    .begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_TEX);
            // The four corners span the whole texture from UV (0, 0) to (1, 1) and go through the
            // pose like the rest of the GUI.
            builder.addVertex(pose, x0, y0, 0).setUv(0, 0);
            builder.addVertex(pose, x0, y1, 0).setUv(0, 1);
            builder.addVertex(pose, x1, y1, 0).setUv(1, 1);
            builder.addVertex(pose, x1, y0, 0).setUv(1, 0);
            BufferUploader.drawWithShader(builder.buildOrThrow());
        } finally {
            RenderSystem.setShaderColor(1, 1, 1, 1);
            RenderSystem.defaultBlendFunc();
        }
        return true;
    }

    private static Optional<Source> read(ResourceLocation resource) {
        Optional<Resource> found = Minecraft.getInstance().getResourceManager().getResource(resource);
        if (found.isEmpty()) {
            return Optional.empty();
        }
        // Try-with-resources closes both the stream and the decoded image whether or not decoding
        // succeeds.
        try (InputStream stream = found.get().open(); NativeImage image = NativeImage.read(stream)) {
            int[] argb = image.getPixelsRGBA();
            for (int i = 0; i < argb.length; i++) {
                // Premultiply the color channels by alpha.
                int abgr = argb[i];
                // Alpha sits in the top byte; the other three bytes are premultiplied in place,
                // keeping their positions.
                int alpha = abgr >>> 24;
                // Adding 127 before the integer division rounds to nearest: alpha 128 and channel
                // 200 give (25600 + 127) / 255 = 100.
                argb[i] = alpha == 0xFF ? abgr : alpha == 0x00 ? 0
                        : alpha << 24
                        | (((abgr >> 16) & 0xFF) * alpha + 127) / 255 << 16
                        | (((abgr >> 8) & 0xFF) * alpha + 127) / 255 << 8
                        | ((abgr & 0xFF) * alpha + 127) / 255;
            }
            return Optional.of(new Source(argb, image.getWidth(), image.getHeight()));
        } catch (IOException | RuntimeException exception) {
            // Any IO or runtime failure becomes empty, which draw caches until the next reload.
            return Optional.empty();
        }
    }

    /** Box filter: each output pixel averages the source area it covers, weighted by
     *  overlap. Premultiplied pixels in and out. */
    private static int[] resample(int[] argb, int sourceWidth, int sourceHeight, int width, int height) {
        // Separable two passes: width first, then height.
        float[] widened = new float[width * sourceHeight * 4];
        // Output column ox covers source span [ox * sourceWidth / width, (ox + 1) * sourceWidth /
        // width); with 4 source columns and 3 outputs, column 1 covers 1.333 to 2.667.
        for (int ox = 0; ox < width; ox++) {
            double cellStart = (double) ox * sourceWidth / width;
            double cellEnd = (double) (ox + 1) * sourceWidth / width;
            // Stopping at ceil(cellEnd) - 1 skips a pixel the cell only touches at its edge, and
            // the min guards against floating-point overshoot past the last column.
            for (int sx = (int) Math.floor(cellStart); sx <= Math.min(sourceWidth - 1, (int) Math.ceil(cellEnd) - 1); sx++) {
                // Weights for one cell sum to 1; in the example above columns 1 and 2 each weigh
                // 0.5. When enlarging, a cell lies inside one source pixel, so that pixel gets
                // weight 1.
                float weight = (float) ((Math.min(cellEnd, sx + 1) - Math.max(cellStart, sx)) / (cellEnd - cellStart));
                for (int sy = 0; sy < sourceHeight; sy++) {
                    int pixel = argb[sy * sourceWidth + sx];
                    // widened holds width x sourceHeight pixels, four floats each, ordered from
                    // the lowest byte up.
                    int at = (sy * width + ox) * 4;
                    widened[at] += (pixel & 0xFF) * weight;
                    widened[at + 1] += ((pixel >> 8) & 0xFF) * weight;
                    widened[at + 2] += ((pixel >> 16) & 0xFF) * weight;
                    widened[at + 3] += (pixel >>> 24) * weight;
                }
            }
        }
        // The second pass repeats the first along rows, reading the horizontally filtered buffer.
        float[] scaled = new float[width * height * 4];
        for (int oy = 0; oy < height; oy++) {
            double cellStart = (double) oy * sourceHeight / height;
            double cellEnd = (double) (oy + 1) * sourceHeight / height;
            for (int sy = (int) Math.floor(cellStart); sy <= Math.min(sourceHeight - 1, (int) Math.ceil(cellEnd) - 1); sy++) {
                float weight = (float) ((Math.min(cellEnd, sy + 1) - Math.max(cellStart, sy)) / (cellEnd - cellStart));
                // The weight is the same for every float in a row, so the whole row of width * 4
                // values is accumulated in one loop.
                for (int ox = 0; ox < width * 4; ox++) {
                    scaled[oy * width * 4 + ox] += widened[sy * width * 4 + ox] * weight;
                }
            }
        }
        int[] out = new int[width * height];
        for (int i = 0; i < out.length; i++) {
            // Rounding and clamping keep each channel in a byte even when float sums drift
            // slightly outside 0..255.
            int a = Math.clamp(Math.round(scaled[i * 4 + 3]), 0, 255);
            // Color channels never exceed alpha, keeping the pixel valid premultiplied.
            int red = Math.min(a, Math.clamp(Math.round(scaled[i * 4 + 2]), 0, 255));
            int green = Math.min(a, Math.clamp(Math.round(scaled[i * 4 + 1]), 0, 255));
            int blue = Math.min(a, Math.clamp(Math.round(scaled[i * 4]), 0, 255));
            // Repacks the channels into the byte positions they were read from.
            out[i] = a << 24 | red << 16 | green << 8 | blue;
        }
        return out;
    }
}

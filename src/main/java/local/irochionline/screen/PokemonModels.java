package local.irochionline.screen;

import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.systems.RenderSystem;
import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.api.pokemon.PokemonBuilder;
import com.pixelmonmod.pixelmon.api.pokemon.species.dimensions.Dimensions;
import com.pixelmonmod.pixelmon.client.gui.ScreenHelper;
import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

import org.joml.Matrix4f;
import org.slf4j.LoggerFactory;

/**
 * Animated Pokemon models for roster cells.
 *
 * Each model is rendered once into an offscreen target and its covered pixels
 * are measured; that measured extent then sets the scale and offset of the
 * model inside its cell. Species body dimensions are the fallback when
 * measuring fails or is disabled. Entities are cached per sprite key
 * (LRU-capped) and dropped on level change.
 */
final class PokemonModels {
    private static final int LIMIT = 32;
    /** Share of the cell the model fills when fitting falls back to its body
     *  dimensions. */
    private static final float FIT = Float.parseFloat(System.getProperty("irochi.model.fit", "0.56"));
    /** Facing turn, in degrees. */
    private static final float TURN = Float.parseFloat(System.getProperty("irochi.model.turn", "410"));
    /** Live entity instances, LRU-capped. */
    private static final Map<String, PixelmonEntity> CACHE = new LinkedHashMap<>(32, 0.75F, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, PixelmonEntity> eldest) {
            return size() > LIMIT;
        }
    };

    /**
     * Extent measurement state for one model. {@code extent} is the
     * pixel-measured envelope {minX, minY, maxX, maxY} in model coordinates at
     * unit scale, null until a measurement succeeds. Failures wait an interval
     * and retry; after the retry budget fitting settles on the body-size
     * estimate. After a success, one later measurement widens the envelope.
     */
    static final class Fit {
        float[] extent;
        int tries;
        long next;
        /** When a successful measurement is measured once more to widen the
         *  envelope. */
        long recheck;
        /** Fitting settled for this model, on the measured envelope or on the
         *  body-size estimate: no more attempts. */
        boolean done;
    }

    /** Failed measurements before fitting settles on the estimate. */
    private static final int TRIES = 60;

    /** Draws the model at the given scale at the current pose origin. */
    interface Probe {
        void draw(GuiGraphics drawer, float scale);
    }

    private static final Map<String, Fit> FITS = new HashMap<>();

    /** Share of the cell, per axis, the measured envelope should fill. */
    static final float ROOM = Float.parseFloat(System.getProperty("irochi.model.room", "0.9"));

    /**
     * Whether fitting uses pixel-measured extents (off: body-size estimate
     * every time, no offscreen targets).
     */
    private static final boolean MEASURE = !"false".equalsIgnoreCase(System.getProperty("irochi.model.measure"));

    private static Object level;
    private static boolean warned;

    private PokemonModels() {  }

    /** "sprite:species:form:palette" -> a live entity instance. */
    private static PixelmonEntity create(String key) {
        Minecraft minecraft = Minecraft.getInstance();
        String[] parts = key.substring(7).toLowerCase(Locale.ROOT).split(":");
        PokemonBuilder builder = PokemonBuilder.builder();
        try {
            builder = builder.species(Integer.parseInt(parts[0]));
        } catch (NumberFormatException namesake) {
            builder = builder.species(parts[0]);
        }
        boolean shiny = parts[parts.length - 1].equals("shiny");
        String form = parts.length > 1 && !parts[1].equals("shiny") ? parts[1] : "";
        String palette = shiny ? "shiny" : parts.length > 2 ? parts[2] : "";
        if (!form.isEmpty() && !form.equals("base")) builder = builder.form(form);
        if (!palette.isEmpty()) builder = builder.palette(palette);
        Pokemon pokemon = builder.build();
        if (pokemon == null) return null;
        PixelmonEntity renderer = new PixelmonEntity(minecraft.level, pokemon);
        renderer.setAnimation("idle");
        renderer.setOnGround(true);
        renderer.tick();
        return renderer;
    }

    /**
     * The drawn extent of the model, in model coordinates at unit scale,
     * measured off the actual render: an offscreen target the size of the
     * window, cleared to transparent, the model drawn at its anchor, then its
     * pixels downloaded and reduced to bounds. A model touching the target's
     * edge is measured again at half scale; an empty or degenerate extent
     * counts as a failure (null).
     */
    private static float[] measure(GuiGraphics drawer, Probe draw, float height, float width, float base) {
        Minecraft minecraft = Minecraft.getInstance();
        Window window = minecraft.getWindow();
        int targetWidth = window.getWidth();
        int targetHeight = window.getHeight();
        float scale = (float) window.getGuiScale();
        if (targetWidth < 16 || targetHeight < 16 || scale <= 0F) return null;
        float sourceWidth = targetWidth / scale;
        float sourceHeight = targetHeight / scale;
        /* Fixed anchor point the model is drawn at while measuring. */
        float anchorX = sourceWidth / 2F;
        float anchorY = sourceHeight * 0.66F;
        float reference = Math.min(sourceHeight * 0.3F / height, sourceWidth * 0.2F / width) * base;
        drawer.flush();
        int[] scissor = Glass.pauseScissor();
        TextureTarget target = new TextureTarget(targetWidth, targetHeight, true, Minecraft.ON_OSX);
        try {
            target.setClearColor(0F, 0F, 0F, 0F);
            target.clear(Minecraft.ON_OSX);
            target.bindWrite(true);
            drawer.pose().pushPose();
            drawer.pose().setIdentity();
            drawer.pose().translate(anchorX, anchorY, 0F);
            try {
                draw.draw(drawer, reference);
                drawer.flush();
            } finally {
                drawer.pose().popPose();
            }
            try (NativeImage pixels = new NativeImage(targetWidth, targetHeight, false)) {
                RenderSystem.bindTexture(target.getColorTextureId());
                pixels.downloadTexture(0, false);
                int left = targetWidth;
                int top = targetHeight;
                int right = -1;
                int bottom = -1;
                for (int row = 0; row < targetHeight; row += 2)
                    for (int column = 0; column < targetWidth; column += 2)
                        /* Covered: alpha (the top byte) above 40/255. */
                        if (pixels.getPixelRGBA(column, row) >>> 24 > 40) {
                            if (column < left) left = column;
                            if (column > right) right = column;
                            if (row < top) top = row;
                            if (row > bottom) bottom = row;
                        }
                if (right < 0) return null;
                if (left <= 2 || top <= 2 || right >= targetWidth - 4 || bottom >= targetHeight - 4)
                    /* The model reached the target's edge, so the measurement
                     * may be cut off: retry smaller while any room remains. */
                    return base > 0.3F ? measure(drawer, draw, height, width, base * 0.5F) : null;
                /* Pixel bounds back to gui units relative to the anchor,
                 * divided by the drawing scale. */
                float minX = (left / scale - anchorX) / reference;
                float maxX = ((right + 2) / scale - anchorX) / reference;
                float minY = ((targetHeight - (bottom + 2)) / scale - anchorY) / reference;
                float maxY = ((targetHeight - top) / scale - anchorY) / reference;
                if (maxX - minX < 0.02F || maxY - minY < 0.02F) return null;
                return new float[]{minX, minY, maxX, maxY};
            }
        } finally {
            target.destroyBuffers();
            minecraft.getMainRenderTarget().bindWrite(true);
            /* Restore the main target, default blending and the paused
             * scissor. */
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            Glass.resumeScissor(scissor);
        }
    }

    /**
     * The fit state for one model key, with its extent measured when due.
     */
    static Fit fit(GuiGraphics drawer, String key, Probe draw, float height, float width) {
        Minecraft minecraft = Minecraft.getInstance();
        if (level != minecraft.level) {
            CACHE.clear();
            FITS.clear();
            level = minecraft.level;
        }
        Fit fit = FITS.computeIfAbsent(key, ignored -> new Fit());
        if (!fit.done) {
            long now = System.nanoTime();
            try {
                if (!MEASURE) fit.done = true;
                else if (fit.extent == null) {
                    if (now >= fit.next) {
                        float[] extent = measure(drawer, draw, height, width, 1F);
                        if (extent != null) {
                            fit.extent = extent;
                            fit.recheck = now + 450_000_000L;
                        } else {
                            fit.next = now + 70_000_000L;
                            if (++fit.tries >= TRIES) fit.done = true;
                        }
                    }
                } else if (now >= fit.recheck) {
                    /* Widen the envelope with one more measurement. */
                    float[] extent = measure(drawer, draw, height, width, 1F);
                    if (extent != null) fit.extent = new float[]{
                        Math.min(fit.extent[0], extent[0]), Math.min(fit.extent[1], extent[1]),
                        Math.max(fit.extent[2], extent[2]), Math.max(fit.extent[3], extent[3])};
                    fit.done = true;
                }
            } catch (RuntimeException crash) {
                fit.done = true; // the bounds estimate is the rest of this model's life
                if (!warned) {
                    warned = true;
                    LoggerFactory.getLogger(PokemonModels.class)
                        .warn("Pokemon model bounds could not be measured; fitting by body size", crash);
                }
            }
        }
        return fit;
    }

    /**
     * Draws the model into the given cell and reports whether it could;
     * anything unavailable returns false so the caller uses sprites.
     */
    static boolean draw(GuiGraphics drawer, String spriteKey, float centerX, float top, float width, float height, float shade) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null || spriteKey == null || !spriteKey.startsWith("sprite:")) return false;
        if (level != minecraft.level) {
            CACHE.clear();
            FITS.clear();
            level = minecraft.level;
        }
        try {
            PixelmonEntity entity;
            if (CACHE.containsKey(spriteKey)) entity = CACHE.get(spriteKey);
            else {
                entity = create(spriteKey);
                CACHE.put(spriteKey, entity);
                FITS.remove(spriteKey); // a new instance restarts measurement
            }
            if (entity == null) return false;
            Dimensions dimensions = entity.getForm().getDimensions();
            float spriteHeight = (float) Math.max(0.2, dimensions.getHeight());
            float spriteWidth = (float) Math.max(0.2, dimensions.getWidth());
            drawer.flush();
            Fit fit = fit(drawer, spriteKey, (cell, base) -> {
                entity.setRenderColor(new float[]{1F, 1F, 1F, 1F});
                ScreenHelper.drawEntity(cell, entity, 0, 0, base, TURN, 0F);
            }, spriteHeight, spriteWidth);
            if (fit.extent == null && !fit.done) return true; // measurement pending: nothing drawn this frame
            float scale;
            float offsetX = 0F;
            float offsetY = 0F;
            float[] bounds = fit.extent;
            if (bounds != null) {
                /* Measured envelope: the tighter axis sets the uniform scale,
                 * the envelope is centred horizontally and its top lifted to
                 * the anchor line. */
                scale = Math.min(width / (bounds[2] - bounds[0]), height / (bounds[3] - bounds[1])) * ROOM;
                offsetX = -(bounds[0] + bounds[2]) / 2F * scale;
                offsetY = -Math.max(0F, bounds[3]) * scale;
            } else {
                scale = Math.min(height / spriteHeight, width / spriteWidth) * FIT;
            }
            float luminance = 1F - Math.max(0F, Math.min(1F, shade));
            entity.setRenderColor(new float[]{luminance, luminance, luminance, 1F});
            Matrix4f matrix = drawer.pose().last().pose();
            float bleed = Math.min(width, height) * 0.06F;
            /* Clip to the cell plus a small margin. */
            drawer.enableScissor(
                (int) Math.floor(matrix.m00() * (centerX - width / 2F - bleed) + matrix.m30()),
                (int) Math.floor(matrix.m11() * (top - height - bleed) + matrix.m31()),
                (int) Math.ceil(matrix.m00() * (centerX + width / 2F + bleed) + matrix.m30()),
                (int) Math.ceil(matrix.m11() * (top + bleed) + matrix.m31()));
            drawer.pose().pushPose();
            drawer.pose().translate(centerX + offsetX, top + offsetY, 0F);
            try {
                ScreenHelper.drawEntity(drawer, entity, 0, 0, scale, TURN, 0F);
                drawer.flush();
            } finally {
                drawer.pose().popPose();
                drawer.disableScissor();
            }
            return true;
        } catch (Throwable crash) {
            CACHE.put(spriteKey, null);
            if (!warned) {
                warned = true;
                LoggerFactory.getLogger(PokemonModels.class)
                    .warn("Pokemon model preview failed for {}; using sprites", spriteKey, crash);
            }
            return false;
        }
    }
}

package local.irochionline.screen;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.loading.FMLPaths;

import org.slf4j.LoggerFactory;

/**
 * The backdrop a look brings with it: a background image drawn behind the panel,
 * plus, for bundled packs, the character art anchored to its lower right corner.
 *
 * <p>The background is scaled to cover the panel and cropped evenly on both axes;
 * the crop is a UV window into the texture (see {@link UiImages#rounded}).
 *
 * <p>A player's own photos are copied into {@link #DIR} and loaded off-thread.
 */
final class ThemeArt {
    private ThemeArt() {}

    /** Where a player's own background photos live. */
    private static final Path DIR =
            FMLPaths.CONFIGDIR.get().resolve("irochi-online").resolve("backgrounds");

    /** Size a photo is scaled down to just cover. */
    private static final int COVER_W = 1920;

    private static final int COVER_H = 1080;
    /** Inset of the character from the panel's right edge. */
    private static final float MASCOT_RIGHT = 10.5f;
    /** Box the character is fitted into. */
    private static final float MASCOT_W = 375f, MASCOT_H = 315f;

    /** Photos already uploaded as textures. */
    private static final Set<String> LOADED = ConcurrentHashMap.newKeySet();

    private static final Set<String> LOADING = ConcurrentHashMap.newKeySet();
    /** A file that would not read is not re-read forever. */
    private static final Set<String> FAILED = ConcurrentHashMap.newKeySet();

    private static volatile boolean picking;

    /**
     * A photo this player owns is {@code photo:<file>}; anything else names a bundled
     * pack with its own {@code -bg} image. {@code null} and {@code ditto} have none.
     */
    static ResourceLocation background(String art) {
        if (art == null || art.equals("ditto")) return null;
        var owned = photoFile(art);
        if (owned != null) {
            load(owned);
            return photoId(owned);
        }
        return ResourceLocation.fromNamespaceAndPath(
                "irochionline", "textures/theme/pack/" + art + "-bg.jpg");
    }

    private static ResourceLocation mascot(String art) {
        if (art == null || art.equals("ditto") || photoFile(art) != null) return null;
        return ResourceLocation.fromNamespaceAndPath(
                "irochionline", "textures/theme/pack/" + art + "-mascot.png");
    }

    /** {@code photo:foo.png} → {@code foo.png}, or {@code null} when not a photo. */
    private static String photoFile(String art) {
        return art.startsWith("photo:") ? art.substring("photo:".length()) : null;
    }

    private static ResourceLocation photoId(String file) {
        return ResourceLocation.fromNamespaceAndPath(
                "irochionline",
                "theme_art/photo/"
                        + file.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9._-]", "_"));
    }

    /** True when a photo this player saved is still on disk. */
    static boolean photoExists(String art) {
        var file = photoFile(art);
        return file != null && Files.isRegularFile(DIR.resolve(file));
    }

    /**
     * The artwork, or {@code false} when there is none (so the caller falls back
     * to its flat gradient).
     */
    static boolean backdrop(
            GuiGraphics g, float x, float y, float w, float h, float r) {
        var art = Theme.art();
        var bg = background(art);

        var size = bg == null ? null : UiImages.size(bg);
        if (size == null) return false;

        var crop = cover(size[0], size[1], w, h);
        UiImages.rounded(
                g,
                bg,
                x,
                y,
                w,
                h,
                r,
                crop[0],
                crop[1],
                crop[2] - crop[0],
                crop[3] - crop[1]);

        var mascot = mascot(art);
        var dim = mascot == null ? null : UiImages.size(mascot);
        if (dim != null) {
            var box = fit(dim[0], dim[1], MASCOT_W, MASCOT_H);
            // Clip the character to the rounded panel.
            UiImages.round(g, x, y, w, h, r);
            try {
                UiImages.draw(
                        g,
                        mascot,
                        x + w - MASCOT_RIGHT - box[0],
                        y + h - box[1],
                        box[0],
                        box[1]);
            } finally {
                UiImages.unround();
            }
        }
        return true;
    }

    /**
     * A small preview of a look's art for the theme cards. {@code mascot} also draws
     * the character, clipped to the card.
     *
     * <p>{@code false} when there is no art here, so the caller paints its own tile.
     */
    static boolean thumb(
            GuiGraphics g, String art, float x, float y, float w, float h, float r,
            boolean mascot) {
        if ("ditto".equals(art)) return mascot && ThemeDeco.thumb(g, x, y, w, h, r);

        var bg = background(art);

        var size = bg == null ? null : UiImages.size(bg);
        if (size == null) return false;

        var crop = cover(size[0], size[1], w, h);
        UiImages.rounded(g, bg, x, y, w, h, r, crop[0], crop[1], crop[2] - crop[0], crop[3] - crop[1]);

        var figure = mascot ? mascot(art) : null;
        var pose = figure == null ? null : UiImages.size(figure);
        if (pose != null) {
            var box = fit(pose[0], pose[1], w * 0.44f, h * 0.86f);
            UiImages.round(g, x, y, w, h, r);
            try {
                UiImages.draw(g, figure, x + w - 4.5f - box[0], y + h - box[1], box[0], box[1]);
            } finally {
                UiImages.unround();
            }
        }
        return true;
    }

    /**
     * The centred crop window {@code [u0, v0, u1, v1]} that lets a texture fill a box
     * without distortion — {@code background-size: cover} as coordinates.
     */
    private static float[] cover(int w, int h, float boxW, float boxH) {
        float scale = Math.max(boxW / w, boxH / h);
        float sw = boxW / (w * scale), sh = boxH / (h * scale);
        return new float[] {(1 - sw) / 2, (1 - sh) / 2, (1 + sw) / 2, (1 + sh) / 2};
    }

    static float[] fit(int w, int h, float boxW, float boxH) {
        float scale = Math.min(boxW / w, boxH / h);
        return new float[] {w * scale, h * scale};
    }

    /** Lets the player choose a picture, copies it into {@link #DIR} and hands back a photo look. */
    static void pick(Consumer<Theme.Look> picked) {
        if (picking) return;
        picking = true;
        var thread = new Thread(
                        () -> {
                            try {
                                var chosen =
                                        UiImages.openPicture(
                                                "배경 사진 고르기", "사진 (PNG, JPG)", "*.png", "*.jpg", "*.jpeg");
                                if (chosen == null) return;

                                // Read and decode off-thread; upload only on the client thread.
                                var bytes = Files.readAllBytes(Path.of(chosen));
                                var pixels = UiImages.decode(bytes);
                                if (pixels == null) return;

                                var source = Path.of(chosen).getFileName().toString().toLowerCase(Locale.ROOT);
                                var name = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(bytes))
                                        + (source.endsWith(".png") ? ".png" : ".jpg");
                                Files.createDirectories(DIR);
                                var copy = DIR.resolve(name);
                                if (!Files.isRegularFile(copy)) Files.write(copy, bytes);

                                // Scaled down off-thread.
                                var trimmed = shrink(pixels);
                                var ends = ends(trimmed);
                                Minecraft.getInstance()
                                        .execute(
                                                () -> {
                                                    UiImages.put(photoId(name), trimmed.pixels(), trimmed.w(), trimmed.h());
                                                    LOADED.add(name);
                                                    FAILED.remove(name);
                                                    picked.accept(Theme.photo(name, ends[0], ends[1]));
                                                });
                            } catch (Exception e) {
                                LoggerFactory.getLogger(ThemeArt.class)
                                        .warn("내 배경 사진을 고르지 못했습니다", e);
                            } finally {
                                picking = false;
                            }
                        },
                        "irochi-background-pick");
        thread.setDaemon(true);
        thread.start();
    }

    private static void load(String file) {
        if (LOADED.contains(file) || FAILED.contains(file) || !LOADING.add(file)) return;

        var thread = new Thread(
                        () -> {
                            try {
                                var pixels = UiImages.decode(Files.readAllBytes(DIR.resolve(file)));
                                if (pixels == null) {
                                    FAILED.add(file);
                                    return;
                                }
                                var trimmed = shrink(pixels);
                                Minecraft.getInstance().execute(() -> {
                                    UiImages.put(photoId(file), trimmed.pixels(), trimmed.w(), trimmed.h());
                                    LOADED.add(file);
                                });
                            } catch (Exception e) {
                                FAILED.add(file);
                                LoggerFactory.getLogger(ThemeArt.class)
                                        .warn("내 배경 사진을 읽지 못했습니다: {}", file, e);
                            } finally {
                                LOADING.remove(file);
                            }
                        },
                        "irochi-background-load");
        thread.setDaemon(true);
        thread.start();
    }

    /** Deletes every file in {@link #DIR} except the look's own photo. */
    static void keepOnly(Theme.Look look) {
        var keep = look.art() == null ? null : photoFile(look.art());
        try (var files = Files.list(DIR)) {
            files.filter(path -> !path.getFileName().toString().equals(keep)).forEach(path -> {
                try {
                    Files.deleteIfExists(path);
                } catch (IOException ignored) {
                }
            });
        } catch (IOException | RuntimeException ignored) {
        }
    }

    /**
     * Scales a photo down until it just covers {@link #COVER_W} × {@link #COVER_H},
     * premultiplied and made fully opaque.
     */
    private static UiImages.Decoded shrink(UiImages.Decoded pixels) {
        int w = pixels.w(), h = pixels.h();
        float scale = Math.min(1f, Math.max((float) COVER_W / w, (float) COVER_H / h));
        int nw = Math.max(1, Math.round(w * scale)), nh = Math.max(1, Math.round(h * scale));

        int[] p = UiImages.premultiply(pixels.pixels());
        if (nw != w || nh != h) p = UiImages.resample(p, w, h, nw, nh);

        for (int i = 0; i < p.length; i++) p[i] |= 0xFF000000;
        return new UiImages.Decoded(p, nw, nh);
    }

    private static int[] ends(UiImages.Decoded color) {
        return new int[] {average(color, 0, 0), average(color, color.w() / 2, color.h() / 2)};
    }

    /** Average colour of the quarter of the image starting at ({@code x}, {@code y}). */
    private static int average(UiImages.Decoded color, int x, int y) {
        long r = 0, g = 0, b = 0, n = 0;
        int w = color.w();
        int spanX = Math.max(1, w / 2), spanY = Math.max(1, color.h() / 2);

        for (int yy = y; yy < Math.min(color.h(), y + spanY); yy++)
            for (int xx = x; xx < Math.min(w, x + spanX); xx++) {
                int px = color.pixels()[yy * w + xx];
                r += px & 0xFF;
                g += (px >> 8) & 0xFF;
                b += (px >> 16) & 0xFF;
                n++;
            }

        return n == 0 ? 0xA8ABEA : ((int) (r / n) << 16) | ((int) (g / n) << 8) | (int) (b / n);
    }
}

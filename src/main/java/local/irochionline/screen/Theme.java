/*
 * Holds the screen colour theme: a saved look (one or two colours, optional art key, optional
 * fixed tuning) plus a tone level, read lazily from a JSON config file on first access and written
 * back on commit. A preview look overrides the saved one until commit or cancel. sync rebuilds the
 * derived palette fields and two role tables, one for panels and one for photos, whenever the
 * effective look or tone changes. Drawing code opens begin/end, direct() and photo() scopes, and
 * ink, surface, ring and line then remap fixed colours to theme colours through exact-match tables
 * or a memoised fallback.
 */
package local.irochionline.screen;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.neoforged.fml.loading.FMLPaths;

public final class Theme {

    /**
     * Also the primary of DITTO, the colour load recognises as DITTO, and the luminance ceiling
     * for glass drawn over photos.
     */
    public static final int LAVENDER = 0xA8ABEA;
    /**
     * Target colour that every darkening step in this class mixes toward.
     */
    public static final int DEEP = 0x12101E;

    /**
     * Clamp range shared by tone and brightness, which mirror each other inside it.
     */
    static final int MIN = 1;
    static final int MAX = 100;
    private static final Path FILE = FMLPaths.CONFIGDIR.get()
            .resolve("irochi-online").resolve("glass.json");

    /**
     * -1 means nothing has been loaded yet; tone() runs load on the first call.
     */
    private static int tone = -1;
    /**
     * Stays null until load runs, which is why look(), saved() and commit() call tone() first.
     */
    private static Look saved;
    /**
     * When non-null it wins over saved in look(); commit promotes it and cancel drops it.
     */
    private static Look preview;

    /**
     * Art strings starting with this prefix name a user photo, and the rest of the string is the
     * key passed to photo().
     */
    static final String PHOTO_ART = "photo:";

    static final String DITTO_ART = "ditto";

    private Theme() {
    }

    /**
     * a is the primary colour, b the secondary or -1 for none, art is null for plain colours,
     * accent -1 means derive one, and a null tune means panel colours are derived.
     */
    record Look(String name, int a, int b, String art, int accent, Tune tune) {

        Look(String name, int primary, int secondary, String art, int accent) {
            this(name, primary, secondary, art, accent, null);
        }

        boolean photo() {
            return art != null && art.startsWith(PHOTO_ART);
        }
    }

    record Tune(int[] panel, int[] rail, int cardTop, int cardBottom, int pick, int[] shade) {
    }

    /**
     * The first entry is the default look after a failed or empty load, and the only one carrying
     * a Tune; preset() and load match plain colours against this list.
     */
    static final List<Look> BASIC = List.of(
            new Look("갈색", 0x989084, 0x302923, null, 0x852B3B,
                    new Tune(new int[]{0xC2989084, 0xDE645C51, 0xF0302923, 0xF03D342B},
                            new int[]{0x3DD0C4B5, 0x637E7263}, 0x27EEE7DC, 0x15EFE0C7, 0xFF5C302A,
                            new int[]{0x9C101B0E, 0x70142013, 0x14142013, 0x00142013})),
            solid("하늘", 0x9CC8F3),
            solid("흰 유리", 0xEEF0F6),
            solid("회색 유리", 0x4A4C5A),
            solid("검은 유리", 0x17171D)
    );

    /**
     * load maps a saved lavender colour with no color2 and no art key back to this look.
     */
    static final Look DITTO = new Look("메타몽", LAVENDER, -1, DITTO_ART, -1);

    /**
     * load finds these by art key, not by colour.
     */
    static final List<Look> PACKS = List.of(
            DITTO,
            new Look("들판", 0xA8E3E0, 0xF7E8A0, "meadow", -1),
            new Look("포근한 방", 0xEFE6D2, 0xF6DCC8, "room", -1),
            new Look("바다", 0xA9D8F5, 0xB8F0D8, "sea", -1),
            new Look("숲", 0x9FE3C4, 0xC9E8A8, "forest", -1),
            new Look("솜사탕 하늘", 0xC6D2F8, 0xF9CCE3, "sky", -1),
            new Look("노을 언덕", 0xE0CCF7, 0xFFD0B5, "sunset", -1),
            new Look("벚꽃", 0xF8CCDD, 0xE9D6F8, "blossom", 0xE0659A),
            new Look("달밤", 0x2A2F6E, 0x8E5BB0, "night", -1),
            new Look("노을 바다", 0x3A2C6E, 0xE0785A, "dusk", -1)
    );

    static final float GLASS = 0.8F;
    static final float ART_GLASS = 0.55F;

    /**
     * Masks off any alpha, so solid(n, 0xFF9CC8F3) gives a = 0x9CC8F3, b = -1, no art and a
     * derived accent.
     */
    static Look solid(String name, int rgb) {
        return new Look(name, rgb & 0xFFFFFF, -1, null, -1);
    }

    static Look photo(String key, int primary, int secondary) {
        return new Look("내 배경", primary, secondary, PHOTO_ART + key, -1);
    }

    /**
     * Triggers the lazy load; several callers use it only for that side effect.
     */
    static int tone() {
        if (tone < 0) {
            load();
        }
        return tone;
    }

    /**
     * Mirror of tone inside MIN..MAX: tone 1 gives brightness 100 and tone 100 gives 1.
     */
    static int brightness() {
        return MIN + MAX - tone();
    }

    /**
     * Clamps first, so setBrightness(150) stores tone 1; nothing is written to disk here, save()
     * does that.
     */
    static void setBrightness(int value) {
        tone = MIN + MAX - Math.max(MIN, Math.min(MAX, value));
    }

    /**
     * Maps brightness 1..100 onto 0..1, for example 50 gives 49 / 99, about 0.495.
     */
    static float brightnessRatio() {
        return (brightness() - MIN) / (float) (MAX - MIN);
    }

    static Look look() {
        if (preview != null) {
            return preview;
        }
        tone();
        return saved;
    }

    static int a() {
        return look().a();
    }

    static int b() {
        return look().b();
    }

    static String art() {
        return look().art();
    }

    /**
     * Key colour of the effective look. With a = 0xA8E3E0 and b = 0xF7E8A0 the halfway mix rounds
     * each channel to 0xD0E6C0; with no secondary it is just a.
     */
    public static int color() {
        return key(a(), b());
    }

    /**
     * Same key colour, but always of the saved look, ignoring any preview.
     */
    static int saved() {
        tone();
        return key(saved.a(), saved.b());
    }

    private static int key(int primary, int secondary) {
        return secondary < 0 ? primary : mix(primary, secondary, 0.5F);
    }

    /**
     * Looks with art are returned as they are; plain looks, which lose their name when loaded, are
     * matched back to a named BASIC entry by both colours, and a custom colour gives null.
     */
    static Look preset() {
        Look look = look();
        if (look.art() != null) {
            return look;
        }
        for (Look candidate : BASIC) {
            if (candidate.a() == look.a() && candidate.b() == look.b()) {
                return candidate;
            }
        }
        return null;
    }

    static void preview(int rgb) {
        preview = solid(null, rgb);
    }

    static void preview(Look preview) {
        Theme.preview = preview;
    }

    /**
     * Calling tone() first matters: without it a later first call to tone() would run load and
     * overwrite the just-committed look with the file contents.
     */
    static void commit() {
        tone();
        if (preview != null) {
            saved = preview;
            preview = null;
            save();
            ThemeArt.keepOnly(saved);
        }
    }

    static void cancel() {
        preview = null;
    }

    /**
     * Drops alpha and pads to six digits, so 0x9CC8F3 becomes "#9CC8F3".
     */
    static String hex(int rgb) {
        return String.format(Locale.ROOT, "#%06X", rgb & 0xFFFFFF);
    }

    /**
     * Defaults are set before reading, so a missing file or any early return leaves tone 1 and the
     * first BASIC look.
     */
    private static void load() {
        tone = 1;
        saved = BASIC.getFirst();
        try {
            if (!Files.isRegularFile(FILE)) {
                return;
            }
            JsonObject json = JsonParser.parseString(Files.readString(FILE)).getAsJsonObject();
            if (json.has("tone")) {
                // Out-of-range tones in the file are clamped rather than rejected.
                tone = Math.max(MIN, Math.min(MAX, json.get("tone").getAsInt()));
            }
            if (!json.has("color")) {
                return;
            }
            int parsed = parse(json.get("color").getAsString());
            int secondary = json.has("color2") ? parse(json.get("color2").getAsString()) : -1;
            Look look = new Look(null, parsed, secondary, null, -1);
            // A file without an art key is read as a plain colour, except lavender with no second
            // colour, which becomes DITTO.
            if (!json.has("art")) {
                saved = parsed == LAVENDER && secondary < 0 ? DITTO : look;
                return;
            }
            String art = json.get("art").getAsString();
            // An empty art string means a plain colour matched to BASIC by both colours; any other
            // string is matched to PACKS by art key.
            Look match = (art.isEmpty() ? BASIC : PACKS).stream()
                    .filter(candidate -> art.isEmpty()
                            ? candidate.a() == parsed && candidate.b() == secondary
                            : art.equals(candidate.art()))
                    .findFirst().orElse(null);
            // With no match, a photo key whose file ThemeArt reports as present becomes a photo
            // look (secondary defaults to primary); otherwise the art is dropped and the raw
            // colours are kept.
            saved = match != null ? match
                    : art.startsWith(PHOTO_ART) && ThemeArt.photoExists(art)
                            ? photo(art.substring(PHOTO_ART.length()), parsed,
                                    secondary < 0 ? parsed : secondary)
                            : look;
        } catch (Exception e) {
            // Any parse or IO failure, including a non-hex colour, resets both values to the
            // defaults.
            tone = 1;
            saved = BASIC.getFirst();
        }
    }

    /**
     * Strips every '#' and reads hex, so "#9CC8F3" gives 0x9CC8F3; bad text throws, and load
     * catches it.
     */
    private static int parse(String text) {
        return Integer.parseInt(text.replace("#", ""), 16) & 0xFFFFFF;
    }

    /**
     * Plain looks are written with art "" so load takes the BASIC route, and color2 is left out
     * when b is -1; write failures are ignored.
     */
    static void save() {
        try {
            int tone = tone();
            JsonObject object = new JsonObject();
            object.addProperty("tone", tone);
            object.addProperty("color", hex(saved.a()));
            if (saved.b() >= 0) {
                object.addProperty("color2", hex(saved.b()));
            }
            object.addProperty("art", saved.art() == null ? "" : saved.art());
            Files.createDirectories(FILE.getParent());
            Files.writeString(FILE, object.toString());
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns {hue in degrees 0..360, saturation 0..1, value 0..1} and ignores alpha. For
     * 0x9CC8F3, blue is the max, delta is 87/255, hue = ((156-200)/87 + 4) * 60 ≈ 209.7,
     * saturation = 87/243 ≈ 0.358, value ≈ 0.953.
     */
    static float[] hsv(int color) {
        float r = ((color >> 16) & 0xFF) / 255.0F;
        float g = ((color >> 8) & 0xFF) / 255.0F;
        float b = (color & 0xFF) / 255.0F;
        float max = Math.max(r, Math.max(g, b));
        float delta = max - Math.min(r, Math.min(g, b));
        float hueDeg = 0.0F;
        if (delta > 0.0F) {
            // On the red branch the difference can be negative, and the +360 below brings it back
            // into range.
            hueDeg = (max == r ? ((g - b) / delta) % 6.0F
                    : max == g ? (b - r) / delta + 2.0F : (r - g) / delta + 4.0F) * 60.0F;
            if (hueDeg < 0.0F) hueDeg += 360.0F;
        }
        return new float[]{hueDeg, max > 0.0F ? delta / max : 0.0F, max};
    }

    /**
     * Hue is wrapped into 0..360 even when negative, and s and v are clamped. Each pass computes
     * one channel (n = 5 red, 3 green, 1 blue) and shifts it in, so red ends up in the top byte of
     * a 24-bit result; rgb(0, 1, 1) gives 0xFF0000.
     */
    static int rgb(float h, float s, float v) {
        float hh = ((h % 360.0F) + 360.0F) % 360.0F;
        float sc = Math.max(0.0F, Math.min(1.0F, s));
        float vc = Math.max(0.0F, Math.min(1.0F, v));
        int out = 0;
        for (int n : new int[]{5, 3, 1}) {
            float k = (n + hh / 60.0F) % 6.0F;
            out = (out << 8) | Math.round((vc - vc * sc * Math.max(0.0F, Math.min(k, Math.min(4.0F - k, 1.0F)))) * 255.0F);
        }
        return out;
    }

    /**
     * Interpolates each of the three channels separately (t = 0 gives from, t = 1 gives to) and
     * returns 24 bits with any alpha dropped.
     */
    static int mix(int from, int to, float t) {
        return (Math.round(((from >> 16) & 0xFF) + (((to >> 16) & 0xFF) - ((from >> 16) & 0xFF)) * t) << 16)
                | (Math.round(((from >> 8) & 0xFF) + (((to >> 8) & 0xFF) - ((from >> 8) & 0xFF)) * t) << 8)
                | Math.round((from & 0xFF) + ((to & 0xFF) - (from & 0xFF)) * t);
    }

    /**
     * Alpha is rounded and clamped to 0..255; argb(0xFFFFFF, 0.34F) gives 87, so 0x57FFFFFF.
     */
    static int argb(int rgb, float alpha) {
        return (Math.max(0, Math.min(255, Math.round(alpha * 255.0F))) << 24) | (rgb & 0xFFFFFF);
    }

    /**
     * Relative luminance: each sRGB channel is linearised and then weighted, giving 0 for black
     * and 1 for white; alpha is ignored.
     */
    private static float lum(int color) {
        float luma = 0.0F;
        float[] coeffs = {0.2126F, 0.7152F, 0.0722F};
        for (int c = 0; c < 3; c++) {
            float channel = ((color >> (16 - 8 * c)) & 0xFF) / 255.0F;
            float linear = channel <= 0.03928F ? (channel / 12.92F)
                    : (float) Math.pow((channel + 0.055) / 1.055, 2.4);
            luma += coeffs[c] * linear;
        }
        return luma;
    }

    /**
     * Look and tone that the current derived fields were built from; sync returns early while both
     * still match.
     */
    private static Look built;
    private static int builtTone = -1;
    /**
     * Derived palette written by sync; hue, sat and val describe the key colour.
     */
    static float hue, sat, val;
    static float dark;
    static boolean light;
    static int glass, glass2, inkDark, pick;
    static int ink, muted, faint, line, fill, fillHi, knob, accent, accent2, accentHi, badge, surface, surface2, cardTop, cardBottom;
    public static final int WHITE = 0xFFFFFFFF;
    public static final int ON_ACCENT = 0xFFFFFFFF;

    /**
     * Colours for one kind of background. table holds exact remaps and cache holds memoised
     * fallbacks, both indexed by INK, SURFACE, RING and LINE.
     */
    private static final class Roles {
        boolean light;
        int glass, glass2, ink, muted, faint, line, fill, fillHi, cardTop, cardBottom;

        final IntMap[] table = {new IntMap(), new IntMap(), new IntMap(), new IntMap()};
        final IntMap[] cache = {new IntMap(), new IntMap(), new IntMap(), new IntMap()};

        /**
         * Reads the static inkDark, so sync must set that before calling build. Light glass gets
         * dark ink at varying alphas and dark glass gets white; fill and card strengths follow the
         * same switch.
         */
        void build(boolean light, int glass, int glass2) {
            this.light = light;
            this.glass = glass;
            this.glass2 = glass2;
            ink = light ? 0xFF000000 | inkDark : 0xFFFFFFFF;
            muted = light ? argb(inkDark, 0.75F) : argb(0xFFFFFF, 0.76F);
            faint = light ? argb(inkDark, 0.45F) : argb(0xFFFFFF, 0.46F);
            line = light ? argb(inkDark, 0.2F) : argb(0xFFFFFF, 0.34F);
            fill = argb(0xFFFFFF, light ? 0.34F : 0.16F);
            fillHi = argb(0xFFFFFF, light ? 0.55F : 0.28F);
            cardTop = argb(0xFFFFFF, light ? 0.62F : 0.34F);
            cardBottom = argb(0xFFFFFF, light ? 0.3F : 0.12F);
        }
    }

    /**
     * Used by map while a photo() scope is open; sync always builds it as dark glass.
     */
    private static final Roles PANEL = new Roles();
    private static final Roles ON_PHOTO = new Roles();
    private static final float PHOTO_LUM = lum(LAVENDER);
    /**
     * Nesting counters for begin/end, Direct and Photo scopes; asWritten is set when the look
     * carries a Tune.
     */
    private static int active;
    private static int raw;
    private static int photo;
    private static boolean asWritten;

    static void sync() {
        Look look = look();
        int primary = look.a();
        int secondary = look.b();
        int tone = tone();
        // Record equality plus the tone decide whether anything changed, so repeated calls are
        // cheap.
        if (look.equals(built) && tone == builtTone) {
            return;
        }
        built = look;
        builtTone = tone;
        float[] hsvParts = hsv(key(primary, secondary));
        hue = hsvParts[0];
        sat = hsvParts[1];
        val = hsvParts[2];
        // Brightness 100 gives no darkening and brightness 1 gives 0.99 * 0.78 ≈ 0.77 toward DEEP.
        dark = (100 - brightness()) / 100.0F * 0.78F;
        int mixA = mix(primary, DEEP, dark);
        // With no secondary, the second glass is the primary darkened 8% toward black.
        int mixB = mix(secondary < 0 ? mix(primary, 0x000000, 0.08F) : secondary, DEEP, dark);
        glass = mixA;
        glass2 = mixB;
        // The midpoint of the two glasses decides light or dark styling; luminance above 0.62
        // counts as light.
        light = lum(mix(mixA, mixB, 0.5F)) > 0.62F;
        // Must come before PANEL.build, which reads it for dark ink.
        inkDark = rgb(hue, Math.min(0.55F, sat + 0.25F), 0.24F);
        PANEL.build(light, mixA, mixB);
        int brighter = lum(mixA) >= lum(mixB) ? mixA : mixB;
        // darken toward DEEP until the glass is no brighter than lavender
        float t = 0.0F;
        // Both glasses are darkened by the same t so their relation stays; the loop stops after at
        // most about 50 steps.
        while (t < 1.0F && lum(mix(brighter, DEEP, t)) > PHOTO_LUM) {
            t += 0.02F;
        }
        ON_PHOTO.build(false, mix(mixA, DEEP, t), mix(mixB, DEEP, t));
        Tune tune = look.tune();
        // Tune values replace only the panel card colours, before they are copied into the statics
        // below.
        if (tune != null) {
            PANEL.cardTop = tune.cardTop();
            PANEL.cardBottom = tune.cardBottom();
        }
        ink = PANEL.ink;
        muted = PANEL.muted;
        faint = PANEL.faint;
        line = PANEL.line;
        fill = PANEL.fill;
        fillHi = PANEL.fillHi;
        cardTop = PANEL.cardTop;
        cardBottom = PANEL.cardBottom;
        pick = tune == null ? fillHi : tune.pick();
        asWritten = tune != null;
        // Knob is a stronger, slightly darker version of the key hue, darkened by 60% of the tone
        // darkening.
        knob = 0xFF000000 | mix(rgb(hue, Math.min(1.0F, sat + 0.15F),
                Math.max(0.35F, val - 0.15F)), DEEP, dark * 0.6F);
        // Accent hue is the key hue turned by 92°; results in 45..160 are replaced by a 268° turn,
        // so hue 0 gives 268 while hue 210 gives 302.
        float hueAccent = (hue + 92.0F) % 360.0F;
        if (hueAccent >= 45.0F && hueAccent <= 160.0F) {
            hueAccent = (hue + 268.0F) % 360.0F;
        }
        // Saturation 0.28 gives chroma 0.49, and the result is clamped to 0.4..0.7.
        float chroma = Math.max(0.4F, Math.min(0.7F, 0.49F + (sat - 0.28F) * 0.5F));
        float valueTop = 0.94F;
        // Lowers brightness in 0.01 steps until luminance is at most 0.37, but never below 0.55.
        while (valueTop > 0.55F && lum(rgb(hueAccent, chroma, valueTop)) > 0.37F) {
            valueTop -= 0.01F;
        }
        accent = 0xFF000000 | rgb(hueAccent, chroma, valueTop);
        accent2 = 0xFF000000 | rgb(hueAccent, Math.min(1.0F, chroma + 0.09F), valueTop * 0.95F);
        // An explicit accent on the look overrides the derived one.
        if (look.accent() >= 0) {
            accent = 0xFF000000 | look.accent();
            accent2 = 0xFF000000 | mix(look.accent(), 0x000000, 0.08F);
        }
        accentHi = 0xFF000000 | mix(accent, 0xFFFFFF, 0.2F);
        badge = 0xFFC7365A;
        surface = 0xFF000000 | mixA;
        surface2 = 0xFF000000 | mix(mixB, DEEP, light ? 0.04F : 0.12F);
        // Runs last because the tables read accent, knob and surface; it also empties the caches
        // so fallbacks from the old theme are not reused.
        buildTables(PANEL);
        buildTables(ON_PHOTO);
    }

    public static void begin() {
        active++;
        sync();
    }

    public static void end() {
        // Floored at zero so an extra end cannot leave the counter negative.
        active = Math.max(0, active - 1);
    }

    static Tune tune() {
        return look().tune();
    }

    /**
     * Remapping applies only inside begin, outside any Direct scope, and for looks without a Tune,
     * whose colours are used as written.
     */
    static boolean on() {
        return active > 0 && raw == 0 && !asWritten;
    }

    private static final Direct DIRECT = new Direct();

    /**
     * Meant for try-with-resources; the single shared instance only decrements raw on close, so
     * nested scopes work.
     */
    public static Direct direct() {
        raw++;
        sync();
        return DIRECT;
    }

    public static final class Direct implements AutoCloseable {
        private Direct() {
        }

        @Override
        public void close() {
            raw = Math.max(0, raw - 1);
        }
    }

    private static final Photo PHOTO = new Photo();
    private static final int INK = 0;
    private static final int SURFACE = 1;
    private static final int RING = 2;
    private static final int LINE = 3;

    private static final float DARKEN = 0.5F;
    private static final float READABLE = 3.0F;

    /**
     * While any Photo scope is open, map reads the ON_PHOTO roles.
     */
    public static Photo photo() {
        photo++;
        sync();
        return PHOTO;
    }

    public static final class Photo implements AutoCloseable {
        private Photo() {
        }

        @Override
        public void close() {
            photo = Math.max(0, photo - 1);
        }
    }

    /**
     * Blends toward surface2 and returns 24 bits with no alpha.
     */
    public static int sunk(int rgb, float t) {
        sync();
        return mix(rgb & 0xFFFFFF, surface2 & 0xFFFFFF, t);
    }

    /**
     * Picks white or the theme dark ink, whichever contrasts more with bg; on a tie white wins.
     */
    public static int inkOn(int bg) {
        sync();
        int inkColor = 0xFF000000 | inkDark;
        return contrast(0xFFFFFF, bg) >= contrast(inkColor & 0xFFFFFF, bg) ? 0xFFFFFFFF : inkColor;
    }

    public static int ink(int color) {
        return on() ? map(INK, color) : color;
    }

    public static int surface(int color) {
        return on() ? map(SURFACE, color) : color;
    }

    public static int ring(int color) {
        return on() ? map(RING, color) : color;
    }

    public static int line(int color) {
        // Lines with alpha of at least 128 are mapped like text, for example 0x80 alpha uses INK.
        return on() ? map((color >>> 24) >= 128 ? INK : LINE, color) : color;
    }

    /**
     * Tables are per role set, so the same source colour can map differently over photos and over
     * panels.
     */
    private static int map(int kind, int color) {
        sync();
        Roles roles = photo > 0 ? ON_PHOTO : PANEL;
        // 1 marks a miss in the lookup tables
        int hit = roles.table[kind].get(color, 1);
        if (hit != 1) {
            return hit;
        }
        int cached = roles.cache[kind].get(color, 1);
        if (cached != 1) {
            return cached;
        }
        int fallback = fallback(roles, kind, color);
        roles.cache[kind].put(color, fallback);
        return fallback;
    }

    /**
     * Maps fixed source colours to colours of the given role set. The alias loop then maps the
     * theme's own output colours to themselves on SURFACE and RING, so colours that are already
     * themed pass through instead of reaching the fallback; existing entries are kept.
     */
    private static void buildTables(Roles roles) {
        for (IntMap map : roles.table) {
            map.clear();
        }
        for (IntMap map : roles.cache) {
            map.clear();
        }
        IntMap map = roles.table[SURFACE];
        map.put(0x1AEFE2CB, roles.fill);
        map.put(0x30EFE2CB, roles.fillHi);
        map.put(0x0EEDE2CD, scale(roles.fill, 0.65F));
        map.put(0x29EFE2CB, roles.fillHi);
        map.put(0x15EFE2CB, scale(roles.fill, 0.6F));
        map.put(0x0AEFE2CB, scale(roles.fill, 0.4F));
        map.put(0x25292219, roles.fill);
        map.put(0x5C1A1512, roles.fill);
        map.put(0x80F1C9A9, argb(0xFFFFFF, 0.8F));
        map.put(0x52EBC98A, argb(accent, 0.38F));
        map.put(0xFFFFF7E9, 0xFFFFFFFF);
        map.put(0x8FDDC097, argb(0xFFFFFF, 0.85F));
        map.put(0xFFEBC4AE, argb(0xFFFFFF, 0.9F));
        map.put(0x23E6D1AB, argb(0xFFFFFF, roles.light ? 0.5F : 0.35F));
        map.put(0xE0E4C795, argb(0xFFFFFF, 0.9F));
        map.put(0xFF852B3B, accent);
        map.put(0xFF993748, accent2);
        map.put(0xFF5C302A, accent);
        map.put(0xFF813040, badge);
        map.put(0xFFB8434D, badge);
        map.put(0xFFEFC893, badge);
        map.put(0xF02E2621, argb(surface2, 0.96F));
        map.put(0xFF2F2924, surface2);
        map.put(0xFF2E2621, surface);
        map.put(0xFF221C18, surface2);
        map.put(0xC2989084, argb(roles.glass, 0.8F));
        map.put(0xDE645C51, argb(mix(roles.glass, roles.glass2, 0.45F), 0.8F));
        map.put(0xF0302923, argb(roles.glass2, 0.8F));
        map.put(0xF03D342B, argb(roles.glass2, 0.8F));
        IntMap inkMap = roles.table[INK];
        inkMap.put(0xFFF8F5EF, roles.ink);
        inkMap.put(0xA6EEE4D9, roles.muted);
        inkMap.put(0x68E9DCC5, roles.faint);
        inkMap.put(0x83E9DCC5, scale(roles.muted, 0.85F));
        inkMap.put(0xFFEBC98A, roles.ink);
        inkMap.put(0xFFFFD5A0, 0xFFFFFFFF);
        inkMap.put(0xFFEFB363, 0xFFFFFFFF);
        inkMap.put(0x73EEE4D9, roles.muted);
        inkMap.put(0xCAEAE4DA, roles.muted);
        inkMap.put(0xD9EEE4D9, roles.muted);
        for (int kind : new int[]{SURFACE, RING}) {
            int[] aliases = {
                    argb(roles.glass, 0.8F),
                    argb(roles.glass2, 0.8F),
                    surface,
                    surface2,
                    knob,
                    accent, accent2, accentHi
            };
            for (int c : aliases) {
                if (!roles.table[kind].has(c)) {
                    roles.table[kind].put(c, c);
                }
            }
        }
    }

    /**
     * Scales alpha only: 0x57FFFFFF at 0.65 gives round(56.55) = 57, so 0x39FFFFFF.
     */
    private static int scale(int color, float factor) {
        return (Math.round((color >>> 24) * factor) << 24) | (color & 0xFFFFFF);
    }

    /**
     * Fully transparent and very dark colours (value below 0.12) are returned unchanged; strongly
     * coloured ones are kept, except ink, which is made readable.
     */
    private static int fallback(Roles roles, int kind, int color) {
        int alpha = color >>> 24;
        if (alpha == 0) {
            return color;
        }
        float[] hsvParts = hsv(color & 0xFFFFFF);
        // true for greys and muted warm tones that get recoloured to the theme
        boolean chroma = hsvParts[1] < 0.06F
                || (hsvParts[0] >= 14.0F && hsvParts[0] <= 62.0F && hsvParts[1] < 0.5F);
        if (hsvParts[2] < 0.12F) {
            return color;
        }
        if (!chroma) {
            return kind == INK ? readable(roles, color) : color;
        }
        boolean bright = hsvParts[2] >= 0.60F;
        float alpha01 = alpha / 255.0F;
        return switch (kind) {
            // Rings turn white at the same alpha.
            case RING -> argb(0xFFFFFF, alpha01);
            // Line alpha is boosted and capped; on light glass alpha 64 gives 0.251 * 1.67 ≈ 0.42,
            // capped to 0.30.
            case LINE -> roles.light
                    ? argb(inkDark, Math.min(0.30F, alpha01 * 1.67F))
                    : argb(0xFFFFFF, Math.min(0.50F, alpha01 * 2.80F));
            // Dim tinted text keeps its alpha; otherwise alpha is raised 17% and capped at 1.
            case INK -> (!bright && hsvParts[1] >= 0.06F) ? argb(roles.ink, alpha01)
                    : argb(roles.ink, Math.min(1.0F, alpha01 * 1.17F));
            // Bright surfaces become white (opaque stays opaque, others are scaled and capped at
            // 0.62); dim translucent ones take the theme hue at their own value; dim dense ones
            // become glass.
            default -> bright ? argb(0xFFFFFF, alpha01 >= 0.99F ? 1.0F : Math.min(0.62F, alpha01 * (roles.light ? 3.2F : 1.6F)))
                    : (alpha01 < 0.5F ? argb(rgb(hue, Math.min(0.50F, sat + 0.15F), hsvParts[2]), alpha01)
                    : argb(roles.light ? roles.glass : mix(roles.glass2, DEEP, 0.18F), alpha01));
        };
    }

    /**
     * Composites the colour over the mid-glass colour and needs a contrast of at least 3.
     * Otherwise it moves 8% toward white per step, or lowers brightness 0.03 per step, for at most
     * 40 steps, keeping the original alpha.
     */
    private static int readable(Roles roles, int color) {
        int base = mix(roles.glass, roles.glass2, 0.5F);
        int opaque = color & 0xFFFFFF;
        float alpha01 = (color >>> 24) / 255.0F;
        if (contrast(mix(base, opaque, alpha01), base) >= READABLE) {
            return color;
        }
        boolean useWhite = contrast(0xFFFFFF, base) > contrast(0x000000, base);
        float[] hsvParts = hsv(opaque);
        for (int step = 0; step < 40
                && contrast(mix(base, opaque, alpha01), base) < READABLE; step++) {
            opaque = useWhite
                    ? mix(opaque, 0xFFFFFF, 0.08F)
                    : rgb(hsvParts[0], hsvParts[1], hsvParts[2] = Math.max(0.0F, hsvParts[2] - 0.03F));
        }
        return (color & 0xFF000000) | (opaque & 0xFFFFFF);
    }

    /**
     * Ratio from 1 to 21; white against black gives 1.05 / 0.05 = 21.
     */
    private static float contrast(int first, int second) {
        float l1 = lum(first);
        float l2 = lum(second);
        return (Math.max(l1, l2) + 0.05F) / (Math.min(l1, l2) + 0.05F);
    }

    /**
     * Open-addressing int map with linear probing over 4096 slots and no removal; put clears it
     * once more than 3000 entries are stored, so a free slot always exists and the put loop ends.
     */
    private static final class IntMap {
        private final int[] keys = new int[4096];
        private final int[] values = new int[4096];
        private final boolean[] used = new boolean[4096];
        private int size;

        int get(int key, int fallback) {
            int slot = slot(key);
            for (int probe = 0; probe < keys.length; probe++) {
                // Since nothing is ever removed, an empty slot proves the key is absent.
                if (!used[slot]) {
                    return fallback;
                }
                if (keys[slot] == key) {
                    return values[slot];
                }
                // Masking with 0xFFF wraps the probe from slot 4095 back to 0.
                slot = (slot + 1) & 0xFFF;
            }
            return fallback;
        }

        boolean has(int key) {
            int slot = slot(key);
            for (int probe = 0; probe < keys.length; probe++) {
                if (!used[slot]) {
                    return false;
                }
                if (keys[slot] == key) {
                    return true;
                }
                slot = (slot + 1) & 0xFFF;
            }
            return false;
        }

        void put(int key, int value) {
            // At 3001 stored entries the next put clears everything before inserting, so memoised
            // colours are simply recomputed.
            if (size > 3000) {
                clear();
            }
            int slot = slot(key);
            while (true) {
                if (!used[slot]) {
                    used[slot] = true;
                    keys[slot] = key;
                    values[slot] = value;
                    size++;
                    return;
                }
                if (keys[slot] == key) {
                    values[slot] = value;
                    return;
                }
                slot = (slot + 1) & 0xFFF;
            }
        }

        void clear() {
            // Only the used flags are reset; leftover keys and values are ignored until
            // overwritten.
            Arrays.fill(used, false);
            size = 0;
        }

        private static int slot(int key) {
            // Mixes the key and folds its high bits into the low 12, giving a slot from 0 to 4095.
            int h = key * 0x9E3779B9;
            return (h ^ (h >>> 16)) & 0xFFF;
        }
    }
}

/*
 * Restyles and draws the chat UI. A resource reload checks whether a marker font file exists, and
 * that result switches styled mode on or off. In styled mode, chat text is rebuilt to use raster
 * font families sized to the on-screen pixel size, and the input box gets a wrapped Font that
 * swaps only the default font. Each chat line also gets chip backgrounds and a soft shadow drawn
 * beneath it. Most geometry derives from size(), so it follows the chat window zoom. Drawing
 * helpers push raw quads into the shared gui buffer, placed by the current pose.
 */
package local.irochionline.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;
import java.util.function.Function;

import local.irochionline.mixin.FontSetsAccess;
import local.irochionline.screen.ChatChannelState;
import local.irochionline.screen.ChatImages;
import local.irochionline.screen.GoUi;

import net.minecraft.client.Minecraft;
import net.minecraft.client.OptionInstance;
import net.minecraft.client.Options;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.font.FontSet;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.StringDecomposer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;

import org.joml.Matrix4f;

public final class ChatStyle {

    /**
     * Styled mode is enabled only while this resource exists, and that is rechecked on every
     * resource reload.
     */
    private static final ResourceLocation FONT_FILE =
            ResourceLocation.parse("pixelmon_server:font/tip.json");
    /**
     * Text whose first non-empty segment uses this font is treated as a notice by notice().
     */
    private static final ResourceLocation NOTICE_FONT =
            ResourceLocation.parse("pixelmon_server:notice");
    // 기본 표시 배율. size()가 이 값에 창 배율을 곱한다.
    public static final float BASE = 0.75F;

    /**
     * Floor applied to chat line spacing in styled mode; see lineSpacing().
     */
    private static final double MIN_SPACING = 0.34D;

    /**
     * ARGB colours. The RGB part of INK also marks the chip colour that line() fills with opaque
     * WINE instead of a faint tint.
     */
    public static final int INK = 0xFFF8F5EF;
    public static final int MUTED = 0xA8EEE4D9;
    public static final int FAINT = 0x66EEE4D9;
    public static final int WINE = 0xFF852B3B;
    public static final int SAND = 0xFFEED4A6;
    public static final int ALERT = 0xFFF2A7A7;

    /**
     * SCRIM is RGB only; alpha() adds a top byte from SCRIM_NEAR or SCRIM_MID scaled by boost.
     * SHADOW is the shadow alpha at full line opacity.
     */
    private static final int SCRIM = 0x14100D, SCRIM_NEAR = 0xA8, SCRIM_MID = 0x85, SHADOW = 0x4D;
    /**
     * Gui-unit offsets of the three shadow copies that line() draws under the text.
     */
    private static final float[][] SHADOW_AT = {{-0.33F, 0.34F}, {0.33F, 0.34F}, {0F, 0.67F}};

    public static final float TAB_BAND = 1.5F;
    /**
     * Fraction of the left-to-avatar span that rowRight() keeps at minimum.
     */
    private static final float ROW = 0.81578946F;

    /**
     * A height of EM draws at scale 1, because word() scales by height / EM. The remaining
     * constants are offsets for placing text vertically.
     */
    public static final float EM = 8.3333F;
    public static final float BASELINE = 5.96F;
    public static final float INPUT_EM = 6.2499747F;
    public static final float INPUT_BASELINE = 5.2200003F;
    public static final float INK_CENTER = 0.354F;
    public static final float INK_TOP = 3.0075092F;

    /**
     * Family indexes into FONTS and the style argument of chatFont().
     */
    public static final int BODY = 0;
    public static final int NAME = 1;
    public static final int CHIP = 2;
    public static final int INPUT = 3;

    /**
     * Raster pixel sizes, ascending; chatFont() relies on this order to pick the smallest adequate
     * one.
     */
    private static final int[] RASTER = {22, 30, 42, 60, 88};

    /**
     * FONTS[family][k] is irochionline:<name><RASTER[k]>; for example, NAME at index 2 is chatb42.
     */
    private static final ResourceLocation[][] FONTS = new ResourceLocation[4][RASTER.length];
    static {
        String[] names = {"chat", "chatb", "chatc", "chati"};
        for (int family = 0; family < 4; family++)
            for (int k = 0; k < RASTER.length; k++)
                FONTS[family][k] = ResourceLocation.fromNamespaceAndPath(
                        "irochionline", names[family] + RASTER[k]);
    }

    private static final OptionInstance<Double> SPACING =
            new OptionInstance<>("options.chat.line_spacing", OptionInstance.noTooltip(),
                    (c, v) -> c, OptionInstance.UnitDouble.INSTANCE, MIN_SPACING, v -> {});

    /**
     * Styling is turned off only when the system property is exactly "false"; an absent or other
     * value leaves it on.
     */
    private static final boolean ENABLED = !"false".equals(System.getProperty("irochi.chatStyle"));
    /**
     * Written only by the reload listener in Resources.
     */
    private static boolean fontLoaded;

    /**
     * Example: zoom 2 gives 1.5, so header() is round(30) = 30 and gap() is round(4.5) = 5.
     */
    public static float size() { return BASE * ChatWindow.zoom(); }
    public static float tabRow() { return 17.0F * size(); }
    public static int header() { return Math.round(20.0F * size()); }
    public static int gap() { return Math.round(3.0F * size()); }
    public static int bar() { return Math.round(15.0F * size()); }
    public static float pad() { return 6.0F * size(); }

    public static float imeBox() { return 10 * size(); }
    public static float sendBox() { return 7.3333335F * size(); }
    public static float imeGap() { return 8 * size() / 2; }

    private ChatStyle() {}

    /**
     * True only after a reload found FONT_FILE while ENABLED.
     */
    public static boolean active() {
        return fontLoaded;
    }

    // 화면에 놓이는 글자 픽셀 크기. zoomed면 채팅 배율(scale())을, 아니면 입력창 배율을 따른다.
    private static float pixels(boolean zoomed) {
        Minecraft minecraft = Minecraft.getInstance();
        double factor = zoomed ? scale()
                : zoomedInput ? ChatWindow.zoom() : 1.0;
        // Example: factor 0.75 at gui scale 2 gives 9.5 * 0.75 * 2 = 14.25 device pixels, which
        // chatFont() maps to the 22 raster.
        return (float) (9.5D * factor * minecraft.getWindow().getGuiScale());
    }

    // 입력창을 창 배율로 그리는 중인가.
    private static boolean zoomedInput;

    /**
     * The wrapped Font from font() reads this flag on every default-font lookup, so it affects the
     * input font only while it is set.
     */
    public static void zoomedInput(boolean on) {
        zoomedInput = on;
    }

    /**
     * In styled mode the user chat scale is multiplied by size(), which includes BASE. Otherwise
     * it is multiplied by the zoom alone, so styled text is 0.75 times the size at the same zoom.
     */
    public static double scale() {
        double user = Minecraft.getInstance().options.chatScale().get();

        return fontLoaded ? user * size() : user * ChatWindow.zoom();
    }

    /**
     * Returns the first raster of at least 97% of px. Example: px 29.5 gives a threshold of 28.6,
     * so 22 is skipped and 30 is chosen. Any px above about 90.7 falls back to 88. style must be 0
     * to 3.
     */
    public static ResourceLocation chatFont(float px, int style) {
        for (int k = 0; k < RASTER.length; k++)
            if (RASTER[k] >= px * 0.97F) return FONTS[style][k];
        return FONTS[style][RASTER.length - 1];
    }

    /**
     * Last body font id seen by fontChanged(); null while the font is not loaded.
     */
    private static ResourceLocation wrappedId;

    /**
     * Reference comparison works because chatFont() always returns instances from FONTS. The
     * result is true when the raster bucket changes or the loaded state flips, and each call
     * consumes the change.
     */
    static boolean fontChanged() {
        ResourceLocation id = fontLoaded ? chatFont(pixels(true), BODY) : null;
        boolean changed = id != wrappedId;
        wrappedId = id;

        return changed;
    }

    public static OptionInstance<Double> lineSpacing(Options options) {
        OptionInstance<Double> option = options.chatLineSpacing();

        // The user's option is replaced only when the font is loaded and its value is below the
        // floor.
        return fontLoaded && option.get() < MIN_SPACING ? SPACING : option;
    }

    // 채팅 글을 채팅 폰트로 바꿔 입힌다. 알림 글은 앞에 알림 칩을 붙인다.
    public static FormattedText restyle(FormattedText text) {
        // Unstyled path: text is returned unchanged unless ChatImages.find reports an image, in
        // which case the image-font segments are stripped.
        if (!fontLoaded) return ChatImages.find(text) == null ? text : withoutPicture(text);
        boolean notice = notice(text);
        MutableComponent out = Component.empty();
        StringBuilder run = new StringBuilder();
        // One-element arrays let the lambda update state. previous holds the current run's style,
        // ascii the notice tint (0 when none), and leading stays true until the first non-image
        // run is flushed.
        Style[] previous = {null};
        int[] ascii = {0};
        boolean[] leading = {true};
        StringDecomposer.iterateFormatted(text, Style.EMPTY, (i, style, codePoint) -> {
            // A style change ends a run, so each run becomes one literal with one style.
            if (previous[0] != null && !previous[0].equals(style)) flush(out, run, previous[0], ascii, leading, notice);
            previous[0] = style;
            run.appendCodePoint(codePoint);
            return true;
        });
        // Flushes the last run; if the text had no code points, previous stays null and an empty
        // component is returned.
        if (previous[0] != null) flush(out, run, previous[0], ascii, leading, notice);

        return out;
    }

    // 처음 나온 비어 있지 않은 글이 NOTICE 폰트면 알림 글이다.
    public static boolean notice(FormattedText text) {
        // Visiting stops at the first non-empty segment because returning Optional.of ends the
        // visit. Empty or all-empty text yields false.
        return text.visit((style, segment) ->
                segment.isEmpty() ? Optional.empty()
                        : Optional.of(NOTICE_FONT.equals(style.getFont())), Style.EMPTY).orElse(false);
    }

    // 알림 글은 ‼로 시작하면 ALERT, 아니면 SAND 색 알림 칩을 앞에 붙이고, 뒤따르는 흰 글도 그 색으로 칠한다.
    private static void flush(MutableComponent out, StringBuilder run, Style style,
                              int[] ascii, boolean[] leading, boolean webNotice) {
        if (run.length() == 0) return;
        String word = run.toString();
        run.setLength(0);
        // Returning here, before leading is cleared, means image runs never count as the first
        // run.
        if (ChatImages.IMAGE_FONT.equals(style.getFont())) return; // 이미지 자리표시는 텍스트에 남기지 않는다.

        boolean head = leading[0];
        leading[0] = false;
        float px = pixels(true);
        // For a notice, the first real run is replaced by the chip plus a thin space. Its own text
        // is used only to choose the tint and is not appended.
        if (head && webNotice) {
            int tint = word.startsWith("\u203c") ? ALERT : SAND;
            out.append(chip("알림", tint, px)).append(Component.literal("\u2004").setStyle(Style.EMPTY.withFont(chatFont(px, BODY))));
            // Stored so that later runs with no colour, or pure white, take the tint.
            ascii[0] = tint;
            return;
        }
        Style paint = style;
        // Example: SAND 0xFFEED4A6 masked gives the RGB 0xEED4A6.
        if (ascii[0] != 0 && (paint.getColor() == null || paint.getColor().getValue() == 0xFFFFFF))
            paint = paint.withColor(TextColor.fromRgb(ascii[0] & 0xFFFFFF));
        // Bold default-font text moves to the NAME family and plain text to BODY, and the bold
        // flag is cleared because the font supplies the weight. Chip-font text moves to CHIP.
        // Other fonts keep their style.
        if (Style.DEFAULT_FONT.equals(paint.getFont()))
            paint = paint.withFont(chatFont(px, paint.isBold() ? NAME : BODY)).withBold(false);
        else if (ChatChannelState.CHIP_FONT.equals(paint.getFont()))
            paint = paint.withFont(chatFont(px, CHIP)).withBold(false);
        out.append(Component.literal(word).setStyle(paint));
    }

    private static FormattedText withoutPicture(FormattedText text) {
        MutableComponent out = Component.empty();
        // Returning Optional.empty keeps the visit going over every segment, flattening the text
        // into sibling literals.
        text.visit((style, segment) -> {
            if (!ChatImages.IMAGE_FONT.equals(style.getFont()))
                out.append(Component.literal(segment).setStyle(style));
            return Optional.empty();
        }, Style.EMPTY);

        return out;
    }

    private static Component chip(String label, int label_argb, float px) {
        // The label is padded with no-break spaces. The colour's alpha byte is dropped because
        // TextColor is RGB only.
        return Component.literal("\u00a0" + label + "\u00a0")
                .setStyle(Style.EMPTY.withFont(chatFont(px, CHIP)).withColor(TextColor.fromRgb(label_argb & 0xFFFFFF)));
    }

    /**
     * Cache of the wrapped input Font, keyed by the identity of the base Font it was built from.
     */
    private static Font styled;
    private static Font plain;

    public static Font font(Font base) {
        if (!fontLoaded) return base;
        // Rebuilt only when a different base instance arrives. pixels(false) is evaluated on each
        // lookup, so zoom or input-flag changes apply without a rebuild.
        if (styled == null || plain != base) {
            FontSetsAccess access = (FontSetsAccess) base;
            Function<ResourceLocation, FontSet> original = access.irochi$fonts();
            // Only the default font id is redirected to the INPUT family; all other ids resolve
            // through the base font's own lookup.
            styled = new Font(id -> original.apply(Style.DEFAULT_FONT.equals(id)
                    ? chatFont(pixels(false), INPUT) : id), access.irochi$filterFishyGlyphs());
            plain = base;
        }

        return styled;
    }

    public static void scrim(GuiGraphics g, float x0, float y0, float x1, float y1, float boost) {
        // Nothing is drawn for a non-positive boost or an empty rectangle.
        if (boost <= 0F || x1 <= x0 || y1 <= y0) return;
        if (!ChatChannelTabs.gradient()) {
            int flat = alpha(SCRIM_MID, boost) | SCRIM;
            fade(g, x0, y0, x1, y1, flat, flat);

            return;
        }
        // The gradient splits at 60% of the width: near to mid, then mid to SCRIM with alpha 0.
        // Example: boost 1.5 gives a near alpha of min(255, 252) = 252 and a mid alpha of 199.
        float hinge = x0 + (x1 - x0) * 0.6F;
        int near = alpha(SCRIM_NEAR, boost) | SCRIM;
        int mid = alpha(SCRIM_MID, boost) | SCRIM;
        fade(g, x0, y0, hinge, y1, near, mid);
        fade(g, hinge, y0, x1, y1, mid, SCRIM);
    }

    private static int alpha(int strength, float boost) {
        // The alpha is clamped to 255 before being shifted into the top byte.
        return Math.min(255, (int) (strength * boost)) << 24;
    }

    // 가로 한 줄. 굵기는 1/3 gui칸과 한 실기기 픽셀 중 큰 쪽이다.
    public static void hairline(GuiGraphics g, float x0, float x1, float y, int tintTo, int tintFrom) {
        // Without the gradient setting, both ends use tintTo.
        if (!ChatChannelTabs.gradient()) tintFrom = tintTo;
        fade(g, x0, y, x1, y + Math.max(1 / 3F, GoUi.onePixel(g)), tintTo, tintFrom);
    }

    private static void fade(GuiGraphics g, float x0, float y0, float x1, float y1, int left, int right) {
        VertexConsumer out = g.bufferSource().getBuffer(RenderType.gui());
        Matrix4f at = g.pose().last().pose();
        // Vertices go top-left, bottom-left, bottom-right, top-right, so colour varies only
        // horizontally; the pose transforms the coordinates.
        out.addVertex(at, x0, y0, 0).setColor(left);
        out.addVertex(at, x0, y1, 0).setColor(left);
        out.addVertex(at, x1, y1, 0).setColor(right);
        out.addVertex(at, x1, y0, 0).setColor(right);
    }

    private static float device(GuiGraphics g) {
        Matrix4f m = g.pose().last().pose();

        // Device pixels per gui unit: the length of the pose's x basis times the gui scale.
        // Example: pose scale 0.5 at gui scale 3 gives 1.5.
        return (float) Math.hypot(m.m00(), m.m01()) * (float) Minecraft.getInstance().getWindow().getGuiScale();
    }

    private static Component word(String text, float height, boolean bold, float device) {
        // Example: height EM at device 2 gives 19 px, which selects the 22 raster.
        float px = 9.5F * height / EM * device;

        return Component.literal(text).setStyle(Style.EMPTY.withFont(chatFont(px, bold ? NAME : BODY)));
    }

    public static float width(GuiGraphics g, String text, float height, boolean bold) {
        // Measured in font units with the raster picked for the current pose, then scaled by
        // height / EM.
        return Minecraft.getInstance().font.getSplitter()
                .stringWidth(word(text, height, bold, device(g))) * height / EM;
    }

    public static float word(GuiGraphics g, String text, float x, float top, float height,
                             int argb, boolean bold) {
        if (text.isEmpty()) return 0F;
        Font font = Minecraft.getInstance().font;
        float device = device(g);
        float s = height / EM;
        // x and the adjusted top are snapped to whole device pixels; a non-positive device leaves
        // them unsnapped.
        float math = device > 0F ? Math.round(x * device) / device : x;
        float mathTop = device > 0F ? Math.round((top + INK_CENTER * height - BASELINE * s) * device)
                / device : top + INK_CENTER * height - BASELINE * s;
        Component component = word(text, height, bold, device);
        // Alpha below 4 skips drawing, but the width is still returned, so a caller can use this
        // call to measure text.
        if (argb >>> 24 >= 4) {
            PoseStack pose = g.pose();
            pose.pushPose();
            // Translating and then scaling around the origin keeps the snapped position
            // independent of the scale.
            pose.translate(math, mathTop, 0F);
            pose.scale(s, s, 1F);
            g.drawString(font, component, 0, 0, argb, false);
            pose.popPose();
        }

        return font.getSplitter().stringWidth(component) * s;
    }

    public static String fit(GuiGraphics g, String text, float fitPx, float height, boolean bold) {
        // Text that already fits is returned as is. Otherwise one code point at a time is dropped
        // until the text plus an ellipsis fits; a single remaining character is kept even if it
        // still does not fit.
        if (width(g, text, height, bold) <= fitPx) return text;
        String trimmed = text;
        while (trimmed.length() > 1 && width(g, trimmed + "\u2026", height, bold) > fitPx)
            trimmed = trimmed.substring(0, trimmed.offsetByCodePoints(trimmed.length(), -1));

        return trimmed + "\u2026";
    }

    /**
     * Matches the CHIP rasters (chatc*) and irochionline:chip.
     */
    private static boolean chipFont(ResourceLocation font) {
        return "irochionline".equals(font.getNamespace())
                && (font.getPath().startsWith("chatc") || font.getPath().equals("chip"));
    }

    // 줄(시퀀스)마다 한 번 만들어 두는 칩 구간·색과 그림자용 시퀀스.
    private record Decor(float[] spans, int[] colors, FormattedCharSequence shadow) {}

    /**
     * Weak keys let entries disappear once a line's sequence is no longer referenced; lookups use
     * the sequence's equals.
     */
    private static final Map<FormattedCharSequence, Decor> DECOR = new WeakHashMap<>();

    /**
     * Walks the line once, summing glyph advances. A chip span opens at a chip-font character and
     * closes at a non-chip character or a colour change. x[0] is the running advance and x[1] is
     * the open span's start, or -1 when no span is open.
     */
    private static Decor decor(Font base, FormattedCharSequence seq) {
        Decor cached = DECOR.get(seq);
        if (cached != null) return cached;
        FontSetsAccess access = (FontSetsAccess) base;
        Function<ResourceLocation, FontSet> sets = access.irochi$fonts();
        boolean fishy = access.irochi$filterFishyGlyphs();

        List<float[]> spans = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        List<Style> kept = new ArrayList<>();
        List<Integer> cps = new ArrayList<>();
        float[] x = {0F, -1F};
        int[] color = {0};
        Style[] styleCache = {null, null};
        seq.accept((i, style, cp) -> {
            boolean chip = chipFont(style.getFont());
            int c = style.getColor() == null ? 0xFFFFFF : style.getColor().getValue();
            if (x[1] >= 0F && (!chip || c != color[0])) {
                spans.add(new float[]{x[1], x[0]});
                colors.add(color[0]);
                x[1] = -1F;
            }
            if (chip && x[1] < 0F) {
                x[1] = x[0];
                color[0] = c;
            }

            // Advances come from the base font's sets, matching how drawString measures, and bold
            // adds to the advance.
            x[0] += sets.apply(style.getFont()).getGlyphInfo(cp, fishy).getAdvance(style.isBold());
            // Identity check, so the colour-stripped style is rebuilt only when the style object
            // changes.
            if (styleCache[0] != style) {
                styleCache[0] = style;
                styleCache[1] = style.getColor() == null ? style : style.withColor((TextColor) null);
            }
            kept.add(styleCache[1]);
            cps.add(cp);

            return true;
        });
        // Closes a chip span that runs to the end of the line.
        if (x[1] >= 0F) {
            spans.add(new float[]{x[1], x[0]});
            colors.add(color[0]);
        }

        float[] span = new float[spans.size() * 2];
        int[] tint = new int[spans.size()];
        for (int k = 0; k < spans.size(); k++) {
            span[k * 2] = spans.get(k)[0];
            span[k * 2 + 1] = spans.get(k)[1];
            tint[k] = colors.get(k);
        }
        Style[] styles = kept.toArray(new Style[0]);
        int[] codes = cps.stream().mapToInt(Integer::intValue).toArray();

        // Replays the captured code points with colourless styles, so the shadow colour passed to
        // drawString applies to every glyph.
        FormattedCharSequence shadow = out -> {
            for (int k = 0; k < codes.length; k++)
                if (!out.accept(k, styles[k], codes[k])) return false;

            return true;
        };
        Decor decor = new Decor(span, tint, shadow);
        DECOR.put(seq, decor);

        return decor;
    }

    public static int line(GuiGraphics g, Font base, FormattedCharSequence seq, int x, int y, int argb) {
        int a = argb >>> 24;
        Decor d = decor(base, seq);

        for (int k = 0; k < d.colors.length; k++) {
            int tint = d.colors[k];
            // A chip in the INK colour gets WINE at the line's alpha. Any other chip gets its own
            // colour at 46/255 of the line's alpha; for example, a = 255 gives 46. The rectangle
            // starts one unit above y, is 8 high and has radius 4.
            int fill = tint == 0xF8F5EF
                    ? a << 24 | 0x852B3B
                    : (46 * a / 255) << 24 | tint;
            GoUi.roundRaw(g, x + d.spans[k * 2], y - 1, d.spans[k * 2 + 1] - d.spans[k * 2],
                    9 - 1, 4, fill);
        }
        // Submits the queued backgrounds before the shadow and text are drawn.
        if (d.colors.length > 0) g.flush();

        // 0x4D is 77, so the shadow is skipped below a line alpha of 87; at a = 86 the result is
        // 25.
        int shadow = SHADOW * a / 255;
        if (shadow >= 26) {
            PoseStack pose = g.pose();
            for (float[] off : SHADOW_AT) {
                pose.pushPose();
                pose.translate(off[0], off[1], 0F);
                g.drawString(base, d.shadow, x, y, shadow << 24, false);
                pose.popPose();
            }
        }

        // Only the alpha of argb is used; glyphs without their own colour draw in INK's RGB.
        return g.drawString(base, seq, x, y, a << 24 | 0xF8F5EF, false);
    }

    /**
     * Draws a triangle of six dots: row r has columns r to 2, with spacing inset and a diameter of
     * size().
     */
    public static void grip(GuiGraphics g, float cx, float cy, boolean drag) {
        int color = drag ? 0xFFF8F5EF : 0x8CF8F5EF;
        float r = size();
        float inset = 10.0F / 6F * r;
        float dot = r;
        for (int row = 0; row < 3; row++)
            for (int col = row; col < 3; col++)
                GoUi.roundRaw(g, cx - 13.0F / 3F * r + col * inset, cy + row * inset, dot, dot, dot / 2, color);
    }

    /**
     * The same triangle as grip(), using 1x1 fills on a 3-unit integer grid.
     */
    public static void plainGrip(GuiGraphics g, int cx, int cy, boolean drag) {
        int color = drag ? 0xFFF4C76D : 0xFF98A2B4;
        for (int row = 0; row < 3; row++)
            for (int col = row; col < 3; col++)
                g.fill(cx - 10 + col * 3, cy + 2 + row * 3,
                        cx - 10 + col * 3 + 1, cy + 3 + row * 3, color);
    }

    public static void send(GuiGraphics g, float cx, float cy, boolean armed) {
        int color = armed ? 0xFFF8F5EF : MUTED;
        // Path points are on a 24-unit grid scaled to sendBox(). The tip is a filled quad whose
        // last vertex repeats, so it covers a triangle.
        float s = sendBox() / 24F;
        stroke(g, cx, cy, s, color, 9F, 10F, 4F, 15F, 9F, 20F);
        stroke(g, cx, cy, s, color, 20F, 4F, 20F, 11F, 19.46F, 13F, 18F, 14.46F, 16F, 15F, 7.41F, 15F);
        VertexConsumer out = g.bufferSource().getBuffer(RenderType.gui());
        Matrix4f at = g.pose().last().pose();
        float[] tip = {6.41F, 14F, 5.41F, 15F, 6.41F, 16F, 6.41F, 16F};
        for (int j = 0; j < 4; j++) out.addVertex(at, cx + tip[j * 2] * s, cy + tip[j * 2 + 1] * s, 0F).setColor(color);
    }

    /**
     * x,y pairs on the same 24-unit grid, drawn as one open stroke by clip().
     */
    private static final float[] CLIP_PATH = {17.25F, 6F, 17.25F, 17.5F, 16.89F, 19.32F, 15.86F, 20.86F, 14.32F, 21.89F, 12.5F, 22.25F, 10.68F, 21.89F, 9.14F, 20.86F, 8.11F, 19.32F, 7.75F, 17.5F, 7.75F, 5F, 8.19F, 3.38F, 9.37F, 2.19F, 11F, 1.75F, 12.62F, 2.19F, 13.81F, 3.38F, 14.25F, 5F, 14.25F, 15.5F, 13.74F, 16.74F, 12.5F, 17.25F, 11.26F, 16.74F, 10.75F, 15.5F, 10.75F, 6F};

    public static float clip(GuiGraphics g, float cx, float cy, boolean armed) {
        float s = sendBox() / 24F;
        // Shifts the origin so the path is placed relative to cx and cy; the return value is half
        // of 23 grid units after scaling.
        stroke(g, cx - 6.75F * s, cy - 12F * s, s, armed ? 0xFFF8F5EF : MUTED, CLIP_PATH);

        return 23F / 2 * s;
    }

    public static void cross(GuiGraphics g, float x0, float y0, float box, boolean armed) {
        // A dark round disc, with two diagonal strokes from (8,8) to (16,16) and from (16,8) to
        // (8,16) on a 24-unit grid.
        GoUi.roundRaw(g, x0, y0, box, box, box / 2, 0xD114100D);
        float s = box / 24F;
        int color = armed ? 0xFFF8F5EF : 0xD9F8F5EF;
        stroke(g, x0, y0, s, color, 8F, 8F, 16F, 16F);
        stroke(g, x0, y0, s, color, 16F, 8F, 8F, 16F);
    }

    // 점 열을 잇는 선을 그린다. 가장자리는 한 픽셀 폭으로 흐려지고, 양 끝은 한 칸씩 늘어난다.
    private static void stroke(GuiGraphics g, float cx, float cy, float s, int color, float... pts) {
        int n = pts.length / 2;
        // 한 실기기 픽셀을 경로 단위로 바꾼 값.
        float px = GoUi.onePixel(g) / s;
        float thin = 1 + px / 2;
        float sharp = Math.max(0F, 1 - px / 2);
        // Four rails: the outer ones at ±(1 + px/2) are transparent and the inner ones at ±max(0,
        // 1 - px/2) are opaque, giving a half-width of one grid unit with edges that fade over one
        // device pixel. Example: px 1 places the rails at ±1.5 and ±0.5.
        float[] offset = {thin, sharp, -sharp, -thin};
        int[] tint = {color & 0xFFFFFF, color, color, color & 0xFFFFFF};
        float[][] mid = new float[4][n * 2];

        for (int k = 0; k < n; k++) {
            // Neighbour indexes are clamped; the endpoints reuse the direction of their single
            // adjacent segment.
            int p = Math.max(0, k - 1), q = Math.min(n - 1, k + 1);
            float ax = pts[k * 2] - pts[p * 2], ay = pts[k * 2 + 1] - pts[p * 2 + 1];
            float bx = pts[q * 2] - pts[k * 2], by = pts[q * 2 + 1] - pts[k * 2 + 1];
            if (k == 0) {
                ax = bx;
                ay = by;
            }
            if (k == n - 1) {
                bx = ax;
                by = ay;
            }
            float la = (float) Math.hypot(ax, ay), lb = (float) Math.hypot(bx, by);
            float u1x = ax / la, u1y = ay / la, u2x = bx / lb, u2y = by / lb;
            // The normal is perpendicular to the sum of the two unit directions, which bisects the
            // corner. join lengthens the offset at bends so each band keeps its width along both
            // segments.
            float nx = -(u1y + u2y), ny = u1x + u2x;
            float len = (float) Math.hypot(nx, ny);
            nx /= len;
            ny /= len;
            float join = 1F / (ny * u1x - nx * u1y);
            // The first point moves back and the last point moves forward one grid unit along the
            // direction.
            float cap = k == 0 ? -1F : k == n - 1 ? 1F : 0F;

            for (int band = 0; band < 4; band++) {
                mid[band][k * 2] = cx + (pts[k * 2] + u2x * cap + nx * offset[band] * join) * s;
                mid[band][k * 2 + 1] = cy + (pts[k * 2 + 1] + u2y * cap + ny * offset[band] * join) * s;
            }
        }

        VertexConsumer out = g.bufferSource().getBuffer(RenderType.gui());
        Matrix4f at = g.pose().last().pose();
        // Each segment gets three quads, between rails band and band + 1: an edge fade, the core,
        // and the other edge fade.
        for (int k = 0; k + 1 < n; k++)
            for (int band = 0; band < 3; band++) {
                out.addVertex(at, mid[band][k * 2], mid[band][k * 2 + 1], 0F).setColor(tint[band]);
                out.addVertex(at, mid[band][k * 2 + 2], mid[band][k * 2 + 3], 0F).setColor(tint[band]);
                out.addVertex(at, mid[band + 1][k * 2 + 2], mid[band + 1][k * 2 + 3], 0F).setColor(tint[band + 1]);
                out.addVertex(at, mid[band + 1][k * 2], mid[band + 1][k * 2 + 1], 0F).setColor(tint[band + 1]);
            }
    }

    public static float ime(GuiGraphics g, float inputRight, float cy, String code) {
        float r = size();
        float h = imeBox();
        float em = 8 / 1.5F * r;
        // The badge is at least square, or as wide as the code plus 4r, and its right edge sits at
        // inputRight. Example: size 0.75 gives h 7.5, em 4 and a ring radius of 2.
        float pw = Math.max(h, width(g, code, em, true) + 4 * r);
        float px = inputRight - pw;
        GoUi.ringRaw(g, px, cy - h / 2, pw, h, 2.6666667F * r, 0.5F, MUTED);
        word(g, code, px + (pw - width(g, code, em, true)) / 2F, cy, em, 0xFFF8F5EF, true);

        return pw;
    }

    public static float inset(double scale) {
        // This can go below zero when 4 * scale exceeds pad().
        return (float) (pad() - 4 * scale);
    }

    // 본문 줄의 오른쪽 끝.
    public static int rowRight(int left, int avatarRight) {
        // Example: left 0, avatarRight 200 and size 0.75 give 163.16 against 165, so the result is
        // 165.
        return Math.round(Math.max(left + (avatarRight - left) * ROW, avatarRight - 46.666668F * size()));
    }

    /**
     * Subscribed on the client mod bus only.
     */
    @EventBusSubscriber(modid = "irochionline", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
    public static final class Resources {
        private Resources() {}

        @SubscribeEvent
        public static void register(RegisterClientReloadListenersEvent event) {
            // The listener reruns on every resource reload, so enabling or removing a pack that
            // carries FONT_FILE switches styled mode.
            event.registerReloadListener((ResourceManagerReloadListener) manager ->
                    fontLoaded = ENABLED && manager.getResource(FONT_FILE).isPresent());
        }
    }
}

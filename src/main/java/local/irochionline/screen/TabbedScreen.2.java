/*
 * Draws a tabbed screen over a chest menu from the current TabsView and turns clicks, text edits
 * and confirmed links into requests through enqueue. Text fields are keyed by integer and kept in
 * step with server values by syncInputs and registerField, which overwrite a field only while it
 * is not being edited, dragged or awaiting a send. Sliding highlights are animated per string key
 * on a nanoTime clock, while notices count down on TabsView.clock. In storage views, menu slots
 * are moved to fixed canvas cells.
 */
package local.irochionline.screen;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.net.URI;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;

public final class TabbedScreen extends GoScreen {
    final ThemeSheet themes = new ThemeSheet(colors);
    /** 열기 확인을 기다리는 링크. */
    TabsView.Pill pendingLink;

    /**
     * registerField treats any queued request with a button below 16 for a key as a pending send,
     * and it will not overwrite that field until the request leaves the queue.
     */
    final ArrayDeque<Request> waiting = new ArrayDeque<>();
    TabsView view;

    /**
     * fieldContains uses areaTop and areaBottom as a vertical band, so a point inside a field's
     * box still misses when it falls outside the band.
     */
    float areaTop;
    float areaBottom;

    /**
     * Holds one text field per key, in insertion order; syncInputs drops keys that the current
     * view no longer shows.
     */
    final Map<Integer, UiTextField> inputs = new LinkedHashMap<>();
    /**
     * Holds the last value synced per key, from the server or from submit; submit skips equal
     * values and registerField skips server text equal to it.
     */
    final Map<Integer, String> sentValues = new HashMap<>();
    /**
     * Boxes hold x, y, width and height at 0–3; positionField passes box[4] through to the field
     * and divides by box[5] as the scale.
     */
    final Map<Integer, float[]> fieldBoxes = new HashMap<>();

    /**
     * Holds the key of the focused field; -1 means no field is focused.
     */
    int activeKey = -1;
    int draggingSlider = -1;
    /**
     * The static preference outlives this screen, so a new screen opens in whatever layout control
     * -101 last chose.
     */
    static boolean expandedLayoutPreference = true;
    boolean expandedLayout = expandedLayoutPreference;
    /**
     * itemTinted draws nothing while fade is below 0.3.
     */
    static float fade = 1f;

    /** 보관함 슬롯의 캔버스 좌표: 0–53 은 왼쪽, 54 부터는 오른쪽 격자. */
    static float[] storageCell(int index) {
        // Left grid is 9 wide from (154, 178.5) with a 37 pitch; index 10 gives (191, 215.5); on
        // the right index 63 gives (520, 215.5), and every index from 81 sits on y 294.5.
        return index < 54
            ? new float[] { 154 + (index % 9) * 37f, 178.5f + (index / 9) * 37f }
            : new float[] { 520 + ((index - 54) % 9) * 37f, index - 54 >= 27 ? 294.5f : 178.5f + ((index - 54) / 9) * 37f };
    }

    /** 보관함 뷰에서 메뉴 슬롯을 캔버스 위치로 옮긴다. */
    void referenceInventoryPositions() {
        if (!view.storage()) return;
        // Caps at 90 slots, which is 54 left cells plus 36 right cells.
        for (int slotIndex = 0; slotIndex < Math.min(90, ((ChestMenu) menu).slots.size()); slotIndex++) {
            Slot slot = ((ChestMenu) menu).getSlot(slotIndex);
            float[] cell = storageCell(slotIndex);
            // Shifts by half of any width beyond 960 to follow a centered canvas; at width 960,
            // slot 0 lands at (163, 188) after rounding 187.5.
            int targetX = Math.round((cell[0] + (canvasW() - 960f) / 2f) + 9f);
            int targetY = Math.round(cell[1] + 9f);
            // Replaces a slot only when its position differs, so calls after the first leave the
            // slots untouched.
            if (slot.x != targetX || slot.y != targetY) {
                ((ChestMenu) menu).slots.set(slotIndex, TabbedStorageMenu.slot(slot, slotIndex, targetX, targetY));
            }
        }
    }

    /**
     * Mode 0 keeps the color; any other mode becomes an opaque color from its low 24 bits, so
     * 0x123456 gives 0xFF123456.
     */
    static int rgb(int mode, int color) { return mode == 0 ? color : 0xFF000000 | (mode & 0xFFFFFF); }

    /**
     * enc(1, 11) = 1 + 1000 * 12 = 12001; activate reads this back as row 11, slot 1.
     */
    static int enc(int layout, int row) { return layout < 0 ? -1 : row < 0 ? layout : layout + 1000 * (row + 1); }

    /** {t} 토큰 → 남은 시간; 0초가 되면 {t:...} 의 대체 문구. */
    static final Pattern TIMER = Pattern.compile("\\{t(?::([^}]*))?\\}");

    static String timed(String text, long untilMillis) {
        if (text == null) return "";
        // Text is returned as is when there is no deadline or no {t token, which skips the regex.
        if (untilMillis <= 0 || text.indexOf("{t") < 0) return text;
        long remaining = Math.max(0, untilMillis - TabsView.clock()) / 1000;
        // 3725 seconds gives "1시간 2분"; days show only days and hours.
        String clock = remaining < 60 ? remaining + "초"
            : remaining < 3600 ? remaining / 60 + "분 " + (remaining % 60) + "초"
            : remaining < 86400 ? remaining / 3600 + "시간 " + (remaining % 3600) / 60 + "분"
            : remaining / 86400 + "일 " + (remaining % 86400) / 3600 + "시간";
        Matcher tokens = TIMER.matcher(text); StringBuilder out = new StringBuilder();
        while (tokens.find()) {
            String format = tokens.group(1);
            // quoteReplacement keeps $ and \ in the text literal; the fallback text shows only
            // when the countdown has reached 0 and a fallback was given.
            tokens.appendReplacement(out, Matcher.quoteReplacement(remaining == 0 && format != null ? format : clock));
        }
        tokens.appendTail(out);
        return out.toString();
    }

    static void lineV2(GuiGraphics g, float x1, float y1, float x2, float y2, float width, int rgb) { GoUi.line(g, x1, y1, x2, y2, width, rgb); }

    static boolean texture(GuiGraphics g, String name, float x, float y, float width, float height) {
        return texture(g, name, x, y, width, height, false);
    }

    /** 네임스페이스 없는 이름은 irochionline:textures/<name>.png 로 해석. */
    static boolean texture(GuiGraphics g, String name, float x, float y, float width, float height, boolean sprite) {
        // Names are lowercased before parsing; for example "Tier/Gold" becomes
        // irochionline:textures/tier/gold.png.
        String path = name.toLowerCase(Locale.ROOT);
        ResourceLocation location;
        try { location = ResourceLocation.parse(path.indexOf(':') >= 0 ? path : "irochionline:textures/" + path + ".png"); }
        catch (RuntimeException ignored) { return false; }
        return sprite ? UiImages.sprite(g, location, x, y, width, height) : UiImages.draw(g, location, x, y, width, height);
    }

    static String nz(String value) { return value == null ? "" : value; }

    static float clamp(float value) { return Math.max(0, Math.min(1, value)); }

    static <T> List<T> safe(List<T> list) { return list == null ? List.of() : list; }

    boolean blocked(boolean usableOnly) {
        // A view reports itself blocked only for usable-only checks, and only when its blocked
        // text is non-empty.
        return usableOnly && !nz(view.blocked()).isEmpty();
    }

    /** 두께 있는 선분을 사각형 한 장으로 그림. */
    static void segment(GuiGraphics g, float x1, float y1, float x2, float y2, float width, int rgb) {
        // A horizontal segment from (0,0) to (10,0) with width 2 gets the normal (0, 1), giving a
        // quad from y -1 to y 1.
        float dx = x2 - x1, dy = y2 - y1, length = (float) Math.hypot(dx, dy);
        // Near-zero length is skipped; the normal divides by length.
        if (length < 0.01f) return;
        float normalX = -dy / length * width / 2, normalY = dx / length * width / 2;
        VertexConsumer buffer = g.bufferSource().getBuffer(RenderType.gui());
        Matrix4f pose = g.pose().last().pose();
        // The four corners go in winding order, so the quad comes out as one rectangle in the gui
        // render type.
        buffer.addVertex(pose, x1 + normalX, y1 + normalY, 0).setColor(rgb);
        buffer.addVertex(pose, x2 + normalX, y2 + normalY, 0).setColor(rgb);
        buffer.addVertex(pose, x2 - normalX, y2 - normalY, 0).setColor(rgb);
        buffer.addVertex(pose, x1 - normalX, y1 - normalY, 0).setColor(rgb);
    }

    /** 상태 문자열 → 밝기 곱. */
    static void tint(String status) {
        // "seen" keeps full brightness at half alpha; every other status dims RGB at full alpha.
        if ("seen".equals(status)) { shade(1, 1, 1, 0.5f); return; } // 반투명
        float m = switch (nz(status)) { case "wait" -> 0.6f; case "gated", "dim", "done" -> 0.45f; case "future" -> 0.7f; case "fainted" -> 0.10f; case "unknown" -> 0.03f; default -> 1f; };
        shade(m, m, m, 1);
    }

    static void itemTinted(GuiGraphics g, ItemStack stack, float x, float y, float size, String status) {
        if (stack.isEmpty() || fade < 0.3f) return;
        // Flushing before tint keeps earlier batched drawing out of the tint, and the finally
        // block restores the shade even if the item draw throws.
        g.flush(); tint(status);
        try { GoUi.item(g, stack, x, y, size); g.flush(); } finally { unshade(); }
    }

    /** 아이템 id → 클라 레지스트리 스택 (캐시). */
    final Map<String, ItemStack> clientItems = new HashMap<>();
    ItemStack clientItem(String id, int count) {
        if (nz(id).isEmpty()) return ItemStack.EMPTY;
        // Ids that fail to parse are cached as EMPTY, so a bad id is parsed only once.
        ItemStack base = clientItems.computeIfAbsent(id, key -> {
            try {
                ResourceLocation location = ResourceLocation.tryParse(key);
                if (location == null) return ItemStack.EMPTY;
                Item item = BuiltInRegistries.ITEM.get(location);
                return new ItemStack(item);
            } catch (RuntimeException ignored) { return ItemStack.EMPTY; }
        });
        if (base.isEmpty()) return base;
        // The caller gets a copy with a count of at least 1, so the cached base stack is never
        // resized.
        ItemStack copy = base.copy();
        copy.setCount(Math.max(1, count));
        return copy;
    }

    ResourceLocation spriteTex(String path) {
        return Pics.sprite(path);
    }

    /** 슬라이드 양단 추적 (로컬 시계). */
    static final class Slide {
        float fromLo, fromHi, toLo, toHi, unit = 1;
        long start;
        long seen;
    }
    Map<String, Slide> slides = new HashMap<>();

    static final float OVERSHOOT = 5.5f;
    long noticeStamp, noticePaused, noticeLastFrame;
    static final float REF_SMALL = 12f;
    static final float REF_BODY = 15f;
    static final float WHEEL = 38.61f;
    static final int GLASS_KEY = 2147483640;
    float candleMotion;
    static final int REF_INK = -461329;
    static final int REF_MUTED = -1494293287;
    static final int REF_LOCKED = 1945035993;
    static final int REF_WINE = -8049861;
    static final int REF_PICK = -10735574;
    static final int REF_PICK_INK = -10848;
    static final int REF_PICK_ICON = -1068189;

    /** 현재 시각의 보이는 양단과 기울기 {lo, hi, tilt}; 0.33초 뒤 또는 모션 꺼짐이면 목표값. */
    static float[] slideAt(Slide slide, long now) {
        // The target span has a floor of 0.01 so that the ratios below never divide by zero.
        float to = Math.max(0.01f, slide.toHi - slide.toLo);
        if (slide.start == 0 || !Springs.motion()) { slide.start = 0; return new float[] { slide.toLo, slide.toHi, 0f }; }
        float s = (now - slide.start) / 1e9f;
        if (s > 0.33f) { slide.start = 0; return new float[] { slide.toLo, slide.toHi, 0f }; }
        // dir is 1 when the center moves up or stays; the leading end then follows eo and the
        // trailing end follows ei, which lags 25 ms.
        int dir = (slide.toLo + slide.toHi >= slide.fromLo + slide.fromHi) ? 1 : 0;
        float eo = MenuMotion.settle(s), ei = MenuMotion.settle(s - 0.025f); // 스태거 25ms
        float shift2 = Math.abs((slide.toLo + slide.toHi) - (slide.fromLo + slide.fromHi)) / 2;
        // Long moves damp the overshoot past 1; with unit 1 and a half-shift of 100, allow is
        // 5.5/12 ≈ 0.46, while a half-shift of 20 keeps the full overshoot.
        float allow = shift2 <= 0 ? 1 : Math.min(1, OVERSHOOT * slide.unit / (0.12f * shift2));
        if (eo > 1) eo = 1 + (eo - 1) * allow;
        if (ei > 1) ei = 1 + (ei - 1) * allow;
        float lo = slide.fromLo + (slide.toLo - slide.fromLo) * (dir != 0 ? ei : eo);
        float hi = slide.fromHi + (slide.toHi - slide.fromHi) * (dir != 0 ? eo : ei);
        float c = (lo + hi) / 2, span = hi - lo;
        // With a target span of 40, the span shown stays between 36.8 and 50.
        span = Math.max(to * 0.92f, Math.min(to * 1.25f, span)); // span 0.92~1.25배 제한
        lo = c - span / 2; hi = c + span / 2;
        // A span of 50 against 40 gives tilt (1.25 − 1) × 0.16 = 0.04, clamped to the range −0.08
        // to 0.2.
        float tilt = Math.max(-0.08f, Math.min(0.2f, (span / to - 1) * 0.16f));
        return new float[] { lo, hi, tilt };
    }

    float[] slide(String key, float lo, float hi, float unit) {
        long now = System.nanoTime();
        Slide slide = slides.get(key);
        // A key unseen for over 250 ms starts fresh and shows its target at once, with no
        // animation.
        if (slide == null || now - slide.seen > 250_000_000L) {
            // Past 256 keys the whole map is cleared, not just stale entries.
            if (slides.size() > 256) slides.clear();
            slide = new Slide(); slide.toLo = lo; slide.fromLo = lo; slide.toHi = hi; slide.fromHi = hi; slide.unit = unit; slide.seen = now; slides.put(key, slide); return new float[] { lo, hi, 0 };
        }
        float[] shown = slideAt(slide, now);
        // Changes of no more than half a unit in either end keep the current slide.
        if (Math.abs(lo - slide.toLo) > 0.5f * unit || Math.abs(hi - slide.toHi) > 0.5f * unit) {
            // The slide animates only when the center moves by more than one unit; it then starts
            // from the ends currently shown, so a slide cut short continues smoothly, and smaller
            // moves snap.
            boolean replace = Math.abs((lo + hi) - (slide.toLo + slide.toHi)) > 2 * unit;
            slide.fromLo = replace ? shown[0] : lo; slide.fromHi = replace ? shown[1] : hi; slide.toLo = lo; slide.toHi = hi; slide.start = replace ? now : 0;
            shown = slideAt(slide, now);
        }
        slide.seen = now;
        return shown;
    }

    /** 아이콘에 tint 가 없으면 주어진 값으로 채움. */
    TabsView.Pic withTint(TabsView.Pic icon, String category) {
        // Any missing icon tint is filled with the category, and the rest of the icon is copied
        // field by field.
        return icon == null ? null : new TabsView.Pic(icon.slot(), icon.id(), icon.count(), nz(icon.tint()).isEmpty() ? category : icon.tint(), icon.tip());
    }

    /** 계급 표지를 상자 안 정사각형으로 가운데 그림. */
    boolean tierEmblem(GuiGraphics g, String rank, float x, float y, float width, float height) {
        // A 40 by 30 box draws a 30-wide emblem, inset 5 on the left.
        float side = Math.min(width, height);
        return texture(g, "tier/" + rank, x + (width - side) / 2, y + (height - side) / 2, side, side);
    }

    float refUnit() {
        // With a sheet, one reference unit fits a 960 by 540 canvas; at 1920 by 1080 with
        // layoutScale 1 that gives 1. Without a sheet it is a fixed 0.5.
        return sheet() ? Math.min(width / 960f, height / 540f) / (2 * layoutScale()) : 0.5f;
    }

    @Override protected float tipUnit() { return refUnit(); }

    @Override protected float tipBody() { return REF_BODY; }

    @Override protected float tipName() { return 22f; }

    /** 하단 알림 띠; 마우스가 올라가 있는 동안 만료 카운트다운을 멈춤. */
    void noticeStrip(GuiGraphics g, double mouseX, double mouseY) {
        TabsView.Notice notice = view.notice();
        if (notice == null || nz(notice.text()).isEmpty()) return;
        long frameNow = TabsView.clock();
        // A notice with a new deadline resets the hover pause.
        if (notice.until() != noticeStamp) { noticeStamp = notice.until(); noticePaused = 0; noticeLastFrame = frameNow; }
        float unit = refUnit();
        // Sizes are in reference units: text width at 16 plus 56 of padding, capped at 1200.
        float width = Math.min(1200, ui.width(notice.text(), 16f, false) + 56), height = 44;
        float noticeX = canvasW() / unit / 2 - width / 2, noticeY = canvasH() / unit - height - 48;
        double canvasX = mouseX / unit, canvasY = mouseY / unit;
        // While hovered, each frame adds its elapsed time, up to 100 per frame, to the pause,
        // which pushes the deadline to until + noticePaused.
        if (canvasX >= noticeX && canvasX < noticeX + width && canvasY >= noticeY && canvasY < noticeY + height) noticePaused += Math.min(100, Math.max(0, frameNow - noticeLastFrame));
        noticeLastFrame = frameNow;
        if (frameNow >= notice.until() + noticePaused) return;
        // Z 400 lifts the strip above the screen, and scaling by unit lets the drawing use
        // reference coordinates.
        g.pose().pushPose(); g.pose().translate(0, 0, 400); g.pose().scale(unit, unit, 1);
        GoUi.roundRaw(g, noticeX, noticeY, width, height, height / 2, -265411039);
        GoUi.ringRaw(g, noticeX, noticeY, width, height, height / 2, 1, 788529151);
        refCenter(g, notice.text(), noticeX + 20, noticeY + (height - 16f) / 2, width - 40, 16f, "error".equals(notice.kind()) ? -874585 : REF_INK, false);
        g.pose().popPose();
    }

    /** 뷰에 있는 필드만 남기고 나머지 입력 상태를 버림. */
    void syncInputs() {
        HashSet<Integer> live = new HashSet<>();
        // Walks every block tree, gathering the keys of fields still present.
        for (TabsView.Block block : view.blocks()) collectFields(block, live);
        inputs.keySet().retainAll(live);
        sentValues.keySet().retainAll(live);
        // Focus is dropped when the focused field has vanished.
        if (!live.contains(activeKey)) activeKey = -1;
    }

    void collectFields(TabsView.Block block, Set<Integer> live) {
        if (block == null) return;
        if (block.fields != null) for (TabsView.Field field : block.fields) registerField(field.key(), field.value(), field.hint(), field.numeric(), field.limit(), live);
        // A stepper with no fields gets an implicit numeric field under its own key holding only
        // its digits, so "x 1,200" becomes "1200", with a limit of 12.
        if ("stepper".equals(block.type) && block.key > 0 && safe(block.fields).isEmpty()) {
            registerField(block.key, block.value.replaceAll("[^0-9]", ""), "", true, 12, live);
        }
        if (block.items != null) for (TabsView.Block child : block.items) collectFields(child, live);
    }

    void registerField(int key, String value, String hint, boolean numeric, int max, Set<Integer> live) {
        live.add(key);
        String safeHint = hint == null ? "" : hint;
        int safeMax = Math.max(1, max);
        UiTextField field = inputs.get(key);
        // A field is rebuilt when fits rejects its hint, limit or numeric mode, and its focus and
        // sent value go with it.
        if (field != null && !field.fits(safeHint, safeMax, numeric)) {
            if (activeKey == key) activeKey = -1;
            inputs.remove(key); sentValues.remove(key); field = null;
        }
        if (field == null) {
            UiTextField replacement = new UiTextField(font, safeHint, safeMax, numeric);
            replacement.setValue(value == null ? "" : value);
            // The sent value starts as the server value, so blurring without an edit sends
            // nothing.
            inputs.put(key, replacement); sentValues.put(key, value == null ? "" : value);
        }
        else if (activeKey != key && draggingSlider != key && !field.isFocused() && waiting.stream().noneMatch(request -> request.button() < 16 && request.slot() == key)) {
            // 편집·드래그·전송 대기 중이 아닐 때만 서버 값을 반영
            String text = value == null ? "" : value;
            // The field is rewritten only when the server text differs from the last synced text,
            // which keeps the cursor in place otherwise.
            if (!text.equals(sentValues.get(key))) { field.setValue(text); sentValues.put(key, text); }
        }
    }

    void focusField(int key) {
        // Moving focus to another field submits the one being left.
        if (activeKey >= 0 && activeKey != key) blur(true);
        UiTextField field = inputs.get(key); if (field == null) return;
        // The cursor goes to the end with the highlight at 0, which selects all of the text.
        activeKey = key; field.setFocused(true); field.moveCursorToEnd(false); field.setHighlightPos(0); // 포커스 = 기존 값 전체 선택
    }

    void blur(boolean submit) {
        if (activeKey < 0) return;
        // activeKey is cleared before submitting, and a key with no field just loses focus.
        UiTextField field = inputs.get(activeKey); int key = activeKey; activeKey = -1; if (field == null) return;
        field.setFocused(false);
        if (submit) submit(key, field.getValue());
    }

    /** 바뀐 값만 최대 128자로 전송. */
    void submit(int key, String value) {
        // The sent value is recorded before enqueueing, so an identical follow-up is skipped.
        if (value.equals(sentValues.get(key))) return; sentValues.put(key, value);
        enqueue(key, 0, false, value.length() <= 128 ? value : value.substring(0, 128));
    }

    boolean fieldContains(int key, double x, double y) {
        float[] box = fieldBoxes.get(key);
        // The point must lie in the visible band as well as in the box.
        return box != null && y >= areaTop && y < areaBottom && x >= box[0] && x < box[0] + box[2] && y >= box[1] && y < box[1] + box[3];
    }

    @Override protected boolean clickSoundControl(int control) { return control > -2000; }

    @Override protected boolean rightClick(int control) {
        // Right clicks work only when no link waits for confirmation, and only for controls 4–999
        // that the view allows.
        return pendingLink == null && control >= 4 && control < 1000 && view.rightSlot(control);
    }

    /** 음수 = 화면 자체 버튼, -2000 이하 = 필드 포커스, 1000 이상 = (행+1)*1000 + 슬롯. */
    @Override protected void activate(int control, int button, boolean shift) {
        MenuSheet sheet = openSheet();
        // An open sheet takes every control and nothing else runs.
        if (sheet != null) { sheet.activate(control); return; }
        // While a link is pending, only -102 (cancel) and -103 (open) act, and every other control
        // is ignored.
        if (pendingLink != null) {
            if (control == -102) { pendingLink = null; return; }
            if (control == -103) {
                TabsView.Pill link = pendingLink;
                pendingLink = null;
                try {
                    URI uri = URI.create(link.url());
                    // Only https URIs with a host are opened; anything else drops the link with no
                    // request.
                    if (!"https".equalsIgnoreCase(uri.getScheme()) || uri.getHost() == null) return;
                    Util.getPlatform().openUri(uri);
                    int slot = link.slot();
                    int row = 0;
                    // A pill slot of 3005 gives row 2 and slot 5, which sends button 18; a plain
                    // slot sends button 16.
                    if (slot >= 1000) { row = slot / 1000 - 1; slot %= 1000; }
                    enqueue(slot, 16 + row, false, "");
                } catch (RuntimeException ignored) { }
                return;
            }
            return;
        }
        if (control >= 0) {
            TabsView.Pill pill = linkPill(view.blocks(), control);
            // Clicking a link pill only stages it for confirmation.
            if (pill != null) { blur(true); pendingLink = pill; return; }
        }
        if (control == -100) { blur(true); onClose(); return; }
        if (control == -101) {
            blur(true);
            expandedLayout = !expandedLayout;
            expandedLayoutPreference = expandedLayout;
            return;
        }
        if (control == -104) { blur(true); Springs.motion(!Springs.motion()); return; }
        if (control == -105) { blur(true); themes.show(); return; }
        // Control -2007 focuses the field with key 7.
        if (control <= -2000) { focusField(-2000 - control); return; }
        if (control < 0) return;
        blur(true);
        int slot = control;
        int row = -1;
        if (control >= 1000) { row = control / 1000 - 1; slot = control % 1000; }
        // In storage views slots 0–3 send the row as the button, with 0 when there is no row.
        if (view.storage() && slot < 4) { enqueue(slot, Math.max(0, row), false, ""); return; }
        // Without an encoded row, the variant comes from the mouse button and shift.
        int variant = row < 0 ? TabsView.variantOf(button, shift, false) : row;
        // Slot 0 switches tabs locally when a tab matches the variant; otherwise it goes to the
        // server like other slots.
        if (slot == 0) {
            for (TabsView.Tab tab : view.tabs()) {
                if (tab.variant() == variant) { selectTab(tab.id()); return; }
            }
        }
        // Slot actions use buttons from 16 upward, which registerField does not count as pending
        // field sends.
        enqueue(slot, 16 + variant, false, "");
    }

    @Override protected boolean navigateBack() {
        if (!view.canBack()) return false;
        // Sends 12001, the encoding that activate decodes as slot 1, row 11.
        press(enc(1, 11), 0, false);
        return true;
    }

    @Override protected boolean navigateForward() {
        if (!view.canForward()) return false;
        // Forward uses 13001, which decodes as slot 1, row 12.
        press(enc(1, 12), 0, false);
        return true;
    }

    /** 필드 상자(box[5] = 배율)를 기준으로 커서를 마우스 위치로 옮김. */
    void positionField(int key, double x, boolean select) {
        float[] box = fieldBoxes.get(key);
        if (box == null) return;
        // Box values and the mouse x are divided by the scale; 16 is the left padding and 32 the
        // total horizontal padding.
        float scale = box[5];
        inputs.get(key).position(ui, box[0] / scale + 16f, box[2] / scale - 32f, box[4], false, false, x / scale, select);
    }
}

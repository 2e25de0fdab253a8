/*
 * Draws a server-driven HUD column beneath the JourneyMap minimap: location and online count, an
 * optional safari countdown, up to six info lines or an objective with a progress bar, and a
 * won/cash wallet row. accept parses the server's JSON into a HudSync.View kept in static state
 * with its arrival time. render reads that snapshot each frame, positions the column with place
 * and minimapBounds, and draws it through column. While the chat screen is open the column can be
 * dragged, resized with the wheel and reset with right-click; its offset and size persist to a
 * config JSON that is read lazily on the first render. A non-null replacement supplier takes over,
 * so only its edges are published in columnLeft/columnRight.
 */
package local.irochionline.hud;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.Window;

import java.awt.geom.Point2D;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import local.irochionline.screen.GoUi;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.ChatScreen;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;

/**
 * 서버가 보낸 HUD 상태를 미니맵 아래 열로 그린다:
 * 위치와 접속자 수, 사파리 타이머, 정보 줄 또는 목표, 지갑.
 */
@EventBusSubscriber(modid = "irochionline", value = Dist.CLIENT)
public final class ServerHud {

    /**
     * Last accepted snapshot; null before the first valid packet and after logout, which makes
     * render draw nothing, tower return null and serverAfk return false.
     */
    private static HudSync.View state;
    /**
     * System.nanoTime at acceptance; the safari countdown subtracts the whole seconds elapsed
     * since then, so the timer keeps running locally between packets.
     */
    private static long receivedAt;
    /** 이번 프레임에 그려진 열의 왼쪽/오른쪽 x (없으면 -1). */
    static float columnLeft = -1;
    static float columnRight = -1;

    /** 대체 열의 왼쪽/오른쪽 x를 주는 공급자; 값이 있으면 이 HUD는 그리지 않는다. */
    public static Supplier<float[]> replacement = () -> null;

    /** HUD 팔레트. */
    private static final int PANEL_BG = 0xBD0A0C11;
    private static final int HAIRLINE = 0x12FFFFFF;
    private static final int SHADOW = 0x2A000000;
    private static final int LINE = 0x24FFFFFF;
    private static final int RULE = 0x1AFFFFFF;
    private static final int SPLIT = 0x33FFFFFF;
    private static final int TEXT = 0xFFF5F7FA;
    private static final int MUTE = 0xFF98A2B3;
    private static final int OK = 0xFF4ADE80;
    /**
     * Logical units, later scaled by fs: MAP_INSET trims the minimap edge, and QUEST_H is the
     * fixed height of the objective block.
     */
    private static final float MAP_INSET = 4, QUEST_H = 52;
    /**
     * SCALE is the ratio between a font size passed to GoUi and the height it appears at; fs and
     * shown convert in each direction.
     */
    private static final float PAD = 8, SCALE = 1.35f;

    private static final float WALLET_PAD = 4, SPLIT_GAP = 4;
    /** 지갑 글리프 크기와 간격. */
    private static final float GLYPH = 10, GEM = 8.5f, GLYPH_GAP = 2.5f, UNIT_GAP = 1;
    /** 금액 글자 크기 상한, 단위 글자 비율, 글자를 행 가운데에 맞추는 비율. */
    private static final float AMOUNT = 8, UNIT_RATIO = 0.7f, MIDDLE = 0.38f;
    /**
     * Finds the first pair of integers separated by a slash in the progress text, e.g. "3 / 5" or
     * "3/5".
     */
    private static final Pattern RATIO = Pattern.compile("(\\d+)\\s*/\\s*(\\d+)");
    /**
     * Middle area height is QUEST_PAD*2 plus LINE_H per info line.
     */
    private static final float ROW_H = 20, LINE_H = 14, QUEST_PAD = 3;


    public static void accept(HudSync.State state) {
        // Frames over 4096 characters are dropped before parsing, and the previous state stays.
        if (state.json().length() > 4096) return;
        try {
            JsonObject json = JsonParser.parseString(state.json()).getAsJsonObject();
            // Gson은 빠진 원시 필드를 0으로 채우므로 호환 생성자처럼 사파리 시간 -1(사파리 아님)로 둔다
            if (!json.has("safariSeconds")) json.addProperty("safariSeconds", -1);
            HudSync.View view = HudSync.JSON.fromJson(json, HudSync.View.class);
            // Every string field that is later used without a null check must be present;
            // otherwise the frame is dropped and the previous state stays.
            if (view == null || view.money() == null || view.cash() == null
                    || view.location() == null || view.objective() == null || view.progress() == null) return;
            ServerHud.state = view;
            ServerHud.receivedAt = System.nanoTime();
            // Negative level costs are stored as 0.
            LevelCost.won = Math.max(0, view.levelCost());
        } catch (RuntimeException ignored) {
            // 깨진 JSON 프레임은 무시한다
        }
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Clears the snapshot so nothing stale is drawn on the next server; the loaded drag offset
        // and size are kept.
        ServerHud.state = null;
        LevelCost.won = 0;
    }

    /** 서버가 보낸 타워 정보, 없으면 null. */
    public static HudSync.Tower tower() {
        HudSync.View v = ServerHud.state;
        // Reads the field once into a local so the null check and the access see the same
        // snapshot.
        return v == null ? null : v.tower();
    }

    /** 서버가 보낸 AFK 상태. */
    public static boolean serverAfk() {
        HudSync.View v = ServerHud.state;
        return v != null && v.afk();
    }

    private static List<HudSync.Line> lines(HudSync.View state) {
        // Null entries and lines with a null label or value are skipped, and at most six are kept,
        // so eight valid lines draw as six.
        if (state.lines() == null) return List.of();
        return state.lines().stream()
                .filter(row -> row != null && row.label() != null && row.value() != null)
                .limit(6).toList();
    }

    /** 정보 줄 또는 목표 블록이 차지하는 중간 영역 높이. */
    private static float middle(HudSync.View state) {
        List<HudSync.Line> lines = lines(state);
        // Example: three lines give 3*2 + 14*3 = 48; with no lines, a non-blank objective takes
        // the fixed 52 and a blank one takes 0.
        if (!lines.isEmpty()) return QUEST_PAD * 2 + LINE_H * lines.size();
        return state.objective().isBlank() ? 0 : QUEST_H;
    }

    /** 사파리 타이머 행 높이; 사파리 중이 아니면 0. */
    private static float timer(HudSync.View state) {
        // safariSeconds is -1 when the field is absent (see accept), so a value of 0 still shows
        // the timer row.
        return state.safariSeconds() >= 0 ? ROW_H : 0;
    }

    /** 내용 높이: 위치 + (타이머) + 가변 중간 영역 + 지갑 행. */
    private static float columnHeight(HudSync.View state) {
        // Example: an active safari plus two info lines gives 20 + 20 + 34 + 20 = 94.
        return ROW_H + timer(state) + middle(state) + ROW_H;
    }



    /** 채팅 화면에서 드래그로 옮기고 휠로 크기를 바꾸며 우클릭으로 기본값에 돌아간다;
     *  config 폴더의 {@code irochionline-hud.json}에 저장된다. */
    private static float offX = 0, offY = 0, size = 1;
    /**
     * Makes load read the config file once, on the first frame that gets past render's early
     * exits.
     */
    private static boolean loaded;
    /**
     * Set by a left-press inside the column while chatting; cleared by release or by screen close,
     * and both of those save.
     */
    private static boolean dragging;
    /**
     * Mouse position and offsets captured at the press; drag adds the total mouse movement to
     * these.
     */
    private static double grabX, grabY;
    private static float grabOffX, grabOffY;
    /** 마지막으로 그린 열의 화면 사각형 {x, y, w, h}. */
    private static float[] box;

    private static Path file() {
        return FMLPaths.CONFIGDIR.get().resolve("irochionline-hud.json");
    }

    private static void load() {
        if (loaded) return;
        loaded = true;
        try {
            // A missing file, bad JSON or missing key falls through to the defaults for all three
            // values; size is clamped to the same 0.6–1.6 range the wheel uses.
            var json = JsonParser.parseString(Files.readString(file())).getAsJsonObject();
            offX = json.get("x").getAsFloat();
            offY = json.get("y").getAsFloat();
            size = Math.clamp(json.get("size").getAsFloat(), .6f, 1.6f);
        } catch (Exception none) {
            offX = offY = 0;
            size = 1;
        }
    }

    private static void save() {
        var json = new JsonObject();
        json.addProperty("x", offX);
        json.addProperty("y", offY);
        json.addProperty("size", size);
        try {
            // Write failures are ignored, and the in-memory layout stays in effect for this
            // session.
            Files.writeString(file(), json.toString());
        } catch (IOException ignored) {
        }
    }

    private static boolean editing() {
        // Editing mode means the chat screen is open, which is also the only screen render draws
        // over.
        return Minecraft.getInstance().screen instanceof ChatScreen;
    }

    private static boolean inside(double x, double y) {
        // Half-open test against the rectangle from the last render; box is null when nothing was
        // drawn, so every point is rejected.
        return box != null && x >= box[0] && x < box[0] + box[2] && y >= box[1] && y < box[1] + box[3];
    }

    @SubscribeEvent
    public static void press(ScreenEvent.MouseButtonPressed.Pre event) {
        // Only presses inside the drawn column while chatting are taken; all others reach the chat
        // screen normally.
        if (!editing() || !inside(event.getMouseX(), event.getMouseY())) return;
        // Right-click resets the offset and size and saves immediately.
        if (event.getButton() == 1) {
            offX = offY = 0;
            size = 1;
            save();
            event.setCanceled(true);
        } else if (event.getButton() == 0) {
            // Left-click starts a drag; cancelling the event keeps the chat screen from also
            // handling the click.
            dragging = true;
            grabX = event.getMouseX();
            grabY = event.getMouseY();
            grabOffX = offX;
            grabOffY = offY;
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void drag(ScreenEvent.MouseDragged.Pre event) {
        if (!dragging || !editing()) return;
        // New offset = grab-time offset + mouse movement since the press. render clamps the drawn
        // position to the screen, but the stored offset itself is not clamped.
        offX = grabOffX + (float) (event.getMouseX() - grabX);
        offY = grabOffY + (float) (event.getMouseY() - grabY);
        event.setCanceled(true);
    }

    /** 드래그를 끝내면 위치를 저장한다. */
    @SubscribeEvent
    public static void release(ScreenEvent.MouseButtonReleased.Pre event) {
        // Any button release ends an active drag, and the release is cancelled.
        if (!dragging) return;
        dragging = false;
        save();
        event.setCanceled(true);
    }

    /** 드래그 중에 화면이 닫히면 드래그를 끝내고 위치를 저장한다. */
    @SubscribeEvent
    public static void close(ScreenEvent.Closing event) {
        // Without this, a drag cut short by closing chat would leave dragging set and the new
        // position unsaved.
        if (!dragging) return;
        dragging = false;
        save();
    }

    @SubscribeEvent
    public static void wheel(ScreenEvent.MouseScrolled.Pre event) {
        if (!editing() || !inside(event.getMouseX(), event.getMouseY())) return;
        // Each scroll event changes size by 0.1 in the scroll direction whatever the delta's
        // magnitude, clamped to 0.6–1.6, and saves immediately; e.g. 1.55 scrolled up becomes 1.6.
        size = Math.clamp(size + (float) Math.signum(event.getScrollDeltaY()) * 0.1f, 0.6f, 1.6f);
        save();
        event.setCanceled(true);
    }

    /** 보이는 글자 높이를 폰트 크기로 바꾼다. */
    private static float fs(float base) {
        // Example: a glyph that should look 8 units tall needs font size 8/1.35 ≈ 5.93.
        return base / SCALE;
    }

    /** 폰트 크기가 실제로 보이는 높이. */
    private static float shown(float size) {
        return size * SCALE;
    }



    @SubscribeEvent
    public static void render(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        HudSync.View state = ServerHud.state;
        // Edges and the hit box are reset every frame before the early returns, so a hidden HUD
        // publishes -1 and cannot be grabbed.
        columnLeft = columnRight = -1;
        box = null;
        if (mc.player == null || (mc.screen != null && !editing()) || mc.options.hideGui
                || mc.getDebugOverlay().showDebugScreen()) return;
        load();
        // Replacement edges are published even when the server state is missing or disabled.
        float[] column = replacement.get();
        if (column != null) {
            columnLeft = column[0];
            columnRight = column[1];
        }
        if (state == null || !state.enabled()) return;
        GuiGraphics graphics = event.getGuiGraphics();
        GoUi ui = new GoUi(mc.font);
        float width = graphics.guiWidth(), height = graphics.guiHeight();
        // Shrinks the column on GUIs smaller than 640x360 and never enlarges it past 1 before the
        // user size factor; e.g. a 480x270 GUI at size 1 gives 0.75.
        float fs = Math.min(1f, Math.min(width / 640f, height / 360f)) * size;
        // 대체 열이 있으면 그쪽이 그린다.
        if (column != null) return;
        float[] frame = place(columnHeight(state), width, height, minimapBounds());
        float maxUnscaled = frame[2];
        float w = maxUnscaled * fs, h = columnHeight(state) * fs;
        // 열의 오른쪽 끝을 미니맵 쪽에 맞추고 드래그 오프셋을 더한 뒤 화면 안에 고정한다.
        float x = Math.clamp(frame[0] + maxUnscaled * frame[3] - w + offX, 0, Math.max(0, width - w));
        float y = Math.clamp(frame[1] + offY, 0, Math.max(0, height - h));
        columnLeft = x;
        columnRight = x + w;
        box = new float[]{x, y, w, h};
        graphics.pose().pushPose();
        graphics.pose().translate(x, y, 0);
        graphics.pose().scale(fs, fs, 1);
        // The last argument is the logical size of one screen pixel inside the scaled pose, so
        // rules and borders stay one pixel thick at any scale.
        column(graphics, ui, state, maxUnscaled, 1f / (fs * (float) mc.getWindow().getGuiScale()));
        graphics.pose().popPose();
        if (editing()) {
            // 마우스 위치를 GUI 좌표로 바꿔 호버를 검사한다.
            Window window = mc.getWindow();
            // Raw window pixels are scaled to GUI units; Math.max(1, …) avoids dividing by a
            // zero-sized window.
            double mouseX = mc.mouseHandler.xpos() * window.getGuiScaledWidth() / Math.max(1, window.getScreenWidth());
            double mouseY = mc.mouseHandler.ypos() * window.getGuiScaledHeight() / Math.max(1, window.getScreenHeight());
            // The ring turns gold while dragging or hovered and is otherwise drawn faintly, so the
            // movable area stays visible in chat.
            GoUi.ringRaw(graphics, x - 1, y - 1, w + 2, h + 2, 4, 1,
                    dragging || inside(mouseX, mouseY) ? 0x99F4C76A : 0x40FFFFFF);
        }
    }

    /** 미니맵 아래 열의 논리 x/y, 너비, 배율. */
    private static float[] place(float maxH, float width, float height, float[] map) {
        // Base scale without the user size, the same value render uses for fs before multiplying
        // by size.
        float s = Math.min(1f, Math.min(width / 640f, height / 360f));
        // Column width is the minimap's shorter side minus both insets, converted back to logical
        // units, but at least 118; e.g. a 128-unit map at s = 1 gives 120.
        float maxW = Math.max(118, map == null ? 0 : (Math.min(map[2], map[3]) - MAP_INSET * 2) / s);
        // Without a minimap, the column is aligned to the right screen edge and starts at y = 48.
        float mapRight = map == null ? width - PAD : map[0] + map[2] - MAP_INSET;
        float mapBottom = map == null ? 48 : map[1] + map[3] + 2 + 4 * 2 * s;
        // x lines the column's right edge up with mapRight but keeps at least PAD on both sides;
        // if the column is too wide, the left PAD wins.
        float x = Math.max(PAD, Math.min(width - maxW * s - PAD, mapRight - maxW * s));
        // y starts just below the map and is pulled up so the scaled height fits above the bottom
        // margin, but never above PAD.
        return new float[]{x, Math.max(PAD, Math.min(height - maxH * s - PAD, mapBottom)), maxW, s};
    }

    /** 라벨은 왼쪽, 값은 {@code right}에 오른쪽 정렬한 한 줄. */
    private static void line(GuiGraphics graphics, GoUi ui, String label, String value,
                             int color, float y, float right) {
        // Label and value are each vertically centred in a LINE_H row; the value is fitted into
        // the width left after the label and a 6-unit gap.
        ui.text(graphics, label, PAD, y + (LINE_H - shown(fs(8))) / 2, fs(8), MUTE, false);
        ui.right(graphics, ui.fit(value, right - PAD * 2
                        - ui.width(label, fs(8), false) - 6, fs(9), true),
                right - PAD, y + (LINE_H - shown(fs(9))) / 2, fs(9), color, true);
    }

    /** 열 전체를 (0, 0)부터 논리 단위로 그린다; {@code pm}은 화면 1픽셀의 논리 크기다. */
    private static void column(GuiGraphics graphics, GoUi ui, HudSync.View state,
                               float width, float pm) {
        float right = width;
        // pm is passed as the panel's border thickness, so the hairline edge is one screen pixel.
        panel(graphics, 0, 0, right, columnHeight(state), pm);
        // 행 1: 왼쪽에 위치, 오른쪽에 접속자 수와 초록 점.
        float rowTop = 0;
        // 40 units are reserved on the right for the online count and its dot.
        ui.text(graphics, ui.fit(state.location(), right - PAD * 2 - 40, fs(10), true),
                PAD, rowTop + 4.5f, fs(10), TEXT, true);
        String online = state.online() + "명";
        float onlineW = ui.width(online, fs(8), false);
        ui.text(graphics, online, right - PAD - onlineW,
                rowTop + 5.5f, fs(8), MUTE, false);
        // The dot sits 5 units left of the count text: a faint halo of radius 3.5 under a solid
        // core of radius 2.
        float dotX = right - PAD - onlineW - 3 - 2, dotY = rowTop + ROW_H / 2;
        dot(graphics, dotX, dotY, 3.5f, 0x33 << 24 | 0x4ADE80);
        dot(graphics, dotX, dotY, 2, 0xFF << 24 | 0x4ADE80);
        float row = rowTop + ROW_H;
        // 사파리 행: 남은 시간, 30초 이하면 빨간색.
        if (state.safariSeconds() >= 0) {
            // Remaining = server seconds minus whole seconds since receipt, floored at 0; e.g. 95
            // received 10.4 s ago shows 01:25 in white, turning red at 30 or less.
            long remaining = Math.max(0, state.safariSeconds()
                    - (System.nanoTime() - receivedAt) / 1_000_000_000L);
            rule(graphics, row, width, pm);
            line(graphics, ui, "남은 시간",
                    String.format(Locale.ROOT, "%02d:%02d", remaining / 60, remaining % 60),
                    remaining <= 30 ? 0xFFF87171 : TEXT, row + QUEST_PAD, width);
            row += timer(state);
        }
        // Info lines take precedence; the objective block is drawn only when no valid line
        // remains.
        List<HudSync.Line> lines = lines(state);
        if (!lines.isEmpty()) {
            rule(graphics, row, width, pm);
            float y = row + QUEST_PAD;
            for (HudSync.Line sourceLine : lines) {
                line(graphics, ui, sourceLine.label(), sourceLine.value(), TEXT, y, width);
                y += LINE_H;
            }
            row += middle(state);
        } else if (!state.objective().isBlank()) {
            // 목표 블록: 제목과 단계 수, 목표 문장, 진행 바.
            rule(graphics, row, width, pm);
            ui.text(graphics, "길라잡이", PAD, row + PAD - 1, fs(8), MUTE, false);
            ui.right(graphics, state.completed() + " / " + state.steps(),
                    right - PAD, row + PAD - 1, fs(8), MUTE, false);
            // The objective's font size comes from ui.fitSize, and the line is recentred in its
            // 10-unit slot by the difference from that size.
            float objectiveFs = ui.fitSize(state.objective(), right - PAD * 2, fs(10), true);
            ui.text(graphics, state.objective(), PAD, row + PAD + 12
                    + (10 - shown(objectiveFs)) / 2, objectiveFs, TEXT, true);
            // 진행 바: 진행 텍스트는 오른쪽 정렬, 채움 비율은 fraction.
            float percentW = ui.width(state.progress(), fs(8), true);
            ui.right(graphics, state.progress(), right - PAD, row + PAD + 28,
                    fs(8), OK, true);
            // Bar width leaves room for the progress text plus a 6-unit gap, but never drops below
            // 8.
            float barX = PAD, barY = row + PAD + 31, barW = Math.max(8, right - PAD * 2 - percentW - 6);
            GoUi.roundRaw(graphics, barX, barY, barW, 2, 1, LINE);
            GoUi.roundRaw(graphics, barX, barY, barW * fraction(state), 2, 1, OK);
            row += QUEST_H;
        }
        // 지갑: 구분선 왼쪽에 원화, 오른쪽에 캐시.
        String won = state.money().endsWith("원") ? state.money().substring(0, state.money().length() - 1) : state.money();
        float walletY = row;
        float boxW = right - PAD * 2;
        float gap = GLYPH_GAP + UNIT_GAP;
        // Both amounts share one size: width left after both glyphs and gaps, divided by their
        // combined width at size 1, capped at AMOUNT; e.g. 100 units left over a combined width of
        // 20 gives 5.
        float balancePt = Math.min(AMOUNT, (boxW - GLYPH - GEM - gap * 2)
                / (textWidth(ui, won, "원") + textWidth(ui, state.cash(), "캐시")));
        rule(graphics, row, width, pm);
        // 구분선은 원화 뒤에 두되 캐시가 들어갈 자리와 가운데 중 앞선 쪽까지 밀린다.
        float splitX = Math.max(currency(graphics, ui, WALLET_PAD, walletY, "won", GLYPH, won, "원", balancePt) + SPLIT_GAP,
                Math.min(right - WALLET_PAD - (GEM + gap + balancePt * textWidth(ui, state.cash(), "캐시")) - SPLIT_GAP, width / 2f));
        // Divider is one screen pixel wide and 8 units tall, centred on splitX.
        GoUi.rectRaw(graphics, splitX - pm / 2, walletY + 6, pm, 8, SPLIT);
        currency(graphics, ui, splitX + SPLIT_GAP, walletY, "gem", GEM, state.cash(), "캐시", balancePt);
    }

    /** 글리프, 금액, 작은 단위를 한 줄로 그리고 끝 x를 돌려준다. */
    private static float currency(GuiGraphics graphics, GoUi ui, float x, float y, String glyph,
                                  float glyphPt, String amount, String unit, float amountPt) {
        // The glyph is vertically centred in the ROW_H-high wallet row.
        GoUi.icon(graphics, glyph, x, y + (ROW_H - glyphPt) / 2, glyphPt);
        float textX = x + (glyphPt + GLYPH_GAP);
        // MIDDLE로 글자를 행 가운데에 맞춘다.
        ui.text(graphics, amount, textX, y + ROW_H / 2f - amountPt * MIDDLE, fs(amountPt),
                TEXT, true);
        // The unit starts UNIT_GAP after the amount's measured width.
        float unitX = textX + (ui.width(amount, fs(amountPt), true) + UNIT_GAP);
        ui.text(graphics, unit, unitX, y + ROW_H / 2f - amountPt * UNIT_RATIO * MIDDLE,
                fs(amountPt * UNIT_RATIO), MUTE, false);
        // Returned end x lets the caller place the divider after the won text.
        return unitX + ui.width(unit, fs(amountPt * UNIT_RATIO), false);
    }

    /** 글자 크기 1일 때 금액과 단위의 너비. */
    private static float textWidth(GoUi ui, String amount, String unit) {
        // Unit width is scaled by UNIT_RATIO because the unit is drawn at that fraction of the
        // amount size; multiplying the result by amountPt estimates the drawn width.
        return ui.width(amount, fs(1), true) + UNIT_RATIO * ui.width(unit, fs(1), false);
    }

    /** 진행 텍스트의 "a / b" 비율, 없으면 완료 단계 비율 (0–1). */
    private static float fraction(HudSync.View state) {
        // Example: progress "2 / 8" gives 0.25; text without a ratio, or with total 0, falls back
        // to completed/steps, and 0 steps counts as 1.
        Matcher ratio = RATIO.matcher(state.progress());
        if (ratio.find()) {
            float total = Float.parseFloat(ratio.group(2));
            if (total > 0) return Math.clamp(Float.parseFloat(ratio.group(1)) / total, 0, 1);
        }
        return Math.clamp((float) state.completed() / Math.max(1, state.steps()), 0, 1);
    }

    /** {@code pm} 두께의 가로 구분선. */
    private static void rule(GuiGraphics graphics, float y, float width, float pm) {
        // Inset by pm at both ends so the rule stays inside the panel border, and centred on y.
        GoUi.rectRaw(graphics, pm, y - pm / 2, width - pm * 2, pm, RULE);
    }

    /** 가운데 (cx, cy), 반지름 r의 둥근 점. */
    private static void dot(GuiGraphics graphics, float cx, float cy, float r, int color) {
        GoUi.roundRaw(graphics, cx - r, cy - r, r * 2, r * 2, r, color);
    }

    private static void panel(GuiGraphics graphics, float x, float y, float w, float h, float s) {
        // 그림자, 헤어라인 테두리, 배경 순으로 겹친다.
        GoUi.roundRaw(graphics, x, y + 1, w, h, 3, SHADOW);
        GoUi.roundRaw(graphics, x, y, w, h, 3, HAIRLINE);
        // The background is inset by s so the hairline shows as a border, with the radius reduced
        // to keep the corners concentric.
        GoUi.roundRaw(graphics, x + s, y + s, w - s * 2, h - s * 2, Math.max(0, 3 - s), PANEL_BG);
    }

    /** JourneyMap 미니맵의 GUI 사각형 {x, y, w, h}, 없으면 null. 리플렉션으로 읽는다. */
    static float[] minimapBounds() {
        try {
            // Reflection avoids a compile-time dependency; a missing class, field or method leads
            // to the catch and null, and render then uses the right-edge layout.
            Class<?> uiManager = Class.forName("journeymap.client.ui.UIManager");
            Object ui = uiManager.getField("INSTANCE").get(null);
            Object map = uiManager.getMethod("getMiniMap").invoke(ui);
            Object vars = map == null ? null : map.getClass().getMethod("getDisplayVars").invoke(map);
            if (vars == null) return null;
            Class<?> varsType = vars.getClass();
            // 크기와 중심은 화면 픽셀 단위다.
            int mapW = varsType.getField("minimapWidth").getInt(vars), mapH = varsType.getField("minimapHeight").getInt(vars);
            // Non-positive sizes are treated as no visible minimap.
            if (mapW <= 0 || mapH <= 0) return null;
            Point2D.Double center = (Point2D.Double) varsType.getField("centerPoint").get(vars);
            if (center == null) return null;
            // Top-left corner derived from the centre point and the map size.
            float x = (float) (center.x - mapW / 2.0), y = (float) (center.y - mapH / 2.0);
            // 화면 픽셀을 GUI 좌표로 바꾼다.
            Window window = Minecraft.getInstance().getWindow();
            float sw = window.getScreenWidth(), sh = window.getScreenHeight();
            float sg = window.getGuiScaledWidth(), sgh = window.getGuiScaledHeight();
            // If any window dimension is zero, the conversion is skipped and the pixel values are
            // returned unchanged.
            if (sw > 0 && sh > 0 && sg > 0 && sgh > 0) {
                float scaleX = sg / sw, scaleY = sgh / sh;
                x *= scaleX;
                y *= scaleY;
                mapW = Math.round(mapW * scaleX);
                mapH = Math.round(mapH * scaleY);
            }
            return new float[]{x, y, mapW, mapH};
        } catch (ReflectiveOperationException | LinkageError ignored) {
            return null;  // JourneyMap 없음
        }
    }
}

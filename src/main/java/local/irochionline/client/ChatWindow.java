/*
 * Lets the player reshape the chat window on the vanilla chat screen: dragging its body moves it,
 * its top edge changes height, its right edge changes width, and its top-right corner changes
 * zoom. A left press records the grab and the starting geometry in static fields, each drag event
 * applies `place` or `resize` once the pointer passes the slop, and release or screen closing
 * calls `drop`, which snaps, saves and notifies the screen through `Host`. `layout()` rebuilds the
 * whole frame geometry from `bounds()`, `Span` and the shared static state on every call, and the
 * hit tests and outline rendering use that geometry. The first accessor that needs saved state
 * runs `load()` once, and `save()` writes the JSON only when something differs from the defaults.
 */
package local.irochionline.client;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.CustomizeGuiOverlayEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;

import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 채팅창 자리 · 크기 · 배율을 끌어서 바꾼다 — 빈 곳을 끌면 통째로 옮기고, 위 가장자리를 끌면 높이가,
 * 오른 가장자리를 끌면 너비가, 오른 위 모서리를 끌면 배율이 바뀐다.
 *
 * <p>자리는 해상도가 바뀌어도 화면 안에 남도록 <b>비율로</b> {@code (x, y)}에 남기고, 크기와 배율은 값 그대로
 * {@code chat-window.json}에 저장한다. 아무것도 건드리지 않았으면 파일을 지우고 {@link ChatComponent}의 값을 그대로 쓴다.
 */
@EventBusSubscriber(modid = "irochionline", value = Dist.CLIENT)
public final class ChatWindow {

    private static final Logger LOG = LoggerFactory.getLogger("irochionline/chat");
    /**
     * Config file that `load` reads once and `save` rewrites or deletes after every finished drag.
     */
    private static final Path FILE = FMLPaths.CONFIGDIR.get().resolve("irochi-online").resolve("chat-window.json");

    /** 끌기로 치기 전에 흘려 보내는 손떨림. 입력칸 오른쪽 여백으로도 쓴다. */
    private static final int SLOP = 3;
    /** 놓을 때 기본 크기로 되돌리는 거리. */
    private static final int SNAP = 6;
    /** 클래식 프레임에서 채팅줄 바닥과 입력줄 사이의 틈. */
    private static final int GAP = 26;
    /** 클래식 입력줄의 높이. */
    private static final int BAR = 12;
    /** 바닐라 채팅이 화면 아래에서 띄우는 거리. */
    private static final int FOOT = 40;
    /**
     * A styled frame takes its spacing from `ChatStyle`; classic and inherited screens use the
     * fixed constants.
     */
    private static int gap() { return styled() ? ChatStyle.gap() : GAP; }
    private static int bar() { return styled() ? ChatStyle.bar() : BAR; }
    /** 클래식 프레임은 입력줄 아래에 2px 여백을 더 둔다. */
    private static int foot() { return styled() ? gap() + bar() : gap() + BAR + 2; }
    /**
     * `outline` uses `OUTLINE` for an idle window with the skin off and `OUTLINE_MOVING` while
     * dragging with the skin off.
     */
    private static final int OUTLINE = 0x73F4C76D;
    private static final int OUTLINE_MOVING = 0xE6F4C76D;
    /** 스킨이 켜져 있을 때 쥔 면을 밝히는 선. */
    private static final int OUTLINE_STYLED = 0xA8EEE4D9;
    /**
     * Hit margins in GUI pixels for `Layout.grab`: a CORNER-sized square at the top right for
     * zoom, and an EDGE-wide band past the right side and above the header.
     */
    private static final int CORNER = 10;
    private static final int EDGE = 3;
    /**
     * Width floor, applied by `ownWidth`, `widest`, `resize` and `load` alike.
     */
    private static final int MIN_WIDTH = 120;
    /** 높이를 줄여도 이만큼의 줄은 남긴다. */
    private static final int MIN_LINES = 3;
    /**
     * Zoom range enforced both when dragging the corner and when reading the file.
     */
    private static final float MIN_ZOOM = 0.5F;
    private static final float MAX_ZOOM = 2.0F;
    /** 놓을 때 배율이 1에서 이만큼 안쪽이면 1로 맞춘다. */
    private static final float ZOOM_SNAP = 0.05F;

    /**
     * Set before the file is read, so a missing or broken file is not retried on every access.
     */
    private static boolean loaded;

    /** 무엇을 쥐었나. {@link #BOTH}는 오른 위 모서리라 배율을 바꾼다. */
    public enum Grab { MOVE, WIDTH, HEIGHT, BOTH }

    /** 채팅창이 움직이거나 자리를 잡았을 때 알림을 받는 채팅 화면. */
    public interface Host { void irochi$chatWindowMoved(); void irochi$chatWindowPlaced(); }

    /**
     * While docked, the window sits at the vanilla spot (left 0, bottom `home`) and `x`/`y` are
     * ignored; `place` and a saved position clear it.
     */
    private static boolean docked = true;
    /** 마지막으로 줄바꿈한 채팅 너비. */
    private static int wrapped = -1;
    /**
     * Fractions in 0..1: `x` of `Span.maxLeft`, `y` of the range from `minBottom` to `home`, so
     * `y` = 1 is the vanilla bottom.
     */
    private static double x, y;
    /**
     * Zero or less means the vanilla size; width is in unzoomed chat units because `resize`
     * divides drag distance by zoom.
     */
    private static int width;
    /**
     * Chat-unit height before scale; only meaningful while `width` is positive, since `save`
     * writes it only together with width.
     */
    private static int height;
    private static float zoom = 1.0F;
    private static EditBox input;
    /** 지금 끌고 있는 화면. */
    private static Screen held;
    /**
     * Snapshot taken in `pressed`; `fromLeft`/`fromBottom`/`fromBox*` are GUI pixels,
     * `fromWidth`/`fromHeight` are chat units.
     */
    private static Grab grab;
    private static boolean moving;
    private static double grabX, grabY;
    private static int fromLeft, fromBottom;
    private static int fromWidth, fromHeight, fromBoxWidth, fromBoxHeight;
    private static float fromZoom;

    private ChatWindow() {}

    /** 스킨이 켜져 있고 물려받은 채팅 화면이 아닐 때만 치장 경로가 선다. */
    private static boolean styled() { return ChatStyle.active() && !inherited(Minecraft.getInstance().screen); }

    /** 한 프레임의 채팅창 배치. */
    public record Layout(boolean docked, boolean framed, int left, int top, int right, int bottom,
                         int shift, int room, int screenWidth) {
        /**
         * A framed window is 2px wider than its box; an unframed one spans the screen like the
         * vanilla input.
         */
        public int frameWidth() { return framed ? right + 2 : screenWidth; }
        /**
         * Measured from the screen top down to 2px below the classic input bar.
         */
        public int frameHeight() { return barTop() + BAR + 2; }
        public boolean styled() { return framed && ChatStyle.active(); }
        /** 헤더는 채팅창 위에 얹는다. */
        public int headerTop() { return top - ChatChannelTabs.headerHeight(); }
        public int barBottom() { return barTop() + ChatWindow.bar(); }
        public int rowRight() { return ChatStyle.rowRight(left, right); }
        public float sendLeft() { return rowRight() - ChatStyle.sendBox(); }
        public float imeRight() { return sendLeft() - ChatStyle.imeGap(); }
        /**
         * Unframed bars keep the vanilla 2px margins on both sides of the screen.
         */
        public int barLeft() { return framed ? left : 2; }
        public int barRight() { return framed ? right : screenWidth - 2; }
        public int barTop() { return bottom + gap(); }
        /**
         * Styled input starts after padding, a size-scaled gap and the attachment space; otherwise
         * 2px inside the bar.
         */
        public int inputX() {
            return styled() ? left + Math.round(ChatStyle.pad()
                    + 6.0F * ChatStyle.size() + ChatAttach.space())
                    : barLeft() + 2;
        }

        public float chipLeft() {
            return left + ChatStyle.pad() + 5.0F * ChatStyle.size();
        }

        /**
         * True only with the styled frame, for a point in the bar row between the window's left
         * edge and `chipLeft`.
         */
        public boolean clip(double mx, double my) {
            if (!styled() || mx < left || mx >= chipLeft()) return false;
            return my >= barTop() && my < barBottom();
        }

        /** 입력 글씨칸의 너비. 입력기 표시가 있으면 그 자리를 비켜 둔다. */
        public int inputWidth() {
            // Unframed: full screen minus 4. Classic frame: box minus 4. Styled: runs up to the
            // IME indicator or, without one, up to the send button, less SLOP, never below 20.
            if (!framed) return screenWidth - 4;
            if (!styled()) return right - left - 4;
            return Math.max(20, Mth.floor(indicatorWidth() > 0 ? imeRight() - indicatorWidth() : sendLeft()) - SLOP - inputX());
        }
        /**
         * The styled path floors the fractional input top; `inputNudge` later returns the fraction
         * dropped here.
         */
        public int inputY() {
            if (!styled()) return ChatStyle.active()
                    ? Math.round(frameHeight() - 8 - 3.0075092F)
                    : frameHeight() - BAR;
            return Mth.floor(inputTop());
        }
        /** 입력 글씨를 {@code inputY} 아래로 더 내리는 소수 몫. */
        public float inputNudge() { return styled() ? inputTop() - inputY() : 0F; }
        private float inputTop() { return barTop() + ChatStyle.bar() / 2F - 3.0075092F * zoom(); }
        /**
         * Send button hit box is widened by 2px on each side and limited to the bar row.
         */
        public boolean send(double mx, double my) {
            if (!styled()) return false;
            return mx >= sendLeft() - 2 && mx < rowRight() + 2 && my >= barTop() && my < barBottom();
        }
        /** 채팅창 어디를 쥘 수 있나. 테두리와 모서리가 안쪽 이동보다 먼저다. */
        @Nullable public Grab grab(double mx, double my) {
            // Example with left 0, right 320, headerTop 100: (315, 105) gives BOTH, (100, 98)
            // gives HEIGHT, (321, 150) gives WIDTH, and (100, 150) falls through to MOVE, whose
            // area reaches down to the bar top and so covers the gap.
            int head = headerTop();
            boolean x = mx >= left && mx < right + EDGE;
            boolean y = my >= head - EDGE && my < bottom;
            if (x && y) {
                if (mx >= right - CORNER && my < head + CORNER) return Grab.BOTH;
                if (my < head + EDGE) return Grab.HEIGHT;
                if (mx >= right - EDGE) return Grab.WIDTH;
            }
            return mx >= left && mx < right && my >= head && my < barTop() ? Grab.MOVE : null;
        }
    }

    /**
     * Gathers screen width, chat scale, line height and the vertical move range that every layout
     * calculation depends on.
     */
    private static Bounds bounds() {
        Minecraft mc = Minecraft.getInstance();
        Options opt = mc.options;
        int sw = mc.getWindow().getGuiScaledWidth(), sh = mc.getWindow().getGuiScaledHeight();
        double scale = ChatStyle.scale();
        // Line height in GUI pixels: 9 × (spacing + 1), truncated; spacing 0 gives 9.
        int line = (int) (9.0 * ((double) ChatStyle.lineSpacing(opt).get() + 1.0));
        // `home` is the vanilla bottom; with the classic frame and a 240-high screen, foot is 26 +
        // 12 + 2 = 40, so `home` = 200.
        int home = sh - foot();
        // A tiny scale or a zero line height gives a zero move range (`minBottom` = `home`), so
        // the window cannot move vertically.
        if (!(scale < 0.05) && line > 0) {
            /* 이동 범위의 윗선 — 초점 없는 채팅 높이만큼은 바닥 위에 남긴다. */
            int minBottom = Math.min(home, Mth.ceil(ownHeight(ChatComponent.getHeight(opt.chatHeightUnfocused().get()), false)
                    / line * line * scale) + ChatChannelTabs.headerHeight());
            return new Bounds(sw, scale, line, home, minBottom);
        }
        return new Bounds(sw, 0.0, 9, home, home);
    }

    private record Bounds(int sw, double scale, int line, int home, int minBottom) {

        /** 채팅창의 바닥 — {@code y} 비율을 이동 범위에 걸어 푼다. */
        int bottom(boolean placed) {
            // Example: `y` 0.5, `minBottom` 102, `home` 200 gives 151.
            return placed ? (int) Math.round(minBottom + y * (home - minBottom)) : home;
        }

        /** 바닥 위에 채팅줄이 쓸 수 있는 높이. 제한할 것이 없으면 {@link Integer#MAX_VALUE}. */
        int room(int bottom, boolean placed) {
            // Unlimited when docked with no custom height and no channel tabs, or when scale is
            // not positive; otherwise the space above `bottom` minus the header, turned back into
            // chat units.
            if (!placed && height <= 0 && !ChatChannelTabs.active() || !(scale > 0))
                return Integer.MAX_VALUE;
            return Math.max(0, Mth.floor((bottom - ChatChannelTabs.headerHeight()) / scale));
        }

        /**
         * Focused height, capped at `now`, cut to whole lines, scaled and rounded up, measured
         * upward from `bottom`.
         */
        int top(int bottom, int now) {
            return bottom - Mth.ceil(Math.min(ownHeight(ChatComponent.getHeight(
                    Minecraft.getInstance().options.chatHeightFocused().get()), true), now) / line * line * scale);
        }

        /** 배율 아래에서 이 너비의 채팅을 담는 바탕 너비. */
        int box(int frame) {
            // Adds BAR in chat units before scaling back: frame 320 at scale 0.5 gives ceil(320 /
            // 0.5) = 640, plus 12 = 652, times 0.5 = 326.
            return Mth.ceil((Mth.ceil((float) frame / (float) scale) + BAR) * scale);
        }

        /**
         * `limit` is the widest chat that fits on screen, `box` the background for the zoomed
         * width capped at that limit, and `maxLeft` how far the box may move right.
         */
        Span span() {
            int base = widest(sw, scale);
            int frame = Math.round(ownWidth(ChatComponent.getWidth(
                    Minecraft.getInstance().options.chatWidth().get())) * zoom());
            // With no usable scale, there is no box and no horizontal range, and the limit is the
            // zoomed width itself.
            if (scale <= 0.0) return new Span(frame, 0, 0);
            int box = box(Math.min(frame, base));
            return new Span(base, box, Math.max(0, sw - box));
        }
    }

    private record Span(int limit, int box, int maxLeft) {
        /**
         * Docked windows always sit at the left edge.
         */
        int left(boolean placed) { return placed ? (int) Math.round(x * maxLeft) : 0; }
    }

    /**
     * Builds a fresh layout from current state on every call, so hit tests and drawing always see
     * the latest drag.
     */
    public static Layout layout() {
        Bounds g = bounds();
        boolean placed = placed();
        int bottom = g.bottom(placed);
        int room = g.room(bottom, placed);
        Span span = g.span();
        int left = span.left(placed);
        // A frame is drawn when the window is placed, or when the skin is on, the box has width
        // and the screen is not an inherited chat screen.
        boolean frame = placed || ChatStyle.active() && span.box() > 0 && !inherited(Minecraft.getInstance().screen);
        // `shift` is how far the window's bottom lies from the vanilla chat bottom; `liftOnce`
        // consumes it.
        int lane = Minecraft.getInstance().getWindow().getGuiScaledHeight() - FOOT;
        return new Layout(!placed, frame, left, g.top(bottom, room), left + span.box(), bottom, bottom - lane, room, g.sw);
    }

    /** 입력기 모드 표시가 차지할 너비. */
    public static int indicatorWidth() {
        // Without the koreanpatch mod there is no indicator; an unknown mode reserves a fixed
        // 24px.
        if (!ModList.get().isLoaded("koreanpatch")) return 0;
        if (KoreanInput.mode() == KoreanInput.Mode.UNKNOWN) return 24;
        return Mth.ceil(ChatStyle.imeBox());
    }

    public static EditBox input() { return input; }
    public static void input(@Nullable EditBox box) { input = box; }
    /** 지금 끌고 있나. 끌기를 시작한 화면이 아직 열려 있을 때만 참이다. */
    public static boolean moving() { return moving && held != null && held == Minecraft.getInstance().screen; }
    /**
     * While dragging, any resize grab lights the corner; when idle, only hovering the corner does.
     */
    public static boolean cornerHot(Layout layout, double mouseX, double mouseY) {
        return moving() ? grab != Grab.MOVE : layout.grab(mouseX, mouseY) == Grab.BOTH;
    }
    public static int chatWidth(int frame) {
        Bounds g = bounds();
        // Example: width 400 at zoom 1.5 asks for 600, cut down to the widest chat that fits on
        // screen.
        return Math.min(Math.round(ownWidth(frame) * zoom()), g.span().limit());
    }

    private static int ownWidth(int frame) {
        load();
        // With no custom width the vanilla frame width is used, raised to MIN_WIDTH only when the
        // skin is on.
        if (width <= 0) return ChatStyle.active() ? Math.max(MIN_WIDTH, frame) : frame;
        return Math.max(MIN_WIDTH, width);
    }

    public static float zoom() { load(); return zoom; }

    public static int chatHeight(int pixels, boolean refocused) {
        // Runs a full `layout()` so the height never exceeds the room above the window's bottom.
        return Math.min(ownHeight(pixels, refocused), layout().room());
    }

    private static int ownHeight(int pixels, boolean refocused) {
        load();
        if (height <= 0) return pixels;
        // A custom height is used as is for the focused chat, but never exceeds the vanilla pixels
        // when unfocused.
        return refocused ? height : Math.min(height, pixels);
    }

    private static int widest(int sw, double scale) {
        // Screen width in chat units minus BAR, scaled back: 320 at scale 1 gives 308.
        return scale < 0.05 ? MIN_WIDTH
             : Math.max(MIN_WIDTH, Mth.floor((Mth.floor(sw / scale) - BAR) * scale));
    }

    /** 바닐라 채팅 화면 그 자체인가. */
    private static boolean plain(@Nullable Screen s) {
        // Exact class match, so subclasses of `ChatScreen` are excluded.
        return s != null && s.getClass() == ChatScreen.class;
    }

    /** {@link ChatScreen}을 물려받은 다른 화면인가 — 이런 화면에서는 채팅창을 옮기거나 치장하지 않는다. */
    private static boolean inherited(@Nullable Screen s) {
        return s instanceof ChatScreen && !plain(s);
    }

    private static boolean placed() {
        load();
        // Inherited chat screens always see the docked position even when a placement is saved.
        return !docked && !inherited(Minecraft.getInstance().screen);
    }

    /** 어디에 있는지를 비율로 남긴다 — 픽셀은 해상도가 바뀌는 순간 엉뚱한 곳을 가리킨다. */
    private static void place(int left, int bottom) {
        // Stores position as fractions so it survives resolution changes: `maxLeft` 100 and left
        // 25 give `x` 0.25; range 102..200 and bottom 151 give `y` 0.5. A zero range leaves `x` at
        // 0 and `y` at 1.
        Bounds g = bounds();
        bottom = Mth.clamp(bottom, g.minBottom, g.home);
        Span span = g.span();
        left = Mth.clamp(left, 0, span.maxLeft);
        docked = false;
        x = span.maxLeft > 0 ? (double) left / span.maxLeft : 0.0;
        y = g.home > g.minBottom ? (double) (bottom - g.minBottom) / (g.home - g.minBottom) : 1.0;
    }

    /** 쥐기 시작한 때의 크기에서 끈 거리만큼 크기나 배율을 바꾼다. 왼쪽 아래 모서리는 제자리에 둔다. */
    private static void resize(double mouseX, double mouseY) {
        // `mouseX`/`mouseY` are offsets from the press point, not screen positions.
        Minecraft mc = Minecraft.getInstance();
        int sw = mc.getWindow().getGuiScaledWidth();
        if (grab == Grab.BOTH) {
            /* 가로·세로로 늘린 비율의 평균을 배율로 삼고, 화면 밖으로 나가지 않는 만큼으로 막는다. */
            double asked = ((fromBoxWidth + mouseX) / fromBoxWidth + (fromBoxHeight - mouseY) / fromBoxHeight) / 2.0;
            // Largest factor that keeps the box inside the screen's right edge and below its top.
            double fits = Math.min((double) (sw - fromLeft) / fromBoxWidth, (double) fromBottom / fromBoxHeight);
            zoom = (float) Mth.clamp(fromZoom * asked, MIN_ZOOM, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, fits * fromZoom)));
        } else {
            double scale = Math.max(0.05, ChatStyle.scale());
            int line = Math.max(1, (int) (9.0
                    * ((double) ChatStyle.lineSpacing(mc.options).get() + 1.0)));
            // Width change is divided by zoom so the stored width stays in unzoomed units.
            int asked = grab == Grab.HEIGHT ? fromWidth : fromWidth + (int) Math.round(mouseX / zoom);
            // Dragging up (negative offset) grows height; it is clamped between MIN_LINES lines
            // and the space above the anchored bottom minus the header.
            height = Mth.clamp(grab == Grab.WIDTH ? fromHeight : fromHeight - (int) Math.round(mouseY / scale),
                    MIN_LINES * line,
                    Math.max(MIN_LINES * line, Mth.floor((fromBottom - ChatChannelTabs.headerHeight()) / scale)));
            width = Mth.clamp(asked, MIN_WIDTH, Math.max(MIN_WIDTH, Mth.floor(widest(sw - fromLeft, scale) / zoom)));
        }
        // New size or zoom changes `minBottom` and `maxLeft`, so the anchored corner is stored
        // again as fresh fractions; docked windows stay docked.
        if (!docked) place(fromLeft, fromBottom);
        rewrap();
    }

    /** 놓을 때 기본값 가까이면 기본값으로 되돌린다. */
    private static void snapSize() {
        Minecraft mc = Minecraft.getInstance();
        if (grab == Grab.BOTH) {
            // Only snaps when zoom is off 1 by at most 0.05, such as 1.04 becoming 1.
            if (zoom == 1.0F || Math.abs(zoom - 1.0F) > ZOOM_SNAP) return;
            zoom = 1.0F;
            if (!docked) place(fromLeft, fromBottom);
            rewrap();
            return;
        }
        // Both width and height must be within SNAP of the vanilla focused values, such as width
        // 324 against 320; then both reset to 0 and the vanilla sizes apply again.
        if (Math.abs(width - ChatComponent.getWidth(mc.options.chatWidth().get())) <= SNAP
                && Math.abs(height - ChatComponent.getHeight(mc.options.chatHeightFocused().get())) <= SNAP) {
            width = 0;
            height = 0;
            if (!docked) place(fromLeft, fromBottom);
            rewrap();
        }
    }

    /** 채팅 너비가 바뀌었으면 줄바꿈을 다시 한다. */
    private static void rewrap() {
        // Rescaling is skipped when the shown width matches the last wrapped width.
        ChatComponent chat = Minecraft.getInstance().gui.getChat();
        int shown = chat.getWidth();
        if (shown == wrapped) return;
        wrapped = shown;
        chat.rescaleChat();
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // Skips ticks while an overlay such as a loading screen is up.
        if (mc.getOverlay() != null) return;
        ChatComponent chat = mc.gui.getChat();
        /* 글꼴이 바뀌었거나 채팅 너비가 달라졌으면 줄바꿈을 다시 한다. */
        int shown = chat.getWidth();
        if (ChatStyle.fontChanged() || wrapped >= 0 && shown != wrapped) {
            chat.rescaleChat();
        }
        // Records every tick so a width change is acted on only once.
        wrapped = shown;
    }

    @SubscribeEvent
    public static void pressed(ScreenEvent.MouseButtonPressed.Post event) {
        /* 놓침 이벤트를 못 받은 끌기가 남아 있으면 먼저 정리한다. */
        drop();
        // Only unhandled left clicks on the current vanilla chat screen count, tried in order:
        // send button, channel tabs, then window grab.
        if (event.getButton() != 0) return;
        if (event.wasClickHandled()) return;
        if (!plain(event.getScreen())) return;
        if (event.getScreen() != Minecraft.getInstance().screen) return;
        Layout layout = layout();
        if (layout.send(event.getMouseX(), event.getMouseY())) {
            /* 보내기 버튼은 Enter를 누른 것과 같다. */
            event.getScreen().keyPressed(GLFW.GLFW_KEY_ENTER, 0, 0);
            return;
        }
        if (ChatChannelTabs.press(layout, event.getMouseX(), event.getMouseY())) return;
        Grab grabbed = layout.grab(event.getMouseX(), event.getMouseY());
        if (grabbed == null) return;
        // A press only arms the drag; `moving` stays false until `dragged` passes the slop.
        held = event.getScreen();
        grab = grabbed;
        grabX = event.getMouseX();
        grabY = event.getMouseY();
        fromLeft = layout.left();
        fromBottom = layout.bottom();
        /* 끌기 시작한 때의 크기를 붙든다 — 끄는 동안 이 값에서부터 잰다. */
        ChatComponent chat = Minecraft.getInstance().gui.getChat();
        fromZoom = zoom();
        // Stored in unzoomed units to match how `resize` adds width.
        fromWidth = Math.round(chat.getWidth() / fromZoom);
        fromHeight = chat.getHeight();
        // Kept at least 1 because `resize` divides by both box sizes.
        fromBoxWidth = Math.max(1, layout.right() - layout.left());
        fromBoxHeight = Math.max(1, layout.bottom() - layout.headerTop());
    }

    @SubscribeEvent
    public static void dragged(ScreenEvent.MouseDragged.Pre event) {
        // Ignores drags from other screens or buttons, and drags after `drop` has cleared `held`.
        if (held == null || held != event.getScreen() || event.getMouseButton() != 0) return;
        double dx = event.getMouseX() - grabX;
        double dy = event.getMouseY() - grabY;
        // Motion under SLOP on both axes is ignored only until the drag starts; after that every
        // small move applies.
        if (!moving && Math.abs(dx) < SLOP && Math.abs(dy) < SLOP) return;
        moving = true;
        if (grab == Grab.MOVE) {
            // Offsets are added to the starting corner and `place` clamps the result into range.
            place(fromLeft + (int) Math.round(dx), fromBottom + (int) Math.round(dy));
            rewrap();
        } else {
            resize(dx, dy);
        }
        ((Host) held).irochi$chatWindowMoved();
    }

    @SubscribeEvent
    public static void released(ScreenEvent.MouseButtonReleased.Pre event) {
        if (event.getButton() == 0) drop();
    }

    @SubscribeEvent
    public static void closing(ScreenEvent.Closing event) {
        // Closing the held screen ends the drag, so the result is still snapped and saved.
        if (held == event.getScreen()) drop();
    }

    /**
     * Called on every press too, so it must do nothing when no drag is active.
     */
    private static void drop() {
        /* 상태를 먼저 비우고 나서 정산한다. */
        Screen from = held;
        // `held` and `moving` are cleared before snapping and saving, so a second call finds
        // nothing to do; a press that never moved saves nothing.
        boolean did = moving;
        held = null;
        moving = false;
        if (!did) return;
        if (grab != Grab.MOVE) snapSize();
        save();
        // Notifications go only to the screen that is still open.
        if (from != Minecraft.getInstance().screen) return;
        ((Host) from).irochi$chatWindowMoved();
        ((Host) from).irochi$chatWindowPlaced();
    }

    @SubscribeEvent
    public static void outline(ScreenEvent.Render.Post event) {
        if (!plain(event.getScreen())) return;
        boolean dragging = moving();
        Layout layout = layout();
        // While dragging, the grab is shown even if the pointer leaves the window; when idle,
        // nothing is drawn unless the pointer is over a grab area.
        Grab standing = dragging ? grab : layout.grab(event.getMouseX(), event.getMouseY());
        if (standing == null) return;
        GuiGraphics graphics = event.getGuiGraphics();
        int top = layout.headerTop();
        // A framed window outlines down to the bottom of the input bar; an unframed one stops at
        // the bar top.
        int bottom = layout.framed() ? layout.barBottom() : layout.barTop();
        int frame = ChatStyle.active() ? OUTLINE_STYLED : OUTLINE_MOVING;
        // An idle window with the skin on gets no full outline, only the edge highlight below.
        if (dragging) {
            graphics.renderOutline(layout.left(), top, layout.right() - layout.left(), bottom - top, frame);
        } else if (!ChatStyle.active()) {
            graphics.renderOutline(layout.left(), top, layout.right() - layout.left(), bottom - top, OUTLINE);
        }
        if (!ChatStyle.active()) {
            ChatStyle.plainGrip(graphics, layout.right(), top, standing != Grab.MOVE);
        }
        if (dragging) return;
        /* 쥘 수 있는 가장자리를 한 줄로 밝힌다. */
        if (standing == Grab.HEIGHT) graphics.fill(layout.left(), top, layout.right(), top + 1, frame);
        if (standing == Grab.WIDTH) graphics.fill(layout.right() - 1, top, layout.right(), layout.bottom(), frame);
    }

    /** 채팅창을 옮긴 만큼 바닐라 채팅 오버레이의 세로 자리를 한 번만 밀어 준다. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void liftOnce(CustomizeGuiOverlayEvent.Chat event) {
        // Runs at lowest priority so it sees the position other handlers set. Example: gui height
        // 240 gives `lowest` 200; posY 190 and shift 20 give 200 + min(0, -10 - 20) = 170. A posY
        // at or below `lowest` is left alone.
        int lowest = event.getGuiGraphics().guiHeight() - FOOT;
        int height = event.getPosY() - lowest;
        int shift = layout().shift();
        if (height < 0 && shift != 0) {
            event.setPosY(lowest + Math.min(0, height - shift));
        }
    }

    private static void load() {
        if (loaded) return;
        loaded = true;
        // On any read or parse failure the warning is logged and the defaults stay in place.
        try {
            if (!Files.isRegularFile(FILE)) return;
            JsonObject root = JsonParser.parseString(Files.readString(FILE)).getAsJsonObject();
            // Width and height are taken only as a positive pair; width is raised to MIN_WIDTH and
            // height is kept as read.
            if (root.has("w") && root.has("h")) {
                int w = root.get("w").getAsInt(), h = root.get("h").getAsInt();
                if (w > 0 && h > 0) {
                    width = Math.max(MIN_WIDTH, w);
                    height = h;
                }
            }
            if (root.has("z")) {
                float saved = root.get("z").getAsFloat();
                // Non-finite zoom is ignored and finite zoom is clamped to the drag range.
                if (Float.isFinite(saved)) zoom = Mth.clamp(saved, MIN_ZOOM, MAX_ZOOM);
            }
            if (!root.has("x") || !root.has("y")) return; // 자리는 옮긴 적이 있을 때만 남는다
            double px = root.get("x").getAsDouble(), py = root.get("y").getAsDouble();
            // Position is clamped to 0..1 and undocks the window only if both values are finite.
            if (!Double.isFinite(px) || !Double.isFinite(py)) return;
            x = Mth.clamp(px, 0.0, 1.0);
            y = Mth.clamp(py, 0.0, 1.0);
            docked = false;
        } catch (Exception e) {
            LOG.warn("채팅창 자리 · 크기를 읽지 못해 원래대로 둡니다: {}", FILE, e);
        }
    }

    private static void save() {
        try {
            /* 모두 기본값이면 파일을 남기지 않는다. */
            if (docked && width <= 0 && zoom == 1.0F) {
                Files.deleteIfExists(FILE);
                return;
            }
            JsonObject root = new JsonObject();
            if (!docked) {
                root.addProperty("x", x);
                root.addProperty("y", y);
            }
            // Height is written only together with a positive width, mirroring how `load` reads
            // them as a pair.
            if (width > 0) {
                root.addProperty("w", width);
                root.addProperty("h", height);
            }
            if (zoom != 1.0F) root.addProperty("z", zoom);
            // Creates the config subfolder first, since the first save may happen before it
            // exists.
            Files.createDirectories(FILE.getParent());
            Files.writeString(FILE, root.toString());
        } catch (Exception e) {
            LOG.warn("채팅창 자리 · 크기를 저장하지 못했습니다: {}", FILE, e);
        }
    }
}

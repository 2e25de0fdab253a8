/*
 * Drives a client screen for a server-driven tabbed menu built on a chest container: the server
 * pushes TabsView states through accept, and clicks become Request records sent one at a time as
 * MenuRequest packets. acknowledge clears the in-flight request, then dispatches the next queued
 * one that still fits the current page. Choosing a tab can show a cached preview screen, which
 * takes over rendering until no queued or in-flight request still targets a tab. Layout, motion
 * and springs are shared by reference with preview and following screens. The canvas size blends
 * between a windowed and an expanded size through a spring.
 */
package local.irochionline.screen;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.mojang.serialization.JsonOps;
import java.net.URI;
import java.time.ZoneId;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import local.irochionline.appearance.client.Companions;
import local.irochionline.client.MapTiles;
import local.irochionline.screen.lifecycle.client.UiClient;
import local.irochionline.screen.lifecycle.client.UiClosing;
import local.irochionline.screen.lifecycle.client.UiPreviewClient;
import local.irochionline.screen.lifecycle.client.UiPreviewScreen;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.level.ItemLike;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.lwjgl.glfw.GLFW;

public final class TabbedScreen extends GoScreen {
    /**
     * Not final because inheritPresentation replaces it with the previous screen's map, so both
     * screens share and mutate one instance.
     */
    Map<String, Slide> slides = new HashMap<>();
    /**
     * mapBoxes is refilled each frame; grabX/grabY keep the press point for the drag threshold,
     * and grabLastX/grabLastY the previous pointer for incremental panning.
     */
    final List<MapBox> mapBoxes = new ArrayList<>();
    /**
     * Same values as the literal size passed to the superclass constructor and the sheet canvas
     * size in canvasW/canvasH.
     */
    static final int W = 850;
    static final int H = 464;

    public Springs springs() { return springs; }
    public MenuMotion motion() { return motion; }
    /** 프리뷰가 떠 있으면 프리뷰 화면의 모션 프레임을 따른다. */
    public MenuMotion.Frame motionFrame() {
        return previewDisplay == null ? motionFrame : previewDisplay.motionFrame();
    }
    /**
     * enqueue uses this window to turn a second press on the same file slot into a query of
     * DOUBLE_CLICK.
     */
    static final long DOUBLE_CLICK_MS = 500L;
    static final String DOUBLE_CLICK = "double";

    static final float STORAGE_REF_CELL = 34f;
    static final float STORAGE_ITEM_INSET = 9f;

    static final int FIELD_BASE = -2000;
    // 고정 컨트롤 히트 번호 — 슬롯 번호와 겹치지 않게 음수를 쓴다.
    static final int HIT_CLOSE = -100;
    /**
     * previewCloseAt, linkSheet and enqueue use the literal values -100, -102 and -103 and the
     * number 16, so changing these constants means changing those literals too.
     */
    static final int HIT_EXPAND = -101;
    static final int HIT_LINK_CANCEL = -102;
    static final int HIT_LINK_OPEN = -103;
    static final int HIT_MOTION = -104;
    static final int HIT_THEME = -105;
    static final float PANEL_RADIUS = 33f;
    static final float CARD_RADIUS = 24f;
    static final float HERO_RADIUS = 24f;
    static final float TOOL_H = 44f;
    static final float ROW_TOOL_H = 36f;
    static final float TITLE_INSET = 28f;
    static final float TITLE_H = 22f;
    static final float BODY_H = 710f;
    /**
     * Fallback gradient stops for the home hero, passed to refGradient only when Theme.tune()
     * returns null.
     */
    private static final int[] HERO_SHADE = {1963922472, 1175393320, 286200872, 988200};
    static final float DOCK_BOTTOM = 63f;
    static final float DOCK_H = 45f;
    static final float DOCK_TEXT = 15.5f;
    static final float DOCK_STEP = 144f;

    /**
     * Eight units of padding plus one DOCK_STEP per entry, with at least one entry: count 3 gives
     * 440, and count 0 gives 152, the same as count 1.
     */
    static float dockWidth(int count) {
        return 8f + 144f * Math.max(1, count);
    }

    final ColorSheet colors = new ColorSheet();
    final ThemeSheet themes = new ThemeSheet(colors);

    /** 현재 열린 시트(색/테마). 둘은 배타라 없으면 null. */
    MenuSheet openSheet() { return colors.isOpen() ? colors : themes.isOpen() ? themes : null; }

    /** 블록 트리를 훑어 주어진 슬롯에 달린 URL 필을 찾는다. */
    TabsView.Pill linkPill(List<TabsView.Block> blocks, int j) {
        // Depth-first search: a block's own pills are checked before its nested items, and the
        // first match wins. Null blocks are skipped, and so are pills whose url is empty after nz.
        for (TabsView.Block block : blocks) {
            if (block == null) continue;
            for (TabsView.Pill pill : safe(block.pills)) {
                if (pill.slot() == j && !nz(pill.url()).isEmpty()) return pill;
            }
            if (block.items != null) {
                TabsView.Pill sub = linkPill(block.items, j);
                if (sub != null) return sub;
            }
        }
        return null;
    }

    /**
     * Current server state. Most methods read it without a null check, so the constructor must
     * supply it.
     */
    TabsView view;
    MenuMotion motion = new MenuMotion();
    MenuMotion.Frame motionFrame = MenuMotion.Frame.REST;
    /**
     * Requests held while another is in flight. inFlight is the request the server has not yet
     * acknowledged.
     */
    final ArrayDeque<Request> waiting = new ArrayDeque<>();
    Request inFlight;
    /**
     * Tab id being previewed. previewDisplay is the cached preview screen drawn in place of this
     * one, or null when no cache exists.
     */
    String previewTarget;
    /**
     * When non-null, all input is diverted: left clicks only test its close and tab areas, drags
     * and typed characters are swallowed, and the wheel is forwarded to it.
     */
    TabbedScreen previewDisplay;

    public TabbedScreen visiblePresentation() {
        return previewDisplay == null ? this : previewDisplay;
    }

    /**
     * Finds the presentation actually on screen: this screen's preview if one is up, a
     * UiPreviewScreen's presentation, or UiClosing's presentation when no screen is open because a
     * close is animating. Any other screen gives null.
     */
    public static TabbedScreen activePresentation() {
        Screen screen = Minecraft.getInstance().screen;
        return screen instanceof TabbedScreen tabbed ? tabbed.visiblePresentation()
                : screen instanceof UiPreviewScreen preview ? preview.presentation()
                : screen == null ? UiClosing.presentation() : null;
    }

    /** 이전 화면의 모션·슬라이드·스프링 상태를 이어받는다(닫히는 중이면 무시). */
    public void inheritPresentation(Screen screen) {
        TabbedScreen previous = screen instanceof TabbedScreen tabbed ? tabbed
                : screen instanceof UiPreviewScreen preview ? preview.presentation() : null;
        // State is shared, not copied, so both screens advance the same motion and springs. A
        // previous screen that is already closing is ignored, so this screen keeps its own fresh
        // MenuMotion.
        if (previous != null && !previous.motion.closing()) {
            motion = previous.motion;
            motionFrame = previous.motionFrame;
            slides = previous.slides;
            springs = previous.springs;
        }
    }

    @Override
    public void onClose() {
        // An open color or theme sheet is cancelled first. Sheets and confirm views close at once
        // through super. Other views hand the visible presentation to UiClosing, so the close
        // animates from what is actually drawn.
        MenuSheet sheet = openSheet();
        if (sheet != null) {
            sheet.cancel();
        }
        if (sheet()) {
            super.onClose();
            return;
        }
        UiClosing.begin(previewDisplay == null ? this : previewDisplay);
    }

    public boolean settled() { return inFlight == null && waiting.isEmpty() && previewDisplay == null; }
    void dispatchNext() {
        // Keeps taking from the queue because dispatch can return without setting inFlight (item
        // mismatch or vanished target tab). Requests made on another page are dropped, except tab
        // and order controls (button 16 or higher on slot 0, or slot 2 on the same tab).
        while (inFlight == null && !waiting.isEmpty()) {
            Request next = waiting.removeFirst();
            if ((next.button() >= 16 && (next.slot() == 0 || (next.slot() == 2 && next.tab().equals(view.tab()))))
                    || next.page().equals(pageIdentity())) dispatch(next);
        }
    }
    public void acknowledge(long requestId) {
        // Any id at or above the stored one counts, so a later acknowledgement also clears the
        // request. Once nothing in flight or queued targets a tab, the preview is dropped and the
        // real view shows again.
        if (inFlight != null && requestId >= inFlightRequest) {
            inFlight = null;
            dispatchNext();
            if (previewTarget != null && (inFlight == null || inFlight.targetTab().isEmpty())
                    && waiting.stream().noneMatch(next -> !next.targetTab().isEmpty())) {
                previewTarget = null;
                previewDisplay = null;
            }
        }
    }
    long inFlightRequest;

    /**
     * targetTab is non-empty only for tab switches and is resolved to a slot again at dispatch.
     * expected is a copy of the slot's item, compared before sending.
     */
    record Request(int slot, int button, boolean shift, String query, String page,
                   String tab, String targetTab, ItemStack expected) {}

    /** 탭을 고르면 캐시된 프리뷰를 즉시 보여주고 요청을 큐에 넣는다. */
    public void selectTab(String target) {
        // Ignored on sheets and storage views, and for ids not in the current tab list. The cached
        // preview is shown before the server answers, and it takes over this screen's motion and
        // springs.
        if (!sheet() && !view.storage()) {
            TabsView.Tab tab = view.tabs().stream().filter(candidate -> candidate.id().equals(target))
                    .findFirst().orElse(null);
            if (tab == null) {
                return;
            }
            blur(true);
            UiPreviewClient.Cached cached = UiPreviewClient.cached(target);
            previewTarget = target;
            previewDisplay = cached == null ? null : UiPreviewScreen.renderer(cached, width, height);
            if (previewDisplay != null) {
                previewDisplay.inheritPresentation(this);
            }
            enqueue(tab.slot(), 16 + tab.variant(), false, "");
        }
    }

    /**
     * Maps the mouse into local coordinates, then matches an enabled hit whose slot equals the enc
     * code of a tab's slot and variant.
     */
    public String previewTabAt(double mx, double my) {
        double lx = localX(mx);
        double ly = localY(my);
        for (GoScreen.Hit hit : hits) {
            if (hit.enabled() && hit.contains(lx, ly)) {
                for (TabsView.Tab tab : view.tabs()) {
                    if (hit.slot() == enc(tab.slot(), tab.variant())) {
                        return tab.id();
                    }
                }
            }
        }
        return null;
    }

    public boolean previewCloseAt(double mx, double my) {
        for (GoScreen.Hit hit : hits) {
            // Unlike previewTabAt, the enabled flag is not checked here.
            if (hit.slot() == -100 && hit.contains(localX(mx), localY(my))) {
                return true;
            }
        }
        return false;
    }

    public boolean showingPreview() {
        return previewDisplay != null;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (previewDisplay == null) {
            // Sheets always draw at the rest frame, so they never animate. The try/finally closes
            // the fade even if drawing throws.
            motionFrame = sheet() ? MenuMotion.Frame.REST : motion.at(System.nanoTime());
            boolean faded = MenuFade.begin(graphics, motionFrame.opacity());
            try {
                super.render(graphics, mouseX, mouseY, partialTick);
            } finally {
                if (faded) {
                    MenuFade.finish(graphics, motionFrame.opacity());
                }
            }
            return;
        }
        // While a preview is up, it draws everything and this screen only adds the notice.
        previewDisplay.render(graphics, mouseX, mouseY, partialTick);
        UiPreviewScreen.notice(graphics);
    }

    /**
     * Last single press for double-click detection. The slot and button are -1 after a double
     * click, so a third quick press starts a new pair.
     */
    int lastPressSlot = -1;
    int lastPressButton = -1;
    long lastPressAt;

    void dispatch(Request next) {
        int slot = next.slot(); int button = next.button();
        // The request is dropped silently when the slot no longer holds the same item and
        // components as when it was queued.
        if (next.expected() != null && !ItemStack.isSameItemSameComponents(next.expected(), stack(slot))) return;
        if (!next.targetTab().isEmpty()) {
            TabsView.Tab target = view.tabs().stream().filter(tab -> tab.id().equals(next.targetTab()))
                    .findFirst().orElse(null);
            if (target == null) {
                previewTarget = null; previewDisplay = null; return;
            }
            // The tab's current slot and variant are used, so a tab switch still works if the tab
            // list changed while the request waited. A vanished tab cancels the preview instead.
            slot = target.slot(); button = 16 + target.variant();
        }
        inFlight = next;
        PacketDistributor.sendToServer(new MenuRequest(
                ((ChestMenu) menu).containerId, view.revision(),
                slot, button, next.shift(), next.query()), new CustomPacketPayload[0]);
        // Read after sending, so the id stored is the one acknowledge will compare against.
        inFlightRequest = UiClient.requestId();
    }

    void enqueue(int slot, int button, boolean shift, String query) {
        String target = "";
        // Tab buttons sit on slot 0 with button 16 + variant: button 18 resolves to the first tab
        // whose variant is 2.
        if (slot == 0 && button >= 16) {
            for (TabsView.Tab tab : view.tabs()) if (tab.variant() == button - 16) {
                target = tab.id(); break;
            }
        }
        // 같은 슬롯을 DOUBLE_CLICK_MS 안에 다시 누르면 더블클릭으로 보낸다.
        boolean fileDoubleClick = false;
        // Only item slots from 4 up with no query count: a press within 500 ms on the same slot
        // and button becomes a double click.
        if (button >= 16 && slot >= 4 && query.isEmpty()) {
            long now = System.currentTimeMillis();
            fileDoubleClick = slot == lastPressSlot && button == lastPressButton
                    && now - lastPressAt <= DOUBLE_CLICK_MS;
            if (fileDoubleClick) {
                lastPressSlot = -1;
                lastPressButton = -1;
                query = DOUBLE_CLICK;
            } else {
                lastPressSlot = slot;
                lastPressButton = button;
                lastPressAt = now;
            }
        }
        // Snapshot so dispatch can detect that the slot's item changed while the request waited.
        ItemStack expected = button >= 16 && slot >= 4 && !stack(slot).isEmpty()
                ? stack(slot).copy() : null;
        Request next = new Request(slot, button, shift, query, pageIdentity(), view.tab(), target, expected);
        // With nothing in flight, the request goes out at once and is never queued.
        if (inFlight == null) { dispatch(next); return; }
        // Physical item clicks (button below 16, outside storage) and order controls (slot 0 or 2)
        // replace earlier queued requests for the same control. Any new order control also
        // replaces every queued order control.
        boolean physicalItem = button < 16 && !view.storage();
        boolean order = button >= 16 && (slot == 0 || slot == 2);
        if (physicalItem || order) {
            // 같은 컨트롤의 이전 요청은 새 요청으로 대체한다.
            waiting.removeIf(queued ->
                    (queued.slot() == slot && queued.button() == button)
                            || (order && queued.button() >= 16
                            && (queued.slot() == 0 || queued.slot() == 2)));
        } else {
            // Other actions are dropped while an action with button 16 or higher is pending. A
            // double click still passes when only the in-flight request is such an action.
            if (fileDoubleClick && waiting.stream().anyMatch(queued -> queued.button() >= 16)) return;
            if (!fileDoubleClick && (inFlight.button() >= 16
                    || waiting.stream().anyMatch(queued -> queued.button() >= 16))) return;
        }
        // The queue holds at most 8 requests, and further ones are discarded.
        if (waiting.size() < 8) waiting.add(next);
    }
    /**
     * Tab, title and segment joined by slashes: tab "home", title "Shop" and segment 2 give
     * "home/Shop/2".
     */
    String pageIdentity() {
        return view.tab() + "/" + view.title() + "/" + view.segment();
    }
    /**
     * The view shown behind a confirm overlay, with the item stacks from its last frame.
     */
    TabsView backdrop;
    /**
     * Copies of the chest slots' items, taken at the end of each frame except backdrop passes and
     * confirm sheets.
     */
    List<ItemStack> lastFrameStacks = List.of();
    List<ItemStack> backdropStacks = List.of();
    /**
     * Layout-space offset; the wheel clamps it to 0..contentHeight minus the visible height, and
     * the bar to 0..the bar's max.
     */
    float scroll;
    /** Total height of the tab body; {@code 0} for panels that fit the window. */
    float contentHeight;
    /**
     * fieldContains uses areaTop and areaBottom as a vertical band, so a point inside a field's
     * box still misses when it falls outside the band.
     */
    float areaTop;
    float areaBottom;
    /**
     * Reset to -1 every draw; while negative, wheel scrolling uses areaBottom - areaTop as the
     * visible height.
     */
    float scrollViewportHeight = -1f;
    /**
     * Insertion-ordered so inputs keep the order in which they were added.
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

    /**
     * The x/y/w/h box is the hit area; trackX and trackW map the pointer to a 0..1 fraction of
     * min..max.
     */
    record SliderBox(float x, float y, float w, float h, float trackX, float trackW, long min, long max) {}

    /**
     * Slider hit areas keyed by control id; a put with an existing id replaces the earlier box, so
     * each redraw leaves one box per slider.
     */
    final Map<Integer, SliderBox> sliderBoxes = new HashMap<>();
    int draggingSlider = -1;
    ScrollBar scrollBar;

    /**
     * h is the track height, thumb the thumb height and max the largest scroll offset, all in
     * layout units.
     */
    record ScrollBar(float x, float y, float w, float h, float thumb, float max) {
        boolean contains(double px, double py) {
            return px >= x && px < x + w && py >= y && py < y + h;
        }

        /**
         * The offset ratio is clamped to 0..1, and max is floored to avoid dividing by zero. With
         * y 100, h 200, thumb 40, max 500 and offset 250, the thumb top is 100 + 160 * 0.5 = 180.
         */
        float thumbTop(float offset) {
            return y + (h - thumb) * Math.clamp(offset / Math.max(0.001f, max), 0f, 1f);
        }
    }

    /** Pointer offset inside the scroll thumb while it is dragged, or -1. */
    float barGrab = -1f;
    /**
     * Bound to this screen; it draws the fallback page and the hover tooltips for rating art that
     * has no server tooltip.
     */
    final RefBlocks blocks = new RefBlocks(this);
    /**
     * Hover tip text and its anchor, cleared before blocks draw each frame so a tip only shows if
     * set during that frame; refTipK is the pill's scale.
     */
    String refTip;
    float refTipX;
    float refTipY;
    float refTipK = 0.5f;
    /** Slot the Enter key presses on a sheet, or -1. */
    int primaryHit = -1;
    /** Open time, for the grace period that ignores Enter and the inventory key on timed sheets. */
    final long openedAt = Util.getMillis();
    static final long TIMED_SHEET_GRACE_MS = 500L;

    /** 기한이 있거나 결과를 보여주는 pills 블록이 있는 시트인지. */
    boolean timedSheet() {
        // Only sheets qualify: one pills block with an until above zero or a state of "result" is
        // enough.
        if (!view.sheet()) {
            return false;
        }
        for (TabsView.Block block : safe(view.blocks())) {
            if (block != null && "pills".equals(block.type) && (block.until > 0L || "result".equals(block.state))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Static, so each new screen starts in the layout most recently chosen.
     */
    static boolean expandedLayoutPreference = true;
    /**
     * Copied from the static preference when the screen is built, so later changes to it do not
     * affect an open screen.
     */
    boolean expandedLayout = TabbedScreen.expandedLayoutPreference;
    static final float WINDOWED = 0.78f;
    static final float PANEL_DX = 22f;
    static final float PANEL_DY = -14f;

    final Map<String, Float> keptScroll = new HashMap<>();

    /**
     * Built from the first block naming a scroll region. An empty key means the page's scroll
     * position is neither saved nor restored.
     */
    static String scrollKey(TabsView state) {
        for (TabsView.Block block : safe(state.blocks())) {
            if (block != null && block.scroll != null && !block.scroll.isEmpty()) {
                return state.tab() + "/" + state.segment() + "/" + block.scroll;
            }
        }
        return "";
    }

    /** 서버가 보낸 새 상태를 적용한다. 다른 페이지로 가면 스크롤 위치를 저장·복원한다. */
    public void accept(TabsView next) {
        String oldKey = scrollKey(view);
        String newKey = scrollKey(next);
        // Same tab, title and segment count as the same page: the scroll stays unless the scroll
        // region changed. Leaving a page saves its offset, and arriving restores the saved one or
        // 0.
        if (next.tab().equals(view.tab()) && next.title().equals(view.title())
                && next.segment() == view.segment()) {
            if (!oldKey.equals(newKey)) {
                scroll = 0f;
            }
        } else {
            if (!oldKey.isEmpty()) {
                keptScroll.put(oldKey, scroll);
            }
            scroll = newKey.isEmpty() ? 0f : keptScroll.getOrDefault(newKey, 0f);
        }
        // The backdrop is captured only on entering confirm mode, so later confirm updates keep
        // the original view behind them.
        if ("confirm".equals(next.mode()) && !"confirm".equals(view.mode())) {
            backdrop = view;
            backdropStacks = lastFrameStacks;
        }
        if (!"confirm".equals(next.mode())) {
            backdrop = null;
            backdropStacks = List.of();
        }
        view = next;
        // A sheet or storage view cancels the pending preview and discards all queued requests.
        if (previewTarget != null && (next.sheet() || next.storage())) {
            previewTarget = null;
            previewDisplay = null;
            waiting.clear();
        }
        // ui is null before init, and init runs syncInputs itself.
        if (ui != null) {
            syncInputs();
        }
    }

    public TabbedScreen(ChestMenu menu, Inventory inv, Component title, TabsView view) {
        super(menu, inv, title, 850, 464);
        this.view = view;
    }

    public TabsView state() { return view; }

    boolean sheet() { return view.sheet() || "confirm".equals(view.mode()); }
    /**
     * Confirm views draw at depth 600, above the backdrop view.
     */
    @Override protected int contentDepth() { return "confirm".equals(view.mode()) ? 600 : 0; }

    @Override protected void drawBackdrop(GuiGraphics graphics, float deltaTicks) {}
    /**
     * Blends from 0.78 when windowed to 1.0 when expanded: a blend of 0.5 gives 0.89.
     */
    float panelScale() { return WINDOWED + (1.0f - WINDOWED) * layoutBlend(); }

    /** 패널 좌표와 기준 좌표 사이의 변환(원점 ax/ay, 배율 ps). */
    record Side(float ax, float ay, float ps) {
        double x(double v) { return (v - ax) * ps; }
        double y(double v) { return (v - ay) * ps; }
        float cx(float v) { return ax + v / ps; }
        float cy(float v) { return ay + v / ps; }
        /**
         * Translates to the anchor and then scales by 1/ps, so panel-local drawing lands at
         * `cx`/`cy`; the caller must pop the pose.
         */
        void push(GuiGraphics g, float z) {
            g.pose().pushPose();
            g.pose().translate(ax, ay, z);
            g.pose().scale(1.0F / ps, 1.0F / ps, 1.0F);
        }

        /**
         * Converts only hits added since `from`, so earlier canvas hits are untouched; a negative
         * radius stays -1 rather than being scaled.
         */
        void hits(List<GoScreen.Hit> list, int from) {
            for (int i = from; i < list.size(); i++) {
                GoScreen.Hit h = list.get(i);
                list.set(i, new GoScreen.Hit(h.slot(), cx(h.x()), cy(h.y()), h.w() / ps,
                    h.h() / ps, h.enabled(), h.r() < 0.0F ? -1.0F : h.r() / ps));
            }
        }
    }

    float layoutBlend() {
        // Spring from 0 (windowed) to 1 (expanded), stored in the shared springs under
        // "layout:expanded".
        return springs.to("layout:expanded", expandedLayout ? 1f : 0f, Springs.ENTER);
    }

    float canvasW() {
        if (sheet()) {
            return 850f;
        }
        // The blend is clamped to 0..1. At full blend, an aspect of 2.0 widens the canvas to 1080,
        // and aspects under 16:9 keep 960.
        float aspect = (float) width / Math.max(1, height);
        return 960f
                + ((aspect >= 1.7777778f ? 540f * aspect : 960f) - 960f) * Math.max(0f, Math.min(1f, layoutBlend()));
    }

    float canvasH() {
        if (sheet()) {
            return 464f;
        }
        // At full blend, narrower screens grow the height instead: an aspect of 1.5 gives 960 /
        // 1.5 = 640.
        float aspect = (float) width / Math.max(1, height);
        return 540f
                + ((aspect >= 1.7777778f ? 540f : 960f / aspect) - 540f) * Math.max(0f, Math.min(1f, layoutBlend()));
    }

    float baseLayoutScale() {
        if (sheet()) {
            return super.layoutScale();
        }
        // Fits the whole canvas into the window, shrunk by panelScale and never below 0.05.
        return Math.max(0.05f, Math.min(width / canvasW(), height / canvasH()) * panelScale());
    }

    @Override public float layoutScale() { return baseLayoutScale() * (sheet() ? 1.0f : motionFrame.scale()); }
    /**
     * Centers the scaled canvas, then nudges it by PANEL_DX/PANEL_DY in proportion to how far the
     * panel is shrunk. Sheets get no nudge and no motion offset.
     */
    @Override public float originX() { return (width - canvasW() * layoutScale()) / 2f + PANEL_DX * panelShift(); }
    @Override public float originY() { return (height - canvasH() * layoutScale()) / 2f + PANEL_DY * panelShift() + (sheet() ? 0f : motionFrame.bodyY() * baseLayoutScale()); }
    float panelShift() { return sheet() ? 0f : layoutScale() * (1f / panelScale() - 1f); }

    /**
     * True only while draw renders the backdrop; it suppresses the tooltip and entrance pops and
     * redirects stack().
     */
    boolean drawingBackdrop;

    /** 열기 확인을 기다리는 링크. */
    TabsView.Pill pendingLink;

    /** 외부 링크를 열기 전에 띄우는 확인 시트. */
    void linkSheet(GuiGraphics g, double mx, double my) {
        // Rebuilds all hit and input boxes, so only the sheet's two buttons stay clickable while a
        // link is pending. Drawing is in reference units scaled by refUnit.
        if (pendingLink == null) return;
        hits.clear(); fieldBoxes.clear(); sliderBoxes.clear();
        mapBoxes.clear();
        primaryHit = -1;
        float e = refUnit();
        float w = 720f, h = 312f;
        // Centers the 720 by 312 box on the canvas, measured in reference units.
        float ox = canvasW() / e / 2f - w / 2f, oy = canvasH() / e / 2f - h / 2f;
        double lmx = mx / e, lmy = my / e;
        // Raised to z 420 and dimmed so the sheet covers everything drawn earlier.
        g.pose().pushPose(); g.pose().translate(0, 0, 420); dim(g);
        g.pose().scale(e, e, 1f);
        try {
            GoUi.refGlass(g, ox, oy, w, h, 32f, 0.92f, 0.94f);
            GoUi.ringRaw(g, ox, oy, w, h, 32f, 1f, 0x45FFFFFF);
            refText(g, "추천 페이지", ox + 40f, oy + 38f, w - 80f, 15f, 0xA6EEE4D9, false);
            refText(g, pendingLink.label(), ox + 40f, oy + 72f, w - 80f, 26f, 0xFFF8F5EF, true);
            try {
                // A malformed URL throws from URI.create and only the host line is left out. The
                // sheet still shows.
                refText(g, URI.create(pendingLink.url()).getHost(), ox + 40f, oy + 118f, w - 80f, 15f,
                        0xA6EEE4D9, false);
            } catch (RuntimeException e2) {
            }
            refButton(g, "취소", -102, ox + 40f, oy + h - 88f, (w - 92f) / 2f, 48f, false, true, lmx, lmy);
            refButton(g, "열기", -103, ox + 52f + (w - 92f) / 2f, oy + h - 88f, (w - 92f) / 2f, 48f, true, true, lmx, lmy);
        } finally { g.pose().popPose(); }
        // 기준 좌표로 쌓인 히트를 화면 좌표로 되돌린다.
        for (int i = 0; i < hits.size(); i++) { var ht = hits.get(i); hits.set(i, new Hit(ht.slot(), ht.x() * e, ht.y() * e, ht.w() * e, ht.h() * e, ht.enabled())); }
    }

    protected void containerTick() {}

    @Override
    protected void init() {
        // Reference positions and inputs depend on the size set by super.init. The preview is
        // sized to match this screen.
        super.init();
        referenceInventoryPositions();
        syncInputs();
        if (previewDisplay != null) {
            previewDisplay.init(minecraft, width, height);
        }
    }

    @Override protected int firstInventorySlot() { return 0; }

    @Override protected boolean inventoryVisible() { return view.storage(); }
    /**
     * Only chest slots 4 to 53 that hold an item and are listed in the view's tooltips qualify.
     */
    @Override protected boolean tooltipFor(int slot) { return view.tooltips().contains(slot) && slot >= 4 && slot < 54 && !((ChestMenu)menu).getSlot(slot).getItem().isEmpty(); }
    @Override protected boolean itemTooltipFor(int slot) { return view.tooltips().contains(slot); }

    @Override protected boolean isHovering(int x, int y, int w, int h, double mx, double my) {
        // 저장 화면에서는 16px 아이템 대신 기준 셀 전체를 호버 영역으로 쓴다.
        if (inventoryVisible() && w == 16 && h == 16) {
            // An item at x 100 hovers for x from 91 up to, but not including, 125.
            float boxes = STORAGE_REF_CELL;
            float refPad = STORAGE_ITEM_INSET;
            return mx >= x - refPad && mx < x - refPad + boxes && my >= y - refPad && my < y - refPad + boxes;
        }
        return super.isHovering(x, y, w, h, mx, my);
    }

    /*
     * Draws a tabbed screen over a chest menu from the current TabsView and turns clicks, text edits
     * and confirmed links into requests through enqueue. Text fields are keyed by integer and kept in
     * step with server values by syncInputs and registerField, which overwrite a field only while it
     * is not being edited, dragged or awaiting a send. Sliding highlights are animated per string key
     * on a nanoTime clock, while notices count down on TabsView.clock. In storage views, menu slots
     * are moved to fixed canvas cells.
     */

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
        // Read once, so every slot of one call follows the same step of the layout spring.
        float shift = (canvasW() - 960f) / 2f;
        // Caps at 90 slots, which is 54 left cells plus 36 right cells.
        for (int slotIndex = 0; slotIndex < Math.min(90, ((ChestMenu) menu).slots.size()); slotIndex++) {
            Slot slot = ((ChestMenu) menu).getSlot(slotIndex);
            float[] cell = storageCell(slotIndex);
            // Shifts by half of any width beyond 960 to follow a centered canvas; at width 960,
            // slot 0 lands at (163, 188) after rounding 187.5.
            int targetX = Math.round((cell[0] + shift) + 9f);
            int targetY = Math.round(cell[1] + 9f);
            // Replaces a slot only when its position differs, so calls while the canvas stays put
            // leave the slots untouched.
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

    static final float OVERSHOOT = 5.5f;
    long noticeStamp, noticePaused, noticeLastFrame;
    static final float REF_SMALL = 12f;
    static final float REF_BODY = 15f;
    static final float WHEEL = 38.61f;
    static final int GLASS_KEY = 2147483640;
    /**
     * When positive, this overrides layoutScale() / restLayoutScale() as the panel's cumulative
     * scale in referenceCandles.
     */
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

    /*
     * Routes mouse, wheel and keyboard input through a fixed order of modes before handing it to the
     * parent screen: preview display, open sheet, pending link choice, scroll bar, map, sliders, then
     * the focused text field. Each frame, draw draws either a sheet or the reference layout. At the
     * start of every draw it clears the field boxes, slider boxes, map boxes, scroll bar and primary
     * hit, so input handlers only test geometry registered during the latest frame. Drag state is set
     * on click, advanced on drag and cleared on release. The static fade value is shared by all
     * drawing and is saved and restored through pop and its Lift.
     */

    /** Undoes what {@link #pop} set up when closed. */
    final class Lift implements AutoCloseable {
        private final GuiGraphics g;
        /**
         * These three flags record which setup steps lift(...) took, so close() undoes only those
         * steps.
         */
        private final boolean pushed;
        private final boolean faded;
        private final boolean wave;
        /**
         * Fade value in effect before the lift, put back on close.
         */
        private final float before;
        /**
         * Read by callers during the lifted drawing; refTile passes it to refCard.
         */
        final float glow;

        Lift(GuiGraphics g, boolean pushed, boolean faded, boolean wave, float before, float glow) {
            this.g = g;
            this.pushed = pushed;
            this.faded = faded;
            this.wave = wave;
            this.before = before;
            this.glow = glow;
        }

        @Override
        public void close() {
            if (faded) {
                g.flush();
            }
            if (pushed) {
                g.pose().popPose();
            }
            if (faded) {
                TabbedScreen.fade = before;
                TabbedScreen.unshade();
            }
            if (wave) {
                // Decrements the enclosing screen's entering counter once for each closed wave
                // lift.
                TabbedScreen.this.entering--;
            }
        }
    }

    /** Pan and zoom of a map block, with the position it returns to. */
    static final class MapView {
        /**
         * span is the visible width in grid cells; clampMap derives the visible height as span *
         * screenH / screenW.
         */
        float x, z, span;
        final float homeX, homeZ, homeSpan;
        /**
         * Only home() resets moved in this code; while it is true, an interactive map shows the
         * «중앙» button.
         */
        boolean moved;
        MapView(float x, float z, float span) {
            homeX = x; this.x = x; homeZ = z; this.z = z; homeSpan = span; this.span = span;
        }
        void home() { x = homeX; z = homeZ; span = homeSpan; moved = false; }
    }
    /**
     * The box being dragged, with the press point and last cursor point. grabMoved tells a drag
     * apart from a click.
     */
    MapBox mapGrab;
    double grabX;
    double grabY;
    double grabLastX;
    double grabLastY;
    boolean grabMoved;

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // In preview mode a left click either closes or selects a tab, and every button is
        // consumed.
        if (previewDisplay != null) {
            if (button == 0) {
                if (previewDisplay.previewCloseAt(mouseX, mouseY)) {
                    onClose();
                } else {
                    String selected = previewDisplay.previewTabAt(mouseX, mouseY);
                    if (selected != null) {
                        playClick();
                        selectTab(selected);
                    }
                }
            }
            return true;
        }
        if (handleSideMouseButton(button)) return true;
        // All stored boxes are in layout space, so the pointer is converted once here.
        double x = localX(mouseX), y = localY(mouseY);
        MenuSheet probe = openSheet();
        if (probe != null && button == 0 && probe.grab(x, y)) return true;
        // The bar only takes the press when no sheet, link choice or dropdown is open.
        if (button == 0 && probe == null && pendingLink == null && dropOpen.isEmpty()
                && scrollBar != null && scrollBar.contains(x, y)) {
            if (activeKey >= 0) blur(true);
            float top = scrollBar.thumbTop(scroll);
            // A press on the thumb keeps its offset so the thumb does not jump; a press on the
            // track centres the thumb under the pointer.
            barGrab = y >= top && y < top + scrollBar.thumb() ? (float) (y - top)
                    : scrollBar.thumb() / 2F;
            dragBar(y);
            return true;
        }
        if (button == 0 && probe == null && pendingLink == null) {
            MapBox map = mapAt(x, y);
            if (map != null) {
                if (activeKey >= 0) blur(true); // tapping the map blurs the field
                // The home button rectangle is laid out as x, y, width, height.
                float[] home = map.home();
                if (home != null && x >= home[0] && x < home[0] + home[2]
                        && y >= home[1] && y < home[1] + home[3]) {
                    playClick();
                    map.view().home();
                } else { mapGrab = map; grabLastX = grabX = x; grabLastY = grabY = y; grabMoved = false; }
                return true;
            }
        }
        // Only starts the press animation of the first enabled hit under the pointer; the click
        // still falls through to the checks below.
        if (button == 0) for (GoScreen.Hit hit : hits) if (hit.enabled() && hit.contains(x, y)) {
            springs.press(hit.slot());
            break;
        }
        if (button == 0) {
            for (Map.Entry<Integer, SliderBox> entry : sliderBoxes.entrySet()) {
                SliderBox box = entry.getValue();
                // A slider counts only while the pointer is also inside the scroll area
                // vertically, so parts scrolled out of view cannot be grabbed.
                if (y >= areaTop && y < areaBottom && x >= box.x() && x <= box.x() + box.w()
                        && y >= box.y() && y <= box.y() + box.h()) {
                    playClick();
                    // Commits the focused field before the slider starts writing values.
                    blur(true);
                    draggingSlider = entry.getKey();
                    setSliderValue(draggingSlider, x);
                    return true;
                }
            }
        }
        // A drawn field keeps keyboard focus while the pointer is inside it; clicks elsewhere
        // deliberately blur, without swallowing the click that performs the target action.
        if (activeKey >= 0) {
            // A click inside the focused field moves its cursor, and Shift extends the selection.
            if (fieldContains(activeKey, x, y)) { positionField(activeKey, x, hasShiftDown()); return true; }
            blur(true);
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (previewDisplay != null) return true;
        if (mapGrab != null && button == 0) {
            double x = localX(mouseX), y = localY(mouseY);
            // Small jitter under 4 layout units does not pan, so the release still counts as a
            // click on a map slot.
            if (!grabMoved && Math.hypot(x - grabX, y - grabY) >= 4) grabMoved = true;
            if (grabMoved) {
                MapView view = mapGrab.view();
                float cell = mapGrab.cell();
                // Dividing by the cell size turns pointer units into map units, and subtracting
                // makes the map follow the pointer: with cell=8, a 16-unit move right lowers
                // view.x by 2.
                view.x -= (float) ((x - grabLastX) / cell);
                view.z -= (float) ((y - grabLastY) / cell);
                view.moved = true;
                mapGrab.clamp();
            }
            // Always updated, so each drag event pans only by its own delta.
            grabLastX = x; grabLastY = y;
            return true;
        }
        // The scroll bar keeps its grab for the whole drag.
        if (barGrab >= 0 && button == 0) {
            dragBar(localY(mouseY));
            return true;
        }
        // An open sheet keeps its drag even when the cursor leaves it.
        MenuSheet probe = openSheet();
        if (probe != null && probe.dragging() && button == 0) {
            probe.drag(localX(mouseX), localY(mouseY));
            return true;
        }
        if (draggingSlider >= 0 && button == 0) {
            setSliderValue(draggingSlider, localX(mouseX));
            return true;
        }
        // Dragging while a field is focused extends its selection to the pointer.
        if (activeKey >= 0 && button == 0 && fieldBoxes.get(activeKey) != null) {
            positionField(activeKey, localX(mouseX), true);
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Runs before the preview check so press animations always end.
        if (button == 0) springs.release();
        if (previewDisplay != null) return true;
        if (mapGrab != null && button == 0) {
            MapBox map = mapGrab; mapGrab = null;
            // A release without movement acts as a click on the map slot under the pointer.
            if (!grabMoved) {
                int slot = map.slotAt(localX(mouseX), localY(mouseY));
                if (slot >= 0) press(slot, 0, false);
            }
            return true;
        }
        if (barGrab >= 0 && button == 0) { barGrab = -1F; return true; }
        // A sheet being dragged takes the release.
        MenuSheet probe = openSheet();
        if (probe != null && probe.dragging() && button == 0) {
            probe.release();
            return true;
        }
        if (draggingSlider >= 0 && button == 0) {
            int key = draggingSlider;
            setSliderValue(key, localX(mouseX));
            draggingSlider = -1;
            // The brightness slider saves the theme; other sliders submit their field only once,
            // here, while dragging changes only the text.
            if (key == 0x7FFFFFF8) { Theme.save(); return true; }
            UiTextField field = inputs.get(key);
            if (field != null) submit(key, field.getValue());
            return true;
        }
        return super.mouseReleased(mouseX, mouseY, button);
    }

    /** Adds the scroll bar's screen-space geometry to the shared audit data. */
    @Override
    public Map<String, Object> layoutAudit() {
        ScrollBar bar = scrollBar;
        Map<String, Object> base = super.layoutAudit();
        if (bar == null) return base;
        // Screen value = origin + layout value * scale, so with scale 2, origin 10 and bar.x 100
        // the audit reports 210; scroll and max stay in layout units.
        float scale = layoutScale();
        Map<String, Object> out = new HashMap<>(base);
        out.put("scrollbar", Map.of(
                "x", originX() + bar.x() * scale, "y", originY() + bar.y() * scale,
                "w", bar.w() * scale, "h", bar.h() * scale,
                "thumbTop", originY() + bar.thumbTop(scroll) * scale,
                "thumb", bar.thumb() * scale, "scroll", scroll,
                "max", bar.max(), "dragging", barGrab >= 0));
        return out;
    }

    /** Maps the pointer onto the scroll range, keeping the grab offset within the thumb. */
    void dragBar(double mouseY) {
        ScrollBar bar = scrollBar;
        if (bar == null) return;
        // With bar y=100, h=200, thumb=50 and barGrab 25, the travel is 150, and mouseY 200 gives
        // (200 - 25 - 100) / 150 = 0.5, which yields half of max.
        float travel = bar.h() - bar.thumb();
        // Zero or negative travel means the thumb fills the track, so the scroll is pinned at 0.
        scroll = travel <= 0 ? 0F
                : Math.clamp((float) ((mouseY - barGrab - bar.y()) / travel), 0F, 1F) * Math.max(0F, bar.max());
    }

    /** The theme brightness slider writes straight to the theme; other sliders write their
     *  field's value, clamped to the slider's range. */
    void setSliderValue(int key, double mouseX) {
        SliderBox box = sliderBoxes.get(key);
        if (key == 0x7FFFFFF8) {
            if (box != null) {
                // The track width floor of 1 avoids dividing by zero; the rounded value is cast to
                // int for the theme.
                int value = (int) (box.min() + Math.round(Math.max(0, Math.min(1,
                        (mouseX - box.trackX()) / Math.max(1F, box.trackW())))
                        * (box.max() - box.min())));
                Theme.setBrightness(value);
            }
            return;
        }
        UiTextField input = inputs.get(key);
        if (box == null || input == null) return;
        double fraction = Math.max(0, Math.min(1, (mouseX - box.trackX()) / Math.max(1F, box.trackW())));
        // With min 0, max 100, trackX 50 and trackW 200, mouseX 150 gives fraction 0.5 and value
        // 50.
        long value = box.min() + Math.round(fraction * (box.max() - box.min()));
        input.setValue(Long.toString(Math.max(box.min(), Math.min(box.max(), value))));
        // Keeps the cursor after the new text so later typing appends.
        input.moveCursorToEnd(false);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Preview mode swallows every key; only Esc or the inventory key closes it.
        if (previewDisplay != null) {
            if (keyCode == GLFW.GLFW_KEY_ESCAPE || minecraft.options.keyInventory.matches(keyCode, scanCode)) onClose();
            return true;
        }
        // An open sheet takes every key.
        MenuSheet probe = openSheet();
        if (probe != null) {
            // Esc and Enter get the click sound, and the sheet's own result is returned for every
            // key.
            if (keyCode == GLFW.GLFW_KEY_ESCAPE || keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
                playClick();
            }
            return probe.keyPressed(keyCode);
        }
        if (pendingLink != null) {
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) { playClick(); pendingLink = null; }
            else if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) press(-103, 0, false);
            return true;
        }
        if ("confirm".equals(view.mode()) && keyCode == GLFW.GLFW_KEY_ESCAPE) {
            playClick();
            // Blurs without committing the field, then queues the dismissal action.
            blur(false);
            enqueue(-1, 15, false, "");
            return true;
        }
        // The focused field takes every key: Esc leaves it, Enter commits, Tab moves to the next
        // field (Shift+Tab to the previous one).
        if (activeKey >= 0) {
            UiTextField field = inputs.get(activeKey);
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) { blur(false); return true; }
            if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) { blur(true); return true; }
            if (keyCode == GLFW.GLFW_KEY_TAB) {
                // With keys [4, 7, 9] and 9 active, Tab picks index (2 + 1) mod 3 = key 4, and
                // Shift+Tab from 4 gives floorMod(-1, 3) = key 9.
                ArrayList<Integer> keys = new ArrayList<>(inputs.keySet());
                int at = keys.indexOf(activeKey);
                blur(true); // commit the field being left
                if (!keys.isEmpty()) focusField(keys.get(Math.floorMod(at + (hasShiftDown() ? -1 : 1), keys.size())));
                return true;
            }
            // Keys the field does not use are still swallowed while it has focus.
            if (field != null) field.keyPressed(keyCode, scanCode, modifiers);
            return true;
        }
        // Within the first 500ms of a timed sheet, Enter and the inventory key are swallowed so the
        // press that opened it does not act on it.
        if ((keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER
                || minecraft.options.keyInventory.matches(keyCode, scanCode))
                && Util.getMillis() - openedAt < 500L && timedSheet()) return true;
        // Enter activates the sheet's primary action when one exists.
        if (sheet() && (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER)
                && primaryHit >= 0) { press(primaryHit, 0, false); return true; }
        // Esc closes storage views.
        if (view.storage() && keyCode == GLFW.GLFW_KEY_ESCAPE) {
            playClick(); onClose(); return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean charTyped(char chr, int modifiers) {
        if (previewDisplay != null) return true;
        MenuSheet probe = openSheet();
        // A sheet or focused field takes every character; a missing focused field consumes
        // nothing.
        if (probe != null) return probe.charTyped(chr);
        if (activeKey >= 0) {
            UiTextField field = inputs.get(activeKey);
            return field != null && field.charTyped(chr, modifiers);
        }
        return super.charTyped(chr, modifiers);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Preview mode forwards the wheel rather than scrolling this page.
        if (previewDisplay != null) return previewDisplay.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
        if (pendingLink != null || openSheet() != null) return true; // sheets swallow the wheel
        // Scrollable dropdowns take the wheel first.
        if (RefDrop.scroll(this, scrollY)) return true;
        // The map zooms while the cursor is over it; the page scrolls everywhere else.
        MapBox map = mapAt(localX(mouseX), localY(mouseY));
        if (map != null) {
            map.zoom(localX(mouseX), localY(mouseY), scrollY);
            return true;
        }
        float visibleHeight = scrollViewportHeight >= 0 ? scrollViewportHeight
                : (areaBottom - areaTop);
        // Each wheel notch moves 38.61 units, and a positive scrollY scrolls up: with
        // contentHeight 1000 and visible 400, the range is 0..600.
        scroll = (float) Math.max(0, Math.min(scroll - scrollY * 38.61F,
                Math.max(0, contentHeight - visibleHeight)));
        return true;
    }

    @Override
    protected void draw(GuiGraphics graphics, double mouseX, double mouseY, float partialTick) {
        // Storage slots follow the canvas, whose width springs with the layout and the view.
        referenceInventoryPositions();
        // Per-frame geometry is emptied so input only sees what this frame registers.
        fieldBoxes.clear();
        sliderBoxes.clear();
        mapBoxes.clear();
        primaryHit = -1; scrollViewportHeight = -1F; scrollBar = null;
        Glass.unclip();
        GoUi.blockers = null;
        // A confirm sheet first draws its backdrop view, pushed back in depth and mapped from the
        // backdrop's layout into this one's; the backdrop's hit areas are discarded afterwards.
        if (sheet()) {
            if ("confirm".equals(view.mode()) && backdrop != null) {
                // The depth pushes the backdrop behind the sheet in z.
                int depth = contentDepth();
                TabsView current = view;
                float current_scroll = scroll;
                float currentScale = layoutScale();
                float currentX = originX();
                float currentY = originY();
                // Swapped before reading layoutScale and the origin so those reflect the
                // backdrop's layout.
                view = backdrop;
                scroll = 0F;
                drawingBackdrop = true;
                float backdropScale = layoutScale();
                float backdropX = originX();
                float backdropY = originY();
                graphics.flush();
                // Undoes this layout's scale, shifts by the origin difference and applies the
                // backdrop's scale, so the backdrop lands where its own layout would place it.
                graphics.pose().pushPose();
                graphics.pose().translate(0, 0, -depth);
                graphics.pose().scale(1F / currentScale, 1F / currentScale, 1);
                graphics.pose().translate(backdropX - currentX, backdropY - currentY, 0);
                graphics.pose().scale(backdropScale, backdropScale, 1);
                try {
                    // The far-off pointer keeps every hover effect in the backdrop off.
                    draw(graphics, -10_000, -10_000, partialTick);
                } finally {
                    graphics.flush();
                    graphics.pose().popPose();
                    drawingBackdrop = false;
                    view = current;
                    scroll = current_scroll;
                }
                // Hit areas registered by the backdrop would otherwise take clicks meant for the
                // sheet.
                hits.clear();
                fieldBoxes.clear();
                sliderBoxes.clear();
                mapBoxes.clear();
                primaryHit = -1;
                scrollBar = null;
            }
            refTip = null;
            blocks.sheet(graphics, mouseX, mouseY);
            noticeStrip(graphics, mouseX, mouseY);
            drawRefTip(graphics);
            linkSheet(graphics, mouseX, mouseY);
            // A confirm sheet keeps the previous snapshot.
            if (!drawingBackdrop && !"confirm".equals(view.mode())) {
                // Copies are stored so later comparisons are not affected by changes to the live
                // slots.
                lastFrameStacks = ((ChestMenu) menu).slots.stream().map(slot -> slot.getItem().copy()).toList();
            }
            return;
        }
        refTip = null;
        referenceDraw(graphics, mouseX, mouseY);
        noticeStrip(graphics, mouseX, mouseY);
        drawRefTip(graphics);
        linkSheet(graphics, mouseX, mouseY);
        MenuSheet probe = openSheet();
        if (probe != null) probe.draw(this, graphics, mouseX, mouseY);
        if (!drawingBackdrop) lastFrameStacks = ((ChestMenu) menu).slots.stream().map(slot -> slot.getItem().copy()).toList();
    }

    TabsView.Block actionBar() {
        // Returns the first non-null block typed actionbar, or null when the view has none.
        for (TabsView.Block block : view.blocks()) if (block != null && "actionbar".equals(block.type)) return block;
        return null;
    }

    /** Tooltip pill above the anchor point, kept inside the left edge. */
    void drawRefTip(GuiGraphics graphics) {
        if (refTip == null || drawingBackdrop) return;
        float scale = refTipK, size = 14F, height = 30F;
        float width = ui.width(refTip, size, false) + 24F;
        graphics.pose().pushPose();
        // z 450 draws the tip above the rest of the frame.
        graphics.pose().translate(refTipX, refTipY, 450F);
        graphics.pose().scale(scale, scale, 1F);
        // Normally the pill's right edge sits 10 units left of the anchor; with refTipX 20, scale
        // 0.5 and width 100, max(-32, -110) = -32 keeps the left edge at screen x 4.
        float x = Math.max((4F - refTipX) / scale, -width - 10F);
        float y = -height - 8F;
        GoUi.roundRaw(graphics, x, y, width, height, height / 2F, 0xF02E2621);
        GoUi.ringRaw(graphics, x, y, width, height, height / 2F, 1F, 0x2EFFFFFF);
        ui.center(graphics, refTip, x + width / 2F, y + (height - size) / 2F, size, 0xFFF8F5EF, false);
        graphics.pose().popPose();
    }

    /** Entrance pop for a box: scales it up from 0.94 around its centre and fades it in during
     *  the first 0.6s after {@code startNanos}; the returned lift undoes it on close. */
    Lift pop(GuiGraphics graphics, long startNanos, float x, float y, float w, float h) {
        float age = (System.nanoTime() - startNanos) / 1E9F;
        // No animation for the backdrop, a zero start, an age of 0.6s or more, or with motion
        // turned off; the lift returned then changes nothing.
        if (drawingBackdrop || startNanos == 0L || age >= 0.6F || !Springs.motion()) {
            return new Lift(graphics, false, false, false, TabbedScreen.fade, 0F);
        }
        float step = Springs.step(Math.max(0F, age), Springs.ENTER);
        float remaining = 1F - clamp(age / 0.12F);
        // Cubic ease-out over the first 0.12s: at age 0.06 the remaining part is 0.5, so alpha is
        // 0.875.
        float alpha = 1F - remaining * remaining * remaining;
        // Grows from 0.94 to 1 as the spring step goes from 0 to 1.
        float scale = 0.94F + 0.06F * step;
        float before = TabbedScreen.fade;
        // Flushing first keeps geometry already batched at the previous opacity.
        graphics.flush();
        TabbedScreen.fade = before * alpha;
        unshade();
        float centerX = x + w / 2F, centerY = y + h / 2F;
        // Translate, scale and translate back, so the box grows around its own centre.
        graphics.pose().pushPose();
        graphics.pose().translate(centerX, centerY, 0F);
        graphics.pose().scale(scale, scale, 1F);
        graphics.pose().translate(-centerX, -centerY, 0F);
        return new Lift(graphics, true, true, false, before, 0F);
    }

    /**
     * True when the vertical span overlaps the scroll area at all.
     */
    boolean visible(float y, float height) {
        return y + height > areaTop && y < areaBottom;
    }

    /** Registers a hit clipped to the scroll area; skipped for slot -1 or when out of view. */
    void hitClipped(int slot, float x, float y, float width, float height, boolean enabled) {
        // With areaTop 100, y 90 and height 30, the hit becomes top 100 with height 20.
        if (slot == -1 || !visible(y, height)) return;
        float top = Math.max(y, areaTop);
        hit(slot, x, top, width, Math.min(y + height, areaBottom) - top, enabled);
    }

    /**
     * Half-open bounds, and the pointer must also lie inside the scroll area.
     */
    boolean over(double mouseX, double mouseY, float x, float y, float w, float h) {
        return mouseX >= x && mouseX < x + w
                && mouseY >= y && mouseY < y + h && mouseY >= areaTop && mouseY < areaBottom;
    }

    /**
     * Slot 0 and out-of-range slots always give an empty stack.
     */
    ItemStack stack(int slot) {
        if (drawingBackdrop) {
            return slot > 0 && slot < backdropStacks.size() ? backdropStacks.get(slot) : ItemStack.EMPTY;
        }
        return slot > 0 && slot < ((ChestMenu) menu).slots.size() ? ((ChestMenu) menu).getSlot(slot).getItem() : ItemStack.EMPTY;
    }

    /** Canvas height at rest: the expanded layout grows taller on screens narrower than 16:9;
     *  sheets use their own canvas. */
    float restCanvasH() {
        // On a 4:3 window in the expanded layout the ratio is 1.333, so the canvas is 960 / 1.333
        // = 720 tall.
        if (sheet()) return canvasH();
        float ratio = (float) width / Math.max(1, height);
        return expandedLayout && ratio < 16F / 9F ? 960F / ratio : 540F;
    }

    /** Layout scale at rest: fits the canvas into the window; the compact layout is drawn at 0.78. */
    float restLayoutScale() {
        if (sheet()) return layoutScale();
        // On 1024x768 the compact layout gives min(1.0667, 1.4222) * 0.78 = 0.832, and the
        // expanded layout gives min(1.0667, 1.0667) = 1.0667; 0.05 is the floor.
        float ratio = (float) width / Math.max(1, height);
        float restContentWidth = expandedLayout && ratio >= 16F / 9F ? 540F * ratio : 960F;
        return Math.max(.05F, Math.min(width / restContentWidth, height / restCanvasH())
                * (expandedLayout ? 1F : 0.78F));
    }

    /*
     * Paints the reference components of a tabbed screen: a candle chart replayed from a CandleLayout
     * op stream, a species model with a picture fallback, a side rail of tab pills whose sprung widths
     * merge into one glass column, and text badges. Card motion runs through lift, which combines a
     * staggered entrance wave with hover and press springs, pushes a pose and lowers the shared static
     * fade, and returns a Lift whose close undoes exactly those changes. Every Lift must be closed,
     * normally with try-with-resources, or the pose stack, fade and entering count stay unbalanced.
     * railMeasure must run before railEdge, railHover's reach test and railPanel each frame, because
     * it rebuilds the per-tab arrays and the column width that they read.
     */

    // ─── Reference component painters ────────────────────────────────────────

    /** Draws a candle chart block. The layout comes from CandleLayout as one op
     *  stream; it is laid out in screen units on the axis-aligned pose at rest,
     *  and in scaled panel units while the panel moves. */
    void referenceCandles(GuiGraphics g, TabsView.Block b, float x, float y, float w, float h,
                          double mx, double my) {
        // The card is painted first so every chart op lands on top of it.
        refCard(g, x, y, w, h, false);

        Minecraft mc = Minecraft.getInstance();
        Window wi = mc.getWindow();
        Matrix4f m = g.pose().last().pose();
        float gui = (float) wi.getGuiScale();
        // fx and fy are the lengths of the pose's x and y basis vectors, so they give the real
        // scale even under rotation; for example, a 2× scale turned by 90° has m00 = 0 and m01 =
        // 2, which gives fx = 2.
        float fx = (float) Math.hypot(m.m00(), m.m01());
        float fy = (float) Math.hypot(m.m10(), m.m11());
        // The negated comparisons also reject NaN, so a degenerate scale or size leaves only the
        // card drawn.
        if (!(gui > 0) || !(fx > 0) || !(fy > 0) || !(w > 0) || !(h > 0)) return;

        // Snap to the pose's own translation only when it is axis-aligned and the
        // panel is at rest; otherwise use the measured scale.
        boolean snap = m.m01() == 0 && m.m10() == 0 && m.m00() > 0 && m.m11() > 0;
        // For example, with layoutScale 1.2 and a rest scale of 1.0, cumul is 1.2; that is not at
        // rest, so the frame uses the measured scale and passes 1.2 along.
        float cumul = candleMotion > 0 ? candleMotion : layoutScale() / restLayoutScale();
        boolean atRest = Math.abs(cumul - 1) <= 1e-5f;
        CandleLayout.Frame F = snap && atRest
            ? CandleLayout.Frame.of(m.m00(), m.m11(), m.m30(), m.m31(), gui, x, y, w, h, true, 1)
            : CandleLayout.Frame.of(fx, fy, 0, 0, gui, x, y, w, h, false, atRest ? 1 : cumul);

        CandleLayout.In in = new CandleLayout.In();
        in.x = F.x(); in.y = F.y(); in.w = F.w(); in.h = F.h(); in.unit = F.unit();
        // Hover uses the raw pointer mapped through the pose when it lies within
        // about two pixels of the given coordinates.
        if (snap) {
            // The raw pointer is converted from window units to framebuffer pixels, then to GUI
            // units by the gui scale, and then mapped back through the pose's translation and
            // scale; Math.max(1, …) keeps a zero-size window from dividing by zero.
            double mx2 = (mc.mouseHandler.xpos() * wi.getWidth()
                / Math.max(1, wi.getScreenWidth()) / gui - m.m30()) / m.m00();
            double my2 = (mc.mouseHandler.ypos() * wi.getHeight()
                / Math.max(1, wi.getScreenHeight()) / gui - m.m31()) / m.m11();
            // The remapped pointer is kept only when it lies within 2.01 pixels of the passed
            // coordinates, measured in pose units; with m00 = 2 that is about 1.005 units.
            // Otherwise the given mx and my stay.
            if (Math.abs(mx2 - mx) <= 2.01 / m.m00() && Math.abs(my2 - my) <= 2.01 / m.m11()) {
                mx = mx2; my = my2;
            }
        }
        // Hover is always enabled, and the pointer is moved into layout units by subtracting F's
        // offsets and dividing by its scales.
        in.hover = true;
        in.mouseX = (mx - F.ax()) / F.bx();
        in.mouseY = (my - F.ay()) / F.by();

        List<Long> ss = safe(b.series);
        // Only whole groups of five values are copied, and null entries become 0; for example,
        // twelve values give ten copied entries, and the last two are dropped.
        long[] s = new long[ss.size() / 5 * 5];
        for (int i = 0; i < s.length; i++) { Long v = ss.get(i); s[i] = v == null ? 0 : v; }
        in.series = s;
        in.interval = nz(b.sub);
        in.session = nz(b.unit);
        // Column counts below 8 are passed as 0.
        in.cols = b.cols >= 8 ? b.cols : 0;
        in.line = "line".equals(b.style);
        in.percent = "percent".equals(b.state);
        in.prev = b.min;
        in.last = b.last;
        in.title = nz(b.label);
        in.empty = nz(b.value);
        in.zone = ZoneId.systemDefault();
        // The text size is scaled up to screen units for measuring, and the width is divided back,
        // so the layout receives widths in its own units.
        in.measure = (text, sz, bold) -> ui.width(text, sz * F.bx(), bold) / F.bx();

        // Each op's positions go through F.left and F.top, and its sizes are multiplied by bx or
        // by; text size and corner radius use bx only. Text align 1 centres, 2 right-aligns and
        // anything else draws left-aligned.
        for (CandleLayout.Op op : CandleLayout.of(in).ops) {
            if (op instanceof CandleLayout.Rect r) {
                GoUi.rectRaw(g, F.left(r.x()), F.top(r.y()), r.w() * F.bx(), r.h() * F.by(), r.color());
            } else if (op instanceof CandleLayout.Round r) {
                GoUi.roundRaw(g, F.left(r.x()), F.top(r.y()), r.w() * F.bx(), r.h() * F.by(),
                    r.r() * F.bx(), r.color());
            } else if (op instanceof CandleLayout.Seg sg) {
                lineV2(g, F.left(sg.x1()), F.top(sg.y1()), F.left(sg.x2()), F.top(sg.y2()),
                    sg.thick() * F.bx(), sg.color());
            } else if (op instanceof CandleLayout.Fill fl) {
                area(g, F.left(fl.x1()), F.top(fl.y1()), F.left(fl.x2()), F.top(fl.y2()),
                    F.top(fl.bottom()), fl.color());
            } else if (op instanceof CandleLayout.Text t) {
                float tx = F.left(t.x()), ty = F.top(t.y()), tsz = t.size() * F.bx();
                if (t.align() == 1) ui.center(g, t.text(), tx, ty, tsz, t.color(), t.bold());
                else if (t.align() == 2) ui.right(g, t.text(), tx, ty, tsz, t.color(), t.bold());
                else ui.text(g, t.text(), tx, ty, tsz, t.color(), t.bold());
            }
        }
    }

    /** Draws the species model; falls back to its picture when no model is drawn. */
    void pokemon(GuiGraphics g, String species, float x, float y, float w, float h, String state) {
        // The model is anchored at the bottom centre of the box; the last argument is 1 for
        // "unknown", 0.55 for "seen" and 0 for any other state.
        if (PokemonModels.draw(g, species, x + w / 2f, y + h, w, h,
            "unknown".equals(state) ? 1f : "seen".equals(state) ? 0.55f : 0f)) return;
        // The fallback picture is the largest square that fits, centred horizontally and sitting
        // on the bottom edge; for example, a 100×60 box gives a side of 60 drawn 20 units in.
        float side = Math.min(w, h);
        refPic(g, new TabsView.Pic(-1, species, 1, state, ""), x + (w - side) / 2f, y + h - side, side);
    }

    // ─── Reference motion ────────────────────────────────────────────────────

    /** Page start time in nanoseconds; the entrance wave is timed from it. */
    long pageAt;
    // Entrance is a wave: each card is delayed by 0.16 s × (0.72·y + 0.28·x),
    // both normalised over the card zone. It fades in over 0.12 s and settles on
    // the ENTER spring until 0.71 s.
    static final float ENTER_WAVE = 0.16f, ENTER_END = 0.71000004f;
    /** Entrance lifts currently open; a new entrance starts only when none is. */
    int entering;

    /** Sets the shader colour with the global fade applied to its alpha. */
    static void shade(float r, float g, float b, float a) {
        // Alpha is multiplied by the current fade, so tints set here respect any lift that is
        // open.
        RenderSystem.setShaderColor(r, g, b, a * fade);
    }

    static void unshade() {
        // This resets the tint to white but keeps the fade as alpha, so later plain draws stay
        // faded as well.
        RenderSystem.setShaderColor(1, 1, 1, fade);
    }

    /** Hover/press lift plus the staggered entrance. key = -1 skips hover and
     *  press handling; the same spring retargets in flight. */
    Lift lift(GuiGraphics g, int key, float x, float y, float w, float h,
                        double mx, double my, boolean wave) {
        return lift(g, key, x, y, w, h, mx, my, wave, true);
    }

    Lift lift(GuiGraphics g, int key, float x, float y, float w, float h,
                        double mx, double my, boolean wave, boolean interactive) {
        return lift(g, key, x, y, w, h, mx, my, wave, interactive, pageAt);
    }

    Lift lift(GuiGraphics g, int key, float x, float y, float w, float h,
                        double mx, double my, boolean wave, boolean interactive, long page) {
        // These neutral values mean no scale, no offset, full opacity and no glow.
        float s = 1, dy = 0, alpha = 1, glow = 0;
        // Never on a backdrop pass or while another entrance is in flight.
        boolean enter = wave && !drawingBackdrop && entering == 0 && Springs.motion();
        if (enter) {
            entering++;
            // For example, a card at y = 590 and x = 112 gets tmNorm = 0.72 × 0.5 + 0.28 × 0 =
            // 0.36, which delays it by 0.16 × 0.36 ≈ 0.058 s.
            float tmNorm = .72f * clamp((y - 140) / 900f) + .28f * clamp((x - 112) / Math.max(1, canvasW() * 2 - 136));
            float time = (System.nanoTime() - page) / 1e9f - ENTER_WAVE * tmNorm;
            // The delay cancels on both sides, so the animation stops for every card once 0.71 s
            // have passed since page start; before its delay a card has negative time, a ramp of 0
            // and an alpha of 0.
            if (time < ENTER_END - ENTER_WAVE * tmNorm) {
                float settle = Springs.step(Math.max(0, time), Springs.ENTER);
                float ramp = clamp(time / .12f);
                // The cubic ease-out reaches an alpha of 0.875 halfway through the 0.12 s ramp.
                alpha = 1 - (1 - ramp) * (1 - ramp) * (1 - ramp); // ends OPAQUE
                // With settle at 0 the card is at 0.955 scale and 28 units lower; with settle at 1
                // it is at rest.
                s = 0.955f + 0.045f * settle;
                dy = 28 * (1 - settle);                  // arrives from below
            }
        }
        if (key != -1) {
            // The hit box is half-open, so a pointer on the right or bottom edge misses.
            boolean hit = mx >= x && mx < x + w && my >= y && my < y + h;
            boolean press = hit && springs.pressed() == key;
            // For example, a 200-wide card lifts by 0.035 and sinks by 0.08, while a 700-wide pane
            // lifts by only 0.02 and sinks by about 0.034.
            float pick = Math.max(1, Math.max(w, h)); // a wide pane lifts little, a small control more
            float lift = Math.min(.035f, 14 / pick), sink = Math.min(.08f, 24 / pick);
            String id = "lift:" + key;
            // A press sinks even when interactive is false; only the hover growth needs
            // interactive.
            float goal = press ? 1 - sink : hit && interactive ? 1 + lift : 1;
            // Release spring while recovering from a press, hover spring otherwise.
            if (Springs.motion()) s *= springs.to(id, goal, press ? Springs.PRESS
                : springs.peek(id, 1) < 1 ? Springs.RELEASE : Springs.HOVER);
            // The glow springs even when motion is off and even for non-interactive cards.
            glow = springs.to("glow:" + key, hit ? 1 : 0, Springs.GLOW);
        }
        // When nothing changes, no pose is pushed and the fade is untouched, but the Lift still
        // carries enter so entering is balanced on close.
        if (s == 1 && dy == 0 && alpha >= 1) return new Lift(g, false, false, enter, fade, glow);

        float before = fade;
        boolean faded = alpha < 1;
        if (faded) { // flush what was drawn so far before changing the tint
            g.flush();
            // Fades compound: an outer fade of 0.5 and an alpha of 0.5 give 0.25.
            fade = before * alpha;
            unshade();
        }

        float cx = x + w / 2, cy = y + h / 2;
        var ps = g.pose();
        ps.pushPose();
        // Together these three steps map a point p to c + (0, dy) + s·(p − c), which scales about
        // the card centre and then shifts it down by dy.
        ps.translate(cx, cy + dy, 0);
        ps.scale(s, s, 1);
        ps.translate(-cx, -cy, 0);
        return new Lift(g, true, faded, enter, before, glow);
    }

    @Override // card hover: lift about the card's own centre, without the entrance wave
    Touch touch(GuiGraphics g, int key, float x, float y, float w, float h, double mx, double my) {
        // Because wave is false, hover on a card never opens an entrance.
        Lift l = lift(g, key, x, y, w, h, mx, my, false);
        return new Touch(l, l.glow);
    }

    /** Scales the alpha channel of {@code c} by {@code k}. */
    static int faded(int c, float k) {
        // Only the alpha byte is scaled and rounded, and RGB stays as it is; for example, an alpha
        // of 0x80 with k = 0.5 becomes 64.
        return ((int) Math.round((c >>> 24) * clamp(k)) << 24) | (c & 0x00ffffff);
    }

    /** Per-channel blend from {@code a} to {@code b}, with {@code t} clamped. */
    static int blend(int a, int b, float t) {
        t = clamp(t);
        int r = 0;
        // All four bytes, alpha included, are interpolated and rounded; a channel going from 0 to
        // 255 at t = 0.5 gives 128.
        for (int sh = 0; sh < 32; sh += 8) {
            int ca = a >>> sh & 255;
            r |= Math.round(ca + ((b >>> sh & 255) - ca) * t) << sh;
        }
        return r;
    }

    static void bubble(GuiGraphics g, float x, float y, float w, float h, int tint, float on, float glint) {
        // The default radius is half the shorter side, which gives a full pill.
        bubble(g, x, y, w, h, Math.min(w, h) / 2f, tint, on, glint);
    }

    /** Rounded fill with its alpha scaled by {@code on}, plus a glass rim when
     *  {@code glint} is positive. */
    static void bubble(GuiGraphics g, float x, float y, float w, float h, float radius, int tint, float on, float glint) {
        // Nothing is drawn when the scaled alpha rounds to 0 or the size is not positive; the
        // rim's two strengths also scale with on × glint.
        int a = Math.round((tint >>> 24) * clamp(on));
        if (a <= 0 || w <= 0 || h <= 0) return;
        float r = Math.min(radius, Math.min(w, h) / 2f);
        GoUi.roundRaw(g, x, y, w, h, r, a << 24 | (tint & 0xffffff));
        if (glint > 0) Glass.rim(g, x, y, w, h, r, 1.2f,
            0.34f * on * glint, 0.08f * on * glint);
    }

    // ─── Side rail ───────────────────────────────────────────────────────────
    //   • each pill's WIDTH springs from 44 to its label width + 76 on hover;
    //   • the panel's EDGE is a Gaussian ρ(y) built from the sprung cell widths,
    //     so several pills draw into one fluid column.

    /**
     * Indexed by tab position; the rail loops read an entry for every tab, so these must be at
     * least `view.tabs().size()` long by then.
     */
    float[] railW = new float[0];
    /**
     * This is the opening fraction of each cell, from 0 to 1.
     */
    float[] railOpen = new float[0];
    /**
     * This is the velocity-driven thinning of each cell, between −0.1 and 0.2.
     */
    float[] railThin = new float[0];
    /**
     * This is the sprung column width, never below 56 after a measure.
     */
    float railColumn = 64;
    float railReach = 88; // rightmost x the rail reaches, for hit-testing
    static final float RAIL_SIGMA = 64;   // the ρ(y) Gaussian's falloff
    static final float RAIL_RADIUS = 22;
    static final int RAIL_ROWS = 9;       // minimum row count for the pitch
    /**
     * Cleared before content is drawn and passed to `ThemeDeco.layer` afterwards.
     */
    float[] decoAllow;

    // Pitch stays fixed for up to RAIL_ROWS tabs.
    float railSlot(float h) {
        // For example, h = 500 with 5 tabs gives 384 / 9 ≈ 42.7 per row, and more than nine tabs
        // tighten the pitch.
        return (h - 104 - 12) / Math.max(RAIL_ROWS, view.tabs().size());
    }

    float railMid(int i, float h) {
        return 30 + railSlot(h) * (i + .5f);
    }

    float railOpenH(float h) {
        // The open height is the row pitch minus 8, clamped to the range 44–120.
        return Math.max(44, Math.min(120, railSlot(h) - 8));
    }

    float railCellH(int i, float h) {
        // A negative thin enlarges the cell by up to 10%, while a positive one shrinks it by up to
        // 20%.
        return (44 + (railOpenH(h) - 44) * railOpen[i]) * (1 - railThin[i]);
    }

    int railHover(float h, double mx, double my) {
        // A pointer outside x 24 up to max(88, railReach) or y 24 up to h − 80 yields no row.
        if (drawingBackdrop || mx < 24 || mx >= Math.max(24 + 64, railReach) || my < 24 || my >= h - 80) return -1;
        // Nearest row; accepted within 42 units, or anywhere while the column is open.
        float best = Float.MAX_VALUE; int row = -1;
        for (int i = 0; i < view.tabs().size(); i++) {
            float dist = Math.abs((float) my - railMid(i, h));
            if (dist < best) { best = dist; row = i; }
        }
        // A peek above 70 means the column is already opening, which keeps the nearest row hovered
        // while the pointer crosses gaps.
        return best <= 42 || springs.peek("rail:column", 64) > 70 ? row : -1;
    }

    /** Springs each cell and the column toward their targets and returns the
     *  extra width the rail takes beyond its rest size. */
    float railMeasure(float h, double mx, double my) {
        int count = view.tabs().size(), hover = railHover(h, mx, my);
        // These arrays are rebuilt every call at the current tab count, and railEdge and railCellH
        // index them.
        railW = new float[count]; railOpen = new float[count]; railThin = new float[count];
        float liftGoal = 64;                   // the column's width target
        for (int i = 0; i < count; i++) {
            TabsView.Tab t = view.tabs().get(i);
            String col = "rail:" + t.id();
            float natural = ui.width(t.name(), 18, false) + 76; // full label + padding
            float goal = i == hover ? natural : 44;
            // Each spring is keyed by tab id, so its motion follows the tab rather than its index.
            float wd = springs.to(col, goal, i == hover ? Springs.BUBBLE : Springs.BUBBLE_BACK);
            railW[i] = wd;
            // For example, with natural = 150 and a sprung width of 97, the opening is 53 / 106 =
            // 0.5.
            railOpen[i] = clamp((wd - 44) / Math.max(1, natural - 44));
            // thins the cell slightly with the spring's velocity
            railThin[i] = Math.max(-.1f, Math.min(.2f, springs.velocity(col) * .00022f));
            if (i == hover) liftGoal = natural + 20;
        }
        railColumn = Math.max(56, springs.to("rail:column", liftGoal, Springs.COLUMN));
        float reach = 88;
        // The edge is sampled every 6 units, and reach keeps the 24-unit left margin that railEdge
        // adds.
        for (float y = 24; y <= h - 80; y += 6) reach = Math.max(reach, railEdge(y, h));
        railReach = reach;
        // For example, a column of 64 with a reach of 160 gives 60 extra units.
        return Math.max(0, Math.max(railColumn - 64, railReach - 88 - 12));
    }

    /** ρ(y) = max over cells of L + (W_j − L)·exp(−((y−mid_j)/σ)²). */
    float railEdge(float y, float h) {
        float rho = railColumn;
        for (int j = 0; j < railW.length; j++) {
            // The 20-unit padding makes a cell bulge only when it is wider than the column minus
            // 20.
            float bump = railW[j] + 20; // cells not wider than the column add nothing
            if (bump <= railColumn) continue;
            // u is zero within half the cell height of its middle, so the edge is flat across the
            // cell; one sigma (64 units) beyond that, exp(−1) keeps about 37% of the excess.
            float u = Math.max(0, Math.abs(y - railMid(j, h)) - railCellH(j, h) / 2) / RAIL_SIGMA;
            rho = Math.max(rho, railColumn + (bump - railColumn) * (float) Math.exp(-u * u));
        }
        return 24 + rho;
    }

    // Left edge of the rail at height y: rounded corner arcs of radius r at both ends.
    static float railLeft(float y, float x, float bottom, float r) {
        // Here x is the rail top. For example, with r = 32, y at the top gives dx = 32 and a left
        // edge of 56, while y = top + r gives 24.
        float dx = y < x + r ? x + r - y : y > bottom - r ? y - (bottom - r) : 0;
        return 24 + r - (float) Math.sqrt(Math.max(0, r * r - dx * dx));
    }

    void railPanel(GuiGraphics g, float h) {
        try (Theme.Direct dir = Theme.direct()) { railPanelShape(g, h); }
    }

    /** One cell on screen, with corner radius at most 22. */
    static void railCell(GuiGraphics g, float cx, float y, float w, float h, float glow, boolean active) {
        // The cell colour's alpha is scaled by glow, so a cell with glow 0 is invisible.
        GoUi.roundRaw(g, cx, y, w, h, Math.min(22, Math.min(w, h) / 2), faded(active ? Theme.pick : Theme.fill, glow));
    }

    private void railPanelShape(GuiGraphics g, float h) {
        // n is the top, r the corner radius (at most 32), X the end of the top arc and C the start
        // of the bottom arc; the bottom is h − 80.
        float n = 24, r = Math.min(32, railColumn / 2), X = n + r, C = h - 80 - r;
        Theme.Tune tune = Theme.tune();
        int a = tune != null ? tune.rail()[0] : Theme.argb(Theme.glass, 0.80f), b = tune != null ? tune.rail()[1] : Theme.argb(Theme.glass2, 0.80f), sep = 0x12FFFFFF;
        float light = tune != null ? 90 : 140;

        // Sample rows: dense along the corner arcs, sparse in between.
        ArrayList<Float> seam = new ArrayList<>();
        // Rows are 1.5 apart along the arcs and 4 apart on the straight run, and the exact bottom
        // row is appended at the end.
        for (float y = n; y < X; y += 1.5f) seam.add(y);
        for (float y = X; y < C; y += 4f) seam.add(y);
        for (float y = C; y < h - 80; y += 1.5f) seam.add(y);
        seam.add(h - 80f);

        VertexConsumer v = g.bufferSource().getBuffer(RenderType.gui());
        Matrix4f pose = g.pose().last().pose();
        float[] edge = new float[seam.size()], closed = new float[seam.size()];
        for (int i = 0; i < seam.size(); i++) {
            edge[i] = railLeft(seam.get(i), n, h - 80, r);
            // The corner inset is subtracted so the right side follows the left corner curve, and
            // it never crosses the left edge.
            float rho = Math.max(edge[i], railEdge(seam.get(i), h) - (edge[i] - 24));
            closed[i] = rho; // already absolute screen x
        }
        float span = h - 80 - n;

        // rmax, the widest span from n, serves as the gradient's diagonal.
        float rmax = 0; for (float rr : closed) rmax = Math.max(rmax, rr - n);
        // One quad is emitted per pair of adjacent rows, in the order left-top, left-bottom,
        // right-bottom, right-top, each vertex with its own glass colour.
        for (int i = 0; i + 1 < seam.size(); i++) {
            float yi = seam.get(i), yn = seam.get(i + 1), xi = edge[i], xn = edge[i + 1], cl_i = closed[i], cl_n = closed[i + 1];
            v.addVertex(pose, xi, yi, 0).setColor(glassAt(a, b, light, n, n, rmax, span, xi, yi));
            v.addVertex(pose, xn, yn, 0).setColor(glassAt(a, b, light, n, n, rmax, span, xn, yn));
            v.addVertex(pose, cl_n, yn, 0).setColor(glassAt(a, b, light, n, n, rmax, span, cl_n, yn));
            v.addVertex(pose, cl_i, yi, 0).setColor(glassAt(a, b, light, n, n, rmax, span, cl_i, yi));
        }
        float s = 1;
        // One-unit hairlines trace the top, the bottom and both sides, inset by half their width.
        segment(g, edge[0], n + s / 2, closed[0], n + s / 2, s, sep);
        segment(g, edge[seam.size() - 1], h - 80 - s / 2, closed[seam.size() - 1], h - 80 - s / 2, s, sep);
        for (int i = 0; i + 1 < seam.size(); i++) {
            segment(g, edge[i] + s / 2, seam.get(i), edge[i + 1] + s / 2, seam.get(i + 1), s, sep);
            segment(g, closed[i] - s / 2, seam.get(i), closed[i + 1] - s / 2, seam.get(i + 1), s, sep);
        }
    }

    /** Glass colour between {@code a} and {@code b} at the vertex (vx, vy). */
    private static int glassAt(int a, int b, float light, float x, float y, float diag,
                               float span, float vx, float vy) {
        return Glass.mix(a, b, GoUi.along(x, y, diag, span, light, vx, vy));
    }

    void refBadge(GuiGraphics g, String raw, float x, float y, boolean severe) {
        // A null or empty label draws nothing.
        if (nz(raw).isEmpty()) return;
        try (Theme.Direct dir = Theme.direct()) {
            // A single bullet draws as a 6-unit dot instead of a pill.
            if ("•".equals(raw)) { GoUi.roundRaw(g, x - 8, y + 3, 6, 6, 3, Theme.badge); return; }
            // The pill is at least 22 wide, has a radius of half its 19.5 height and extends
            // leftwards from x.
            float w = Math.max(22, ui.width(raw, 12.5f, true) + 10);
            GoUi.roundRaw(g, x - w, y, w, 19.5f, 9.75f, Theme.badge);
            ui.center(g, raw, x - w / 2, y + 3.5f, 12.5f, -1, true);
        }
    }

    /*
     * Draws the reference-style widgets of a tabbed screen: centred text, cards, capsule buttons,
     * pills, chips, pictures and cover-cropped photos. It also walks the view's block tree to gather
     * blocks, places, rows and pills. Drawing helpers register their hit areas through hit() with the
     * same rectangle they drew, so clicks and tooltips line up with what is on screen. Pressed widgets
     * draw inside a Lift returned by lift(), and closing the Lift undoes its pose push, fade change,
     * shading and entering count. The static fade field is shared ink state, read back through
     * inkFade().
     */

    /** centred text split over at most two lines, the first line drawn above Y */
    void refCenterLines(GuiGraphics g, String text, float X, float Y, float W, float H, float size, int color, boolean bold) {
        text = nz(text).strip();
        if (text.isEmpty()) return;
        var lines = ui.wrap(text, Math.max(0F, W), size, bold);
        // A lone line is drawn at Y - size/2, midway between the Y - size and Y used by the
        // two-line case, so one-line and two-line labels share a centre.
        if (lines.size() < 2) {
            ui.center(g, ui.fit(text, Math.max(0F, W), size, bold), X + W / 2f, Y - size / 2f, size, color, bold);
            return;
        }
        String head = lines.getFirst();
        // When the first wrapped line is a prefix of the text, the whole remainder becomes the
        // second line and is then fitted to W, so text that wraps three times still shows after
        // the head. For example, "Great Ball Storage" split as "Great Ball" gives the tail
        // "Storage". Otherwise the wrap's own second line is used.
        String tail = text.startsWith(head) ? text.substring(head.length()).strip() : lines.get(1);
        ui.center(g, head, X + W / 2f, Y - size, size, color, bold);
        ui.center(g, ui.fit(tail, Math.max(0F, W), size, bold), X + W / 2f, Y, size, color, bold);
    }

    /** registers a hit area for the slot without a pressed state */
    void tipOnly(int slot, float X, float Y, float W, float H) {
        // Negative slots register nothing, so callers can pass -1 for widgets with no slot.
        if (slot < 0) return;
        hit(slot, X, Y, W, H, false);
    }

    /** row icon + stat tooltips */
    void rowTips(TabsView.Row r, float X, float Y, float W, float H, double mx, double my) {
        // The 40x40 icon area sits 8px in and is centred vertically; for H = 56 its top is Y + 8.
        // It is registered only for a positive item that differs from the row's own slot and is
        // listed in the view's tooltips.
        if (r.item() > 0 && r.item() != r.slot() && view.tooltips().contains(r.item())) {
            tipOnly(r.item(), X + 8, Y + (H - 40) / 2f, 40, 40);
        }
        var tip = safe(r.tip());
        if (!tip.isEmpty() && over(mx, my, X, Y, W, H)) {
            // The first tip entry's name is the heading and the remaining entries follow it, shown
            // only while the mouse is over the row.
            textTip(tip.getFirst().name(), tip.subList(1, tip.size()));
        }
    }

    /** single centred line, fitted to the width */
    void refCenter(GuiGraphics g, String text, float X, float Y, float W, float size, int color, boolean bold) {
        ui.center(g, ui.fit(nz(text), Math.max(0F, W), size, bold), X + W / 2f, Y, size, color, bold);
    }

    /** gradient over the given stops - the shared GoUi version */
    static void refGradient(GuiGraphics g, float X, float Y, float W, float H, float r, int... stops) {
        GoUi.refGradient(g, X, Y, W, H, r, stops);
    }

    /** panel at either end of the blend */
    void refCard(GuiGraphics g, float X, float Y, float W, float H, boolean party) {
        refCard(g, X, Y, W, H, party ? 1f : 0f);
    }

    /** panel blended by t */
    void refCard(GuiGraphics g, float X, float Y, float W, float H, float t) {
        GoUi.refPanel(g, X, Y, W, H, 24f, t);
    }

    /** pressable capsule without a fill blend */
    void refButton(GuiGraphics g, String label, int slot, float X, float Y, float W, float H,
                   boolean primary, boolean down, double mx, double my) {
        refButton(g, label, slot, X, Y, W, H, primary, down, 0f, mx, my);
    }

    /** t blends a filled bubble over the face and shifts the label colour */
    void refButton(GuiGraphics g, String label, int slot, float X, float Y, float W, float H,
                   boolean primary, boolean down, float t, double mx, double my) {
        // A blend past the halfway point counts as filled, the same as pressed.
        boolean filled = down || t > 0.5f;
        // The lift gets the slot only when down; otherwise it is given -1.
        try (Lift p = lift(g, down ? slot : -1, X, Y, W, H, mx, my, false)) {
            RefKit.capsule(g, X, Y, W, H, primary, filled, p.glow);
            if (t > 0f) {
                bubble(g, X, Y, W, H, 0xFF5C302A, t, 1f);
            }
            if (primary && filled) {
                RefKit.primaryLabel(g, ui, nz(label), X, Y, W, H);
            } else {
                // t = 0 gives the filled or dim base colour and t = 1 gives 0xFFFFD5A0, so the
                // label warms with the bubble.
                RefKit.buttonLabel(g, ui, nz(label), X, Y, W, H, blend(filled ? 0xFFF8F5EF : 0x68E9DCC5, 0xFFFFD5A0, t));
            }
        }
        // The hit area reuses the down flag as its pressed state.
        if (slot != -1) hit(slot, X, Y, W, H, down);
    }

    void refPill(GuiGraphics g, TabsView.Pill pill, float X, float Y, float W, float H, double mx, double my) {
        // chips spring their glow toward 1 while primary
        float r = pill.chip() ? springs.to("chip:" + pill.slot() + ":" + pill.label(), pill.primary() ? 1f : 0f, Springs.GLOW) : 0f;
        // An enabled pill whose travel is not blocked is passed to refButton as down, so it draws
        // filled and registers a pressed hit.
        boolean on = pill.enabled() && !blocked(pill.travel());
        // The danger style applies only to an enabled, non-primary, non-chip pill with a real
        // slot. Every other pill goes to refButton.
        if (pill.danger() && !pill.primary() && !pill.chip() && on && pill.slot() >= 0) {
            try (Lift p = lift(g, pill.slot(), X, Y, W, H, mx, my, false)) {
                RefKit.danger(g, ui, nz(pill.label()), "", X, Y, W, H, p.glow);
            }
            hit(pill.slot(), X, Y, W, H, true);
        } else {
            // Chips never take the primary label, even when primary, because primary reaches them
            // only through the blend value r.
            refButton(g, pill.label(), pill.slot(), X, Y, W, H, pill.primary() && !pill.chip(), on, r, mx, my);
        }
    }

    /** rounded chip: fill blended by p, 1px ring, label */
    void photoChip(GuiGraphics g, String label, float X, float Y, float W, float H, float p) {
        // A radius of H/2 gives a full capsule.
        GoUi.roundRaw(g, X, Y, W, H, H / 2f, blend(0xCC2E2621, 0xE64A4037, p));
        GoUi.ringRaw(g, X, Y, W, H, H / 2f, 1f, 0x2EFFFFFF);
        RefKit.buttonLabel(g, ui, nz(label), X, Y, W, H, 0xFFF8F5EF);
    }

    /** current ink fade factor */
    @Override float inkFade() {
        return fade;
    }

    /** draws a pic from its slot stack, sprite or texture, falling back to an item */
    void refPic(GuiGraphics g, TabsView.Pic pic, float X, float Y, float box) {
        if (pic == null) return;
        String id = nz(pic.id());
        String tint = nz(pic.tint());
        boolean sprite = id.startsWith("sprite:"), drawn = false;
        // Sources are tried in order: slot stack, sprite, tex: path, then an item fallback.
        if (pic.slot() > 0) {
            var st = stack(pic.slot());
            if (!st.isEmpty()) { itemTinted(g, st, X, Y, box, tint); drawn = true; }
        }
        if (!drawn && sprite) {
            ResourceLocation sp = spriteTex(id);
            if (sp != null) {
                // Flushing before tinting keeps earlier queued draws out of the tint. The second
                // flush draws the sprite before unshade in finally resets the shading.
                g.flush();
                tint(tint);
                try {
                    drawn = texture(g, sp.toString(), X, Y, box, box, true);
                    g.flush();
                } finally {
                    unshade();
                }
            }
        }
        if (!drawn && id.startsWith("tex:")) {
            String path = id.substring(4);
            // textures at most 64px wide are drawn with the flag set
            int[] size = photoSize(path);
            drawn = texture(g, path, X, Y, box, box, size != null && size[0] <= 64);
            // A tex: id that cannot be drawn returns here, so it never reaches the item fallback
            // and leaves the box empty.
            if (!drawn) return;
        }
        if (!drawn) {
            // A failed sprite falls back to a dimmed poke ball. Any other id is treated as an item
            // id with the pic's own tint.
            var st = clientItem(sprite ? "pixelmon:poke_ball" : id, 1);
            itemTinted(g, st, X, Y, box, sprite ? "dim" : tint);
        }
    }

    /** hover name for a pic: explicit tip wins, then the resolved stack's own name */
    String picName(TabsView.Pic pic) {
        if (pic == null) return "";
        String tip = nz(pic.tip()), id = nz(pic.id());
        // Sprite and tex ids have no item behind them, so their name stays empty unless a tip is
        // given.
        if (tip.isEmpty() && !id.startsWith("sprite:") && !id.startsWith("tex:")) {
            var st = pic.slot() > 0 ? stack(pic.slot()) : clientItem(id, 1);
            if (!st.isEmpty()) tip = st.getHoverName().getString();
        }
        return tip;
    }

    /** resolve a texture path - full ids and bare irochionline texture names,
     *  forced lowercase; unparseable ids return null */
    private static ResourceLocation photoId(String path) {
        // For example, "Shop_Banner" becomes "irochionline:textures/Shop_Banner.png" and then
        // "irochionline:textures/shop_banner.png". Full ids are lowercased too.
        String full = path.contains(":") ? path : "irochionline:textures/" + path + ".png";
        return ResourceLocation.tryParse(full.toLowerCase(Locale.ROOT));
    }

    /** image size for a texture path, or null */
    int[] photoSize(String path) {
        ResourceLocation id = nz(path).isBlank() ? null : photoId(path);
        return id == null ? null : UiImages.size(id);
    }

    /** photo cover-cropped inside a panel; blank/unknown ids fall back to a plain card */
    void refPhoto(GuiGraphics g, String id, float X, float Y, float W, float H, float R) {
        if (nz(id).isBlank()) {
            refCard(g, X, Y, W, H, false);
            return;
        }
        ResourceLocation res = photoId(id);
        int[] dim = res == null ? null : UiImages.size(res);
        if (dim == null) {
            refCard(g, X, Y, W, H, false);
            return;
        }
        // cover-crop computed against the native size, then blitted over the matching UV window
        float fw = dim[0], fh = dim[1], scale = Math.max(W / fw, H / fh);
        float u = W / (fw * scale), v = H / (fh * scale), uo = (1f - u) / 2f, vo = (1f - v) / 2f;
        GoUi.block(g, X, Y, W, H, 0);
        ResourceLocation filtered = ReferenceTextures.filtered(res);
        // An image with no separate filtered texture is drawn without any colour change.
        if (filtered.equals(res)) {
            UiImages.rounded(g, filtered, X, Y, W, H, R, uo, vo, u, v);
            return;
        }
        // filtered texture is drawn with the shader colour tinted by the theme ink
        g.flush();
        int ink = Theme.ink(0xFFF8EFE2);
        // The current colour is cloned so the values restored in finally are not affected by the
        // setShaderColor call below.
        float[] base = RenderSystem.getShaderColor().clone();
        // Each channel of the current colour is multiplied by the ink's channel over 255. Alpha
        // comes from the top byte through an unsigned shift, so a high alpha bit does not turn
        // negative.
        RenderSystem.setShaderColor(base[0] * ((ink >> 16) & 0xFF) / 255F,
            base[1] * ((ink >> 8) & 0xFF) / 255F, base[2] * (ink & 0xFF) / 255F,
            base[3] * (ink >>> 24) / 255F);
        try {
            UiImages.rounded(g, filtered, X, Y, W, H, R, uo, vo, u, v);
        } finally {
            // Restored in finally, so a failed draw does not leave later drawing tinted.
            RenderSystem.setShaderColor(base[0], base[1], base[2], base[3]);
        }
    }

    // --- block tree helpers ---

    /** The whole block tree flattened (wrapper items included), depth first. */
    List<TabsView.Block> refBlocks() {
        List<TabsView.Block> all = new ArrayList<>();
        for (var block : view.blocks()) refCollect(block, all);
        return all;
    }

    /**
     * Adds the parent before its children, which gives depth-first pre-order. Null blocks and null
     * item lists add nothing.
     */
    void refCollect(TabsView.Block block, List<TabsView.Block> out) {
        if (block == null) return;
        out.add(block);
        for (var child : safe(block.items)) refCollect(child, out);
    }

    /** First block of the given type, searched through wrappers. */
    TabsView.Block refFirst(String type) {
        return refBlocks().stream().filter(b -> type.equals(b.type)).findFirst().orElse(null);
    }

    /** All places across the tree. */
    List<TabsView.Place> refPlaces() {
        List<TabsView.Place> all = new ArrayList<>();
        for (var block : refBlocks()) all.addAll(safe(block.places));
        return all;
    }

    /** All rows across the tree. */
    List<TabsView.Row> refRows() {
        List<TabsView.Row> all = new ArrayList<>();
        for (var block : refBlocks()) all.addAll(safe(block.rows));
        return all;
    }

    /** Pills across the tree, skipping dropdown blocks. */
    List<TabsView.Pill> refPills() {
        List<TabsView.Pill> all = new ArrayList<>();
        // Only a dropdown block's own pills are skipped; its child blocks are still in the
        // flattened list, so their pills are included.
        for (var block : refBlocks()) if (!"dropdown".equals(block.type)) all.addAll(safe(block.pills));
        return all;
    }

    /** First block with this type AND style. */
    TabsView.Block refStyle(String type, String style) {
        return refBlocks().stream()
            .filter(b -> type.equals(b.type) && style.equals(b.style))
            .findFirst().orElse(null);
    }

    /** Identity of the current page: tab, segment, title when crumbs exist, and storage flag. */
    String pageKey() {
        // With tab "bag", segment "items", no crumbs and storage on, the key is "bag/items//bag".
        // The title counts only when crumbs exist.
        return view.tab() + "/" + view.segment() + "/" + (safe(view.crumbs()).isEmpty() ? "" : view.title())
            + (view.storage() ? "/bag" : "");
    }

    /*
     * Draws a tabbed menu screen in one pass. Everything is laid out at double resolution inside a
     * half-scale pose. A side rail of tabs and a bottom quick dock are drawn through `Side` transforms
     * at their own panel scale, so their hit boxes are first mapped back to canvas coordinates. At the
     * end, every hit, field, slider and map box recorded during the pass is halved into screen units.
     * The static `fade`, the `entering` counter and `GoUi.blockers` are shared with the drawing
     * helpers. `Lift` scopes restore them as each block closes.
     */

    /**
     * For these tabs without crumbs the page draws its own header, so content starts at 149 and
     * the title and meta lines are skipped.
     */
    static final Set<String> OWN_HEAD =
        Set.of("home", "dex", "dungeon", "content");

    /**
     * Order matters: backdrop and frame, header, wallet, page content, decoration, rail, then
     * dock. Each later layer sits above the earlier ones, and hits recorded from `from` onward are
     * rescaled in a single pass at the end.
     */
    void referenceDraw(GuiGraphics g, double mouseX, double mouseY) {
        // The reference layout is drawn at twice the resolution; boxes are halved back at the end.
        float refW = canvasW() * 2.0F, refH = canvasH() * 2.0F;
        // Pointer doubled into reference coordinates, matching the half-scale pose pushed below.
        double hx = mouseX * 2.0, hy = mouseY * 2.0;
        // While a dropdown is open, the dropdowns follow the pointer stored in `dropMouse` rather
        // than the live mouse.
        double px = dropOpen.isEmpty() ? hx : dropMouse[0] * 2.0;
        double py = dropOpen.isEmpty() ? hy : dropMouse[1] * 2.0;
        // Only hits appended during this call are rescaled at the end, so earlier entries stay in
        // screen units.
        int from = hits.size();
        drawFirst = from;
        dropKeys.clear();
        fade = 1.0F;
        entering = 0;
        if (!drawingBackdrop) pageAt = springs.page(pageKey(), System.nanoTime());
        areaTop = 0.0F;
        areaBottom = refH;
        // This push is popped at the very end, after the dock.
        g.pose().pushPose();
        g.pose().scale(0.5F, 0.5F, 1.0F);
        float ps = panelScale();
        float sc = baseLayoutScale();
        // Panel size in reference units, e.g. width=400, ps=1, sc=1 gives rw=800.
        float rw = 2 * width * ps / sc, rh = 2 * height * ps / sc;
        // Zero when ps=1, which makes the `side` x-anchor 0 and removes the 28 and 44 offsets;
        // with ps=0.5 grow=1 and the `side` anchor x becomes 112-224=-112.
        float grow = 1.0F / ps - 1.0F;
        Side side = new Side(112.0F - 112.0F / ps, (refH - rh / ps) / 2.0F + 28.0F * grow, ps);
        Side dock = new Side(refW / 2.0F - rw / (2.0F * ps) - 44.0F * grow,
            refH - 80.0F - (rh - 80.0F) / ps, ps);
        // Measured with the mouse in rail-local units; the result shifts the shell and header
        // right by the rail's extra width.
        float railOff = railMeasure(rh, side.x(hx), side.y(hy));
        // `railOff` is in panel units, so dividing by `ps` converts it to canvas units before
        // adding it to the shell's left edge.
        float shellOx = 112.0F + railOff / ps;
        float dockW = dockWidth(safe(view.quick()).size());
        float glassX = (rw - dockW) / 2.0F;
        float glassY = rh - 63.0F;
        boolean hasGlass = !safe(view.quick()).isEmpty();
        // Each pane array is x, y, width, height, corner radius; the hero pane is expressed in
        // `side` canvas coordinates.
        float[] openSlot = {shellOx, 24.0F, refW - 24.0F - shellOx, refH - 104.0F, 33.0F},
            heroSlot = {side.cx(24.0F), side.cy(24.0F), railColumn / ps, (rh - 104.0F) / ps,
                Math.min(32.0F, railColumn / 2.0F) / ps};
        // The dock pane is added only when there are quick entries, matching the frame drawn in
        // the dock section.
        if (hasGlass) {
            Glass.panes(g, openSlot, heroSlot,
                new float[] {dock.cx(glassX), dock.cy(glassY), dockW / ps, 45.0F / ps, 22.5F / ps});
        } else {
            Glass.panes(g, openSlot, heroSlot);
        }
        GoUi.refFrame(g, shellOx, 24.0F, refW - 24.0F - shellOx, refH - 104.0F, 33.0F,
            ThemeArt.backdrop(g, shellOx, 24.0F, refW - 24.0F - shellOx, refH - 104.0F, 33.0F));
        frameAt = GoUi.screenBox(g, shellOx, 24.0F, refW - 24.0F - shellOx, refH - 104.0F);
        ThemeDeco.sky(g, shellOx, 24.0F, refW - 24.0F - shellOx, refH - 104.0F, 33.0F);
        try (Theme.Direct direct = Theme.direct()) {
            GoUi.rectRaw(g, shellOx + 2.25F, 111.0F, refW - 28.5F - shellOx, 1.5F, Theme.line);
        }

        // Header: logo ring, title and current tab name, shifted with the rail.
        g.pose().pushPose();
        g.pose().translate(railOff, 0.0F, 0.0F);
        // Four colored sectors span the five stops, all rotated back by 0.35 radians.
        int[] ringColors = {-880266, -1321077, -8661553, -527640};
        float[] ringStops = {0.0F, 0.35F, 0.52F, 0.79F, 1.0F};
        for (int i = 0; i < 4; i++) {
            GoUi.sector(g, 161.0, 68.0, 11.0, 17.0, 6.283185307179586 * ringStops[i] - 0.35,
                6.283185307179586 * ringStops[i + 1] - 0.35, ringColors[i]);
        }
        GoUi.roundRaw(g, 155.0F, 62.0F, 12.0F, 12.0F, 6.0F, -527640);
        refText(g, "IROCHI", 192.0F, 58.0F, 108.0F, 19.0F, -461329, true);
        GoUi.rectRaw(g, 310.0F, 57.0F, 1.0F, 22.0F, 520093695);
        String tabName = view.tabs().stream()
            .filter(x -> x.id().equals(view.tab()))
            .map(TabsView.Tab::name).findFirst().orElse(view.title());
        // The title fades through a spring keyed by the current tab, so switching tabs animates
        // only this label.
        try (Lift lift = lift(g, -1, 337.0F, 55.0F, 250.0F, 24.0F, hx, hy, true, true,
                drawingBackdrop ? 0L : springs.tab(view.tab(), System.nanoTime()))) {
            refText(g, tabName, 337.0F, 55.0F, 250.0F, 24.0F, -461329, false);
        }
        g.pose().popPose();

        // Close / layout buttons and the wallet.
        float walletR = refW - 159.0F;
        refButton(g, "\u00d7", -100, refW - 92.0F, 50.0F, 36.0F, 36.0F, false, true, hx, hy);
        refButton(g, expandedLayout ? "\u2199" : "\u2197", -101, refW - 136.0F, 50.0F, 36.0F, 36.0F,
            false, true, hx, hy);
        String money = nz(view.money());
        String cash = nz(view.cash());
        float cashW = ui.width(cash, 26.0F, true) + 76.0F;
        float moneyW = ui.width(money, 26.0F, true) + 71.0F;
        float cashX = walletR - cashW;
        float moneyX = cashX - 32.0F - moneyW;
        g.pose().pushPose();
        // Rotating 45 degrees about (cashX+12, 68) turns the rounded square into a diamond centred
        // there.
        g.pose().translate(cashX + 12.0F, 68.0F, 0.0F);
        g.pose().mulPose(Axis.ZP.rotationDegrees(45.0F));
        GoUi.roundGradient(g, -8.0F, -8.0F, 16.0F, 16.0F, 1.5F, -1966081, -8140845);
        g.pose().popPose();
        refText(g, cash, cashX + 31.0F, 54.0F, cashW, 26.0F, -461329, true);
        refText(g, "\uce90\uc2dc", cashX + 36.0F + ui.width(cash, 26.0F, true), 62.0F, 40.0F, 17.0F,
            -890575654, false);
        GoUi.icon(g, "won", moneyX, 54.0F, 28.0F);
        refText(g, money, moneyX + 35.0F, 54.0F, moneyW, 26.0F, -461329, true);
        refText(g, "\uc6d0", moneyX + 40.0F + ui.width(money, 26.0F, true), 62.0F, 20.0F, 17.0F,
            -890575654, false);

        // Collects boxes drawn by page content; taken at the end of the content section and handed
        // to the decoration layer so it can avoid them.
        GoUi.blockers = new ArrayList<>();
        decoAllow = null;
        // Centres the 1440-wide content column in the space right of the rail, e.g. refW=2000
        // gives left=112+212=324.
        float left = 112.0F + (refW - 136.0F - 1440.0F) / 2.0F;
        float top = 223.0F;
        // Bounds that dropdowns opened by this page are kept within.
        dropLeft = left;
        dropRight = left + 1440.0F;
        dropBottom = refH - 80.0F - 16.0F;
        if (view.storage()) {
            boolean hasSegments = !safe(view.segments()).isEmpty();
            if (hasSegments) referenceSegments(g, left, 149.0F, hx, hy);
            try (Lift lift = lift(g, -1, left, 159.0F, 1440.0F, refH - 80.0F - 159.0F, hx, hy, true)) {
                // The hint, or a fallback label, is shown only when there are no segments but
                // there are chip labels.
                if (!hasSegments && chipLabels().size() > 0) {
                    refText(g, nz(view.hint()).isEmpty() ? "\uac00\ubc29" : view.hint(), left, 159.0F,
                        250.0F, 22.0F, -461329, true);
                }
                referenceStorage(g, left, hx, hy);
            }
        } else {
            float metaW = 450.0F;
            // A tab in `OWN_HEAD` counts as self-headed only while it has no crumbs.
            boolean ownHead = safe(view.crumbs()).isEmpty() && OWN_HEAD.contains(view.tab());
            if (ownHead) top = 149.0F;
            if (!safe(view.crumbs()).isEmpty()) {
                try (Lift lift = lift(g, -1, left, 150.0F, 1440.0F, 42.0F, hx, hy, true)) {
                    TabsView.Crumb last = view.crumbs().getLast();
                    String back = "\u2039 " + last.label();
                    // Back button width follows its label plus 36 padding, capped at 560.
                    float backW = Math.min(560.0F, ui.width(back, 16.0F, false) + 36.0F);
                    refButton(g, back, enc(last.slot(), last.variant()), left, 150.0F, backW, 42.0F,
                        false, last.slot() >= 0, hx, hy);
                    float titleX = left + backW + 8.0F;
                    refText(g, view.title(), titleX + 14.0F, 158.0F,
                        Math.max(0.0F, 1440.0F - (titleX - left) - 14.0F), 24.0F, -461329, true);
                    // Meta gets whatever the row has left after the back button and title, minus
                    // 40, clamped to 0 to 900.
                    metaW = Math.max(0.0F, Math.min(900.0F,
                        1440.0F - (titleX + 14.0F - left) - ui.width(nz(view.title()), 24.0F, true) - 40.0F));
                }
            } else if (!safe(view.segments()).isEmpty() && !ownHead) {
                referenceSegments(g, left, 149.0F, hx, hy);
            } else if (!ownHead) {
                try (Lift lift = lift(g, -1, left, 159.0F, 800.0F, 22.0F, hx, hy, true)) {
                    refText(g, view.title(), left, 159.0F, 800.0F, 22.0F, -461329, true);
                }
            }
            String meta = nz(view.meta());
            // The hint joins the meta line only on pages with crumbs, separated by a middle dot
            // when meta is already present.
            if (!safe(view.crumbs()).isEmpty() && !nz(view.hint()).isEmpty()) {
                meta = meta.isEmpty() ? view.hint() : meta + " \u00b7 " + view.hint();
            }
            if (!meta.isEmpty() && !ownHead) {
                try (Lift lift = lift(g, -1, left + 1440.0F - metaW, 165.0F, metaW, 15.0F, hx, hy, true)) {
                    ui.right(g, ui.fit(meta, metaW, 15.0F, false), left + 1440.0F, 165.0F, 15.0F,
                        -1494293287, false);
                }
            }
            // A page with crumbs, or one whose only block is of type "empty", is not plain and
            // never reaches the per-tab switch below.
            boolean plainPage = safe(view.crumbs()).isEmpty()
                && (view.blocks().size() != 1 || view.blocks().getFirst() == null
                    || !"empty".equals(view.blocks().getFirst().type));
            TabsView.Block navigation = refFirst("rating_navigation");
            // Navigation chips take a 62-unit row, pushing every later block down.
            if (navigation != null) {
                refChips(g, safe(navigation.pills), left, top, 1440.0F, hx, hy);
                top += 62.0F;
            }
            // These specialised renderers are independent checks, so several can draw in the same
            // frame.
            boolean iv = refBlocks().stream().anyMatch(b -> "builder_iv".equals(b.state));
            if (iv) referenceIv(g, left, top, refH - 110.0F - top, hx, hy);
            boolean lobby = refFirst("rating_lobby") != null;
            boolean order = refFirst("candles") != null && refFirst("stepper") != null;
            if (lobby) referenceRatingLobby(g, left, top, refH - 110.0F - top, hx, hy);
            if (order) referenceOrder(g, left, top, refH - 110.0F - top, hx, hy);
            boolean ranking = refFirst("rating_table") != null;
            if (ranking) referenceRanking(g, left, top, hx, hy);
            boolean tiers = refFirst("rating_tiers") != null;
            if (tiers) referenceRatingTiers(g, left, top, refH - 110.0F - top, hx, hy);
            boolean market = refBlocks().stream().anyMatch(b -> "market_navigation".equals(b.state));
            if (market) referenceMarket(g, left, top, refH - 110.0F - top, hx, hy);
            boolean land = "village".equals(view.tab()) && refFirst("territory") != null
                && "land".equals(refFirst("territory").state);
            if (land) referenceVillage(g, left, top, hx, hy);
            TabsView.Block[] createBlocks = villageCreate();
            if (createBlocks != null) {
                referenceVillageCreate(g, createBlocks, left, top, refH - 110.0F - top, hx, hy);
            }
            TabsView.Block history = refBlocks().stream()
                .filter(b -> "village-vault-history".equals(b.state)).findFirst().orElse(null);
            if (history != null) referenceVaultHistory(g, history, left, top, refH - 110.0F - top, hx, hy);
            TabsView.Block bagSettings = refFirst("bag_settings");
            if (bagSettings != null) referenceBagSettings(g, bagSettings, left, hx, hy);
            boolean drawn;
            // Any specialised renderer counts as the page's content; otherwise only plain pages
            // try the per-tab layouts.
            if (iv || lobby || order || ranking || tiers || market || land || createBlocks != null
                    || history != null || bagSettings != null) {
                drawn = true;
            } else if (!plainPage) {
                drawn = false;
            } else {
                drawn = switch (view.tab()) {
                    case "home" -> {
                        referenceHome(g, left, 149.0F, hx, hy);
                        yield true;
                    }
                    case "shop" -> {
                        if (view.segment() == 0) referenceShop(g, left, top, hx, hy);
                        else referenceMarket(g, left, top, refH - 110.0F - top, hx, hy);
                        yield true;
                    }
                    case "travel" -> {
                        referenceTravel(g, left, top, hx, hy);
                        yield true;
                    }
                    case "content" -> {
                        referenceContent(g, left, top, hx, hy);
                        yield true;
                    }
                    case "dex" -> {
                        referenceDex(g, left, 149.0F, hx, hy);
                        yield true;
                    }
                    case "settings" -> {
                        if (view.segment() == 1) referenceWardrobe(g, left, top, hx, hy);
                        else referenceSettings(g, left, top, hx, hy);
                        yield true;
                    }
                    case "village" -> {
                        referenceVillage(g, left, top, hx, hy);
                        yield true;
                    }
                    case "rewards" -> {
                        referenceRewards(g, left, top, hx, hy);
                        yield true;
                    }
                    default -> false;
                };
            }
            // Unmatched pages try a ranking table, then a shop page, and finally the generic
            // fallback.
            if (!drawn) {
                if (refFirst("rating_table") != null) {
                    referenceRanking(g, left, top, hx, hy);
                } else if (refFirst("reference_shop") != null) {
                    referenceShopPage(g, left, top, hx, hy);
                } else {
                    referenceFallback(g, left, top, 1440.0F, refH - 80.0F - top - 30.0F, hx, hy);
                }
            }
            // Drawn last within the content so open dropdowns overlap it, using the frozen pointer
            // when one is open.
            RefDrop.drops(this, g, px, py);
        }
        var blockers = GoUi.blockers;
        GoUi.blockers = null;
        g.pose().pushPose();
        // Raised to z 20 so decoration lies above the page content.
        g.pose().translate(0.0F, 0.0F, 20.0F);
        ThemeDeco.layer(g, shellOx, 24.0F, refW - 24.0F - shellOx, refH - 104.0F, 33.0F, blockers, decoAllow);
        g.pose().popPose();

        // Tab rail.
        int railFrom = hits.size();
        // The rail is drawn in `side` space at z 30 and popped after the tab loop.
        side.push(g, 30.0F);
        railPanel(g, rh);
        int tabCount = view.tabs().size();
        int ai = -1;
        for (int i = 0; i < tabCount; i++) {
            if (view.tabs().get(i).id().equals(view.tab())) ai = i;
        }
        // The active chip's edges spring toward its row centre ±22; null when the current tab is
        // not in the list.
        float[] rs = ai < 0 ? null : slide("ref:rail", railMid(ai, rh) - 22.0F, railMid(ai, rh) + 22.0F, 2.0F);
        // The chip counts as moving while either edge is more than 0.5 units from its target.
        boolean moving = rs != null && (Math.abs(rs[0] - (railMid(ai, rh) - 22.0F)) > 0.5F
            || Math.abs(rs[1] - (railMid(ai, rh) + 22.0F)) > 0.5F);
        for (int c = 0; c < tabCount; c++) {
            // Only cells wider than 44.5 get a background; the active cell's static background is
            // drawn only while its chip is still sliding.
            if ((c != ai || moving) && !(railW[c] <= 44.5F)) {
                float cellH = railCellH(c, rh);
                // Opening is smoothed with open*open*(3-2*open), e.g. width 48 gives open 0.25 and
                // 0.15625, and width 52 gives 0.5 and 0.5.
                float open = clamp((railW[c] - 44.0F) / 16.0F);
                try (Theme.Direct direct = Theme.direct()) {
                    railCell(g, 34.0F, railMid(c, rh) - cellH / 2.0F, railW[c], cellH,
                        open * open * (3.0F - 2.0F * open), false);
                }
            }
        }
        if (ai >= 0) {
            float gap = 44.0F * rs[2];
            // Chip height is the sprung span plus the open extension, scaled down by `railThin`.
            float cellH = (rs[1] - rs[0] + (railOpenH(rh) - 44.0F) * railOpen[ai]) * (1.0F - railThin[ai]);
            try (Theme.Direct direct = Theme.direct()) {
                railCell(g, 34.0F + gap / 2.0F, (rs[0] + rs[1] - cellH) / 2.0F,
                    Math.max(38.0F, railW[ai] - gap), cellH, 1.0F, true);
            }
        }
        for (int c = 0; c < tabCount; c++) {
            TabsView.Tab tab = view.tabs().get(c);
            float tabY = railMid(c, rh) - 22.0F;
            float tabW = railW[c];
            boolean chip = c == ai;
            refIcon(g, tab.icon(), 44.0F, tabY + 10.0F, 24.0F, -461329);
            // Labels appear once a cell passes 61 wide. E.g. a 100-wide name gives a divisor of
            // 115, so width 118.5 makes shown 0.5 and alpha 127.
            if (tabW > 61.0F) {
                float shown = Math.clamp((tabW - 61.0F)
                    / Math.max(1.0F, ui.width(tab.name(), 18.0F, false) + 76.0F - 61.0F), 0.0F, 1.0F);
                // Clip the label to the opened part of the cell, in screen pixels.
                Matrix4f m = g.pose().last().pose();
                // With no rotation in the pose, m00/m11 scale and m30/m31 translate, giving the
                // label box in screen pixels for the scissor.
                int x0 = (int) (m.m00() * 83.0F + m.m30());
                int y0 = (int) (m.m11() * tabY + m.m31());
                int x1 = (int) (m.m00() * (34.0F + tabW - 10.0F) + m.m30());
                int y1 = (int) (m.m11() * (tabY + 44.0F) + m.m31());
                // Flushing before enabling the scissor keeps earlier geometry unclipped, and
                // flushing before disabling it clips the label.
                g.flush();
                g.enableScissor(x0, y0, x1, y1);
                ui.pushAuditClip(x0, y0, x1, y1);
                // Labels below alpha 4 are skipped.
                if ((int) (255.0F * shown) >= 4) {
                    ui.text(g, tab.name(), 83.0F - 10.0F * (1.0F - shown), tabY + 13.0F, 18.0F,
                        (int) (255.0F * shown) << 24 | 0xf8f5ef, false);
                }
                g.flush();
                ui.popAuditClip();
                g.disableScissor();
            }
            if (!nz(tab.badge()).isEmpty()) refBadge(g, tab.badge(), 72.0F, tabY + 2.0F, false);
            // The active tab gets no hit box; the others get a slot-high box at least 64 wide.
            if (!chip) {
                float slot = railSlot(rh);
                float edge = railEdge(tabY + 22.0F, rh);
                hit(enc(tab.slot(), tab.variant()), 24.0F, tabY + 22.0F - slot / 2.0F,
                    Math.max(64.0F, edge - 24.0F), slot, true);
            }
        }
        g.pose().popPose();
        // Rail hits were recorded in panel units and are mapped to canvas here, before the global
        // halving.
        side.hits(hits, railFrom);

        // Quick dock.
        int dockFrom = hits.size();
        // Pointer in dock-local units for the dock's own hover checks.
        double dx = dock.x(hx), dy = dock.y(hy);
        dock.push(g, 0.0F);
        if (!safe(view.quick()).isEmpty()) GoUi.refFrame(g, glassX, glassY, dockW, 45.0F, 22.5F);
        List<TabsView.Quick> quicks = safe(view.quick());
        for (int i = 0; i < quicks.size(); i++) {
            TabsView.Quick quick = quicks.get(i);
            // Entries are 141 wide on a 144 pitch, starting 5 units into the glass.
            float qx = glassX + 5.0F + i * 144.0F;
            float qy = glassY + 4.5F;
            // Active entries lift with slot -1 and get no hit box below.
            try (Lift lift = lift(g, quick.on() ? -1 : enc(quick.slot(), quick.variant()), qx, qy, 141.0F,
                    36.0F, dx, dy, false)) {
                int glow = blend(15721163, 821027531, lift.glow);
                if (quick.on()) {
                    bubble(g, qx, qy, 141.0F, 36.0F, -10735574, 1.0F, 1.0F);
                } else if (glow >>> 24 > 0) {
                    GoUi.roundRaw(g, qx, qy, 141.0F, 36.0F, 18.0F, glow);
                }
                float nameW = ui.width(quick.name(), 15.5F, true);
                // Centres icon and name together in 117 units, e.g. nameW=57 gives iconX=qx+30.
                float iconX = qx + (117.0F - nameW) / 2.0F;
                refIcon(g, quick.icon(), iconX, qy + 9.75F, 16.5F, quick.on() ? -1068189 : -461329);
                refText(g, quick.name(), iconX + 24.0F, qy + 10.25F, 80.0F, 15.5F,
                    quick.on() ? -10848 : -461329, true);
                if (!quick.on() && !nz(quick.badge()).isEmpty()) {
                    refBadge(g, quick.badge(), iconX + 24.0F + nameW + 18.0F, qy - 6.0F, quick.danger());
                }
            }
            // The tooltip takes canvas coordinates, so the box is converted through `dock` here
            // instead of through `dock.hits`.
            this.blocks.tip(quick.meta(), hx, hy, dock.cx(qx), dock.cy(qy), 141.0F / ps, 36.0F / ps);
            if (!quick.on()) hit(enc(quick.slot(), quick.variant()), qx, qy, 141.0F, 36.0F, true);
        }
        g.pose().popPose();
        dock.hits(hits, dockFrom);
        // Pops the half-scale pose pushed at the start.
        g.pose().popPose();
        fade = 1.0F;
        unshade();
        // Halves every hit from this draw into screen units, e.g. (400, 200, 80, 40) becomes (200,
        // 100, 40, 20).
        for (int h = from; h < hits.size(); h++) {
            GoScreen.Hit hit = hits.get(h);
            hits.set(h, new GoScreen.Hit(hit.slot(), hit.x() / 2.0F, hit.y() / 2.0F,
                hit.w() / 2.0F, hit.h() / 2.0F, hit.enabled()));
        }
        // Halves positions and sizes in place; index 4 is not halved.
        for (float[] row : fieldBoxes.values()) {
            row[0] /= 2.0F;
            row[1] /= 2.0F;
            row[2] /= 2.0F;
            row[3] /= 2.0F;
            row[5] /= 2.0F;
        }
        sliderBoxes.replaceAll((k, s) -> new SliderBox(s.x() / 2.0F, s.y() / 2.0F, s.w() / 2.0F,
            s.h() / 2.0F, s.trackX() / 2.0F, s.trackW() / 2.0F, s.min(), s.max()));
        mapBoxes.replaceAll(MapBox::half);
        // Screen-unit content area used after drawing: top fixed at 111.5, bottom half of
        // refH-100.
        areaTop = 111.5F;
        areaBottom = (refH - 100.0F) / 2.0F;
    }

    /*
     * Draws the reference-style panels of a tabbed screen: a segmented tab bar with badges, a rating
     * lobby, rating tier cards and an order page with a candle chart, plus decoding of bag item
     * stacks. Every panel reads its data from the blocks, segments and tooltips of `view`, usually
     * through `refFirst`, `refBlocks` or `refStyle`. Layout uses fixed pixel offsets on a 1440-wide
     * canvas, and clickable areas are registered with `hit`, usually keyed by `enc(slot, index)`. The
     * `scroll` and `contentHeight` fields are shared with the scrolling code, and the order page sets
     * both to zero.
     */

    /**
     * Works in three passes over the segments: sum the widths into the bar size, draw the sliding
     * highlight under the active segment, then draw labels, hover glows, badges and hit regions.
     * Each pass recomputes the same widths, so they stay aligned. For two segments 100 and 120
     * wide, total = 10 + 104 + 124 = 238.
     */
    void referenceSegments(GuiGraphics gfx, float x, float y, double mouseX, double mouseY) {
        float total = 10;
        for (int i = 0; i < view.segments().size(); i++) total += referenceSegmentWidth(i) + 4;
        GoUi.block(gfx, x, y, total, 48, 1);
        try (var s = Theme.direct()) {
            GoUi.roundRaw(gfx, x, y, total, 48, 24, Theme.fill);
            GoUi.ringRaw(gfx, x, y, total, 48, 24, 1, 0x21FFFFFF);
        }
        float sx = x + 5;
        for (int i = 0; i < view.segments().size(); i++) {
            float w = referenceSegmentWidth(i);
            if (i == view.segment()) {
                // The highlight's ends are clamped to 3px inside the bar. Its height is 36 * (1 -
                // g[2]), centered in the 36px row, so g[2] = 0.5 gives an 18px bubble starting 9px
                // down.
                float[] g = slide("ref:segment", sx, sx + w, 2f);
                float bx = Math.max(x + 3, g[0]);
                float ex = Math.min(x + total - 3, g[1]);
                float inset = 36 * (1 - g[2]);
                bubble(gfx, bx, y + 5 + (36 - inset) / 2f, ex - bx, inset, 0xFF5C302A, 1, 1);
            }
            sx += w + 4;
        }
        float text = x + 5;
        for (int i = 0; i < view.segments().size(); i++) {
            String label = view.segments().get(i);
            String badge = view.segmentBadge(i);
            float w = referenceSegmentWidth(i);
            boolean active = i == view.segment();
            if (!active) {
                // The hover test uses the same 36px band starting at y + 5 as the hit region
                // below, so glow and clickability match.
                boolean hover = mouseX >= text && mouseX < text + w && mouseY >= y + 5 && mouseY < y + 41;
                // Each segment index has its own spring key, so glows fade independently; values
                // at or below 0.01 draw nothing.
                float hv = springs.to("segment:" + i, hover ? 1 : 0, Springs.GLOW);
                if (hv > 0.01f) {
                    GoUi.roundRaw(gfx, text, y + 5, w, 36, 21, blend(0x00EFE2CB, 0x14EFE2CB, hv));
                }
            }
            float badgeW = inlineBadgeWidth(badge);
            // The label is centered in the width minus the badge, and the badge sits 9px in from
            // the right edge, so they never overlap.
            refCenter(gfx, label, text, y + 14, w - badgeW, 18, active ? 0xFFFFD5A0 : 0xA6EEE4D9, true);
            inlineBadge(gfx, badge, text + w - badgeW - 9, y + 14);
            // The active segment gets no hit region, so clicking it again does nothing.
            if (!active) hit(enc(view.segmentSlot(), i), text, y + 5, w, 36, true);
            text += w + 4;
        }
    }

    /**
     * Label width at size 18, plus 44 of padding, plus the badge width; all three passes in
     * `referenceSegments` depend on this staying consistent.
     */
    float referenceSegmentWidth(int i) {
        return ui.width(view.segments().get(i), 18, false) + 44 + inlineBadgeWidth(view.segmentBadge(i));
    }

    /**
     * An empty badge takes no room, a "•" badge takes a fixed 16, and text takes its size-12 width
     * plus 18; text 20 wide gives 38.
     */
    float inlineBadgeWidth(String raw) {
        String text = nz(raw);
        return text.isEmpty() ? 0 : text.equals("•") ? 16 : ui.width(text, 12, true) + 18;
    }

    /**
     * A "•" badge becomes a 6px dot offset (4, 6); any other text is drawn as a 20px-high pill as
     * wide as `inlineBadgeWidth` reports.
     */
    void inlineBadge(GuiGraphics gfx, String raw, float x, float y) {
        String text = nz(raw);
        if (text.isEmpty()) return;
        try (var s = Theme.direct()) {
            if (text.equals("•")) {
                GoUi.roundRaw(gfx, x + 4, y + 6, 6, 6, 3, Theme.badge);
            } else {
                float w = inlineBadgeWidth(text);
                GoUi.roundRaw(gfx, x, y, w, 20, 10, Theme.badge);
                refCenter(gfx, text, x, y + 4, w, 12, 0xFFFFFFFF, true);
            }
        }
    }
    static final int CONTENT_COLS = 9;
    static final float DEX_RAIL = 180.0F;
    static final float RAIL_GAP = 16.0F;

    /**
     * Draws the generic block page, used when a tab has no dedicated layout.
     */
    void referenceFallback(GuiGraphics gfx, float x, float y, float w, float h, double mouseX, double mouseY) {
        blocks.page(gfx, x, y, w, h, mouseX, mouseY);
    }

    /**
     * Decodes a bag's stack with the item codec using registry-aware ops. An object carrying
     * "psc_snbt" is read as SNBT through `NbtOps`; any other JSON goes straight through `JsonOps`.
     * Any exception from parsing or from `getOrThrow` falls through to building a plain stack from
     * `itemId`.
     */
    ItemStack bagStack(TabsView.Bag bag) {
        try {
            // Null or blank data, or no loaded level (whose registry access the codec needs),
            // skips straight to the id fallback.
            if (bag.stackData() != null && !bag.stackData().isBlank() && minecraft.level != null) {
                JsonElement json = JsonParser.parseString(bag.stackData());
                // Stack data is either codec JSON or an object holding SNBT.
                if (json.isJsonObject() && json.getAsJsonObject().has("psc_snbt")) {
                    return ItemStack.OPTIONAL_CODEC.parse(RegistryOps.create(NbtOps.INSTANCE, minecraft.level.registryAccess()),
                            TagParser.parseTag(json.getAsJsonObject().get("psc_snbt").getAsString())).getOrThrow();
                }
                return ItemStack.OPTIONAL_CODEC.parse(RegistryOps.create(JsonOps.INSTANCE, minecraft.level.registryAccess()), json).getOrThrow();
            }
        } catch (Exception e) {
            // fall back to the bare item id
        }
        // `tryParse` yields null for a malformed id, and that case returns an empty stack.
        ResourceLocation id = ResourceLocation.tryParse(bag.itemId());
        return id == null ? ItemStack.EMPTY : new ItemStack((ItemLike) BuiltInRegistries.ITEM.get(id));
    }

    /**
     * Shows nothing without pills; otherwise shows the first pill, adding a 10px marker dot near
     * its top right corner when the block value is "pending".
     */
    void referenceInboxButton(GuiGraphics gfx, TabsView.Block b, float x, float y, double mouseX, double mouseY) {
        if (safe(b.pills).isEmpty()) return;
        refPill(gfx, safe(b.pills).getFirst(), x, y, 160, 44, mouseX, mouseY);
        if ("pending".equals(b.value)) {
            GoUi.roundRaw(gfx, x + 145, y + 6, 10, 10, 5, 0xFFFFD36A);
        }
    }

    /** Rating lobby: target card on the left, preset rows with art slots on the right. */
    void referenceRatingLobby(GuiGraphics gfx, float x, float y, float w, double mouseX, double mouseY) {
        // The target card on the left is drawn from this block's icon, label, sub, value, right
        // and first pill.
        TabsView.Block target = refFirst("rating_lobby");
        float leftW = 450, centerX = x + 474, rightW = 966, gap = 10;
        // Six preset rows and five gaps share `w`, capped at 110 per row: w = 600 gives (600 - 50)
        // / 6 ≈ 91.7, while w = 800 gives 125 and is capped to 110. The left card's height comes
        // from the band spanning those six rows.
        float rowH = Math.min(110, (w - gap * 5) / 6);
        Band hero = Band.flat(y, y + rowH * 6 + gap * 5);
        float h = hero.bodyH();
        refCard(gfx, x, y, leftW, h, false);
        refEmblem(gfx, target.icon, x + 115, y + 28, 220, 220);
        refCenter(gfx, target.label, x + 20, y + 258, leftW - 40, 30, 0xFFF8F5EF, true);
        String dots = nz(target.sub);
        // A sub of one to three "|" characters is drawn as three bars with that many lit, so "||"
        // lights two; any other sub is drawn as text.
        if (dots.matches("\\|{1,3}")) for (int i = 0; i < 3; i++) GoUi.roundRaw(gfx, x + leftW / 2f - 48 + i * 34, y + 309.5f, 28, 6, 3, i < dots.length() ? 0xE0E4C795 : 0x23E6D1AB);
        else refCenter(gfx, dots, x + 20, y + 301, leftW - 40, 23, 0xA6EEE4D9, false);
        refCenter(gfx, target.value, x + 20, y + 346, leftW - 40, 44, 0xFFF8F5EF, true);
        refCenter(gfx, target.right, x + 20, y + 412, leftW - 40, 19, 0xA6EEE4D9, false);
        var arena = safe(target.pills);
        if (!arena.isEmpty()) refPill(gfx, arena.getFirst(), x + 65, y + 477, 320, 58, mouseX, mouseY);
        var presets = refBlocks().stream().filter(b -> "rating_preset".equals(b.type)).toList();
        for (int i = 0; i < presets.size(); i++) {
            TabsView.Block p = presets.get(i);
            float py = y + i * (rowH + gap);
            boolean selected = "selected".equals(p.state);
            refCard(gfx, centerX, py, rightW, rowH, selected);
            if (selected) GoUi.ringRaw(gfx, centerX, py, rightW, rowH, 18, 1.5f, 0xFFE2BE77);
            refText(gfx, p.label, centerX + 20, py + 19, 150, 21, 0xFFF8F5EF, true);
            refText(gfx, selected ? "사용 중" : p.sub, centerX + 20, py + 52, 150, 16, 0xA6EEE4D9, false);
            // The row's hit area stops 105px short of the right edge, leaving the edit button
            // separately clickable.
            if (p.slot >= 0) hit(enc(p.slot, 0), centerX, py, rightW - 105, rowH, true);
            var arts = safe(p.art);
            // Art slots are at most 72px and leave 14px above and below; six slots start 184px in
            // and are spaced 108px apart.
            float art = Math.min(72, rowH - 28);
            float first = centerX + 184, step = 108;
            for (int a = 0; a < 6; a++) {
                float ax = first + a * step, ay = py + (rowH - art) / 2f;
                if (a < arts.size()) {
                    TabsView.Pic pic = arts.get(a);
                    // The picture is drawn from a copy with slot -1 and an empty last field; the
                    // original slot is used only for the hit test below.
                    refPic(gfx, new TabsView.Pic(-1, pic.id(), pic.count(), pic.tint(), ""), ax, ay, art);
                    // Slots listed in the view's tooltips get a hit region; any other art shows a
                    // local tooltip with its name.
                    if (view.tooltips().contains(pic.slot())) hit(pic.slot(), ax, ay, art, art, false);
                    else blocks.tip(picName(pic), mouseX, mouseY, ax, ay, art, art);
                } else {
                    // Slots beyond the preset's art list get an empty tile with a dash.
                    GoUi.roundRaw(gfx, ax + 8, ay + 8, art - 16, art - 16, 10, 0x16FFFFFF);
                    refCenter(gfx, "—", ax, ay + art / 2f - 8, art, 17, 0xA6EEE4D9, false);
                }
            }
            // Without a right slot, the edit button is disabled and registers key -1.
            refButton(gfx, "편집", p.rightSlot < 0 ? -1 : enc(p.rightSlot, 0), centerX + rightW - 94, py + (rowH - 36) / 2f, 76, 36, false, p.rightSlot >= 0, mouseX, mouseY);
        }
    }

    /** Rating tier cards: emblem, name, value and the season reward of each tier. */
    void referenceRatingTiers(GuiGraphics gfx, float x, float y, float w, double mouseX, double mouseY) {
        // Lays the tiers side by side across 1440px; four tiers give (1440 - 48) / 4 = 348 per
        // card.
        TabsView.Block block = refFirst("rating_tiers");
        var tiers = safe(block.items);
        int cols = tiers.size();
        // Returning on an empty list also keeps the width division below from dividing by zero.
        if (cols == 0) return;
        var readout = safe(block.pills);
        float gap = 16;
        float cardW = (1440 - gap * (cols - 1)) / cols;
        // Card height is `w`, minus 70 when a readout pill follows, clamped to 300..456. `s`
        // scales the vertical offsets, so w = 500 with a readout gives 430 and s ≈ 0.94.
        float cardH = Math.max(300, Math.min(456, w - (readout.isEmpty() ? 0 : 70)));
        float s = cardH / 456f;
        float emblem = Math.min(cardW - 56, 176 * s);
        for (int i = 0; i < cols; i++) {
            TabsView.Block tier = tiers.get(i);
            float cx = x + i * (cardW + gap);
            boolean current = "selected".equals(tier.state);
            refCard(gfx, cx, y, cardW, cardH, current);
            if (current) GoUi.ringRaw(gfx, cx, y, cardW, cardH, 22, 1.5f, 0xFFE2BE77);
            refEmblem(gfx, tier.icon, cx + (cardW - emblem) / 2f, y + 26 * s, emblem, emblem);
            if (current) {
                float badge = ui.width("현재", 14, true) + 22;
                GoUi.roundRaw(gfx, cx + 14, y + 14, badge, 26, 13, 0xFFE2BE77);
                refCenter(gfx, "현재", cx + 14, y + 19, badge, 14, 0xFF3A2C12, true);
            }
            float textY = y + 26 * s + emblem + 14 * s;
            refCenter(gfx, tier.label, cx + 12, textY, cardW - 24, 26, 0xFFF8F5EF, true);
            refCenter(gfx, tier.value, cx + 12, textY + 40 * s, cardW - 24, 18, 0xA6EEE4D9, false);
            // Reward row: divider and caption, then the reward item with its name, or a dash.
            float rewardY = textY + 78 * s;
            GoUi.rectRaw(gfx, cx + 24, rewardY, cardW - 48, 1, 0x1EFFFFFF);
            refCenter(gfx, "시즌 보상", cx + 12, rewardY + 16 * s, cardW - 24, 14, 0xA6EEE4D9, false);
            float rewardTop = rewardY + 44 * s;
            float propSize = 44;
            // An item and its name are drawn side by side and centered as one group only when both
            // are present; otherwise the sub or a dash is centered alone.
            if (tier.item >= 0 && !nz(tier.sub).isEmpty()) {
                float labelW = ui.width(tier.sub, 20, true);
                float blockX = cx + (cardW - (propSize + 10 + labelW)) / 2f;
                refPic(gfx, new TabsView.Pic(tier.item, "", 1, "", ""), blockX, rewardTop, propSize);
                hit(tier.item, blockX, rewardTop, propSize, propSize, false);
                refText(gfx, tier.sub, blockX + propSize + 10, rewardTop + 11, labelW + 2, 20, 0xFFF8F5EF, true);
            } else {
                refCenter(gfx, nz(tier.sub).isEmpty() ? "—" : tier.sub, cx + 12, rewardTop + 11, cardW - 24, 20, nz(tier.sub).isEmpty() ? 0xA6EEE4D9 : 0xFFF8F5EF, !nz(tier.sub).isEmpty());
            }
        }
        // The readout pill is right-aligned to the 1440 edge, 18px below the cards.
        if (!readout.isEmpty()) refPill(gfx, readout.getFirst(), x + 1440 - 280, y + cardH + 18, 280, 52, mouseX, mouseY);
    }

    /** Emblems named "tier/..." are drawn as tier emblems; others as photos. */
    void refEmblem(GuiGraphics gfx, String emblem, float x, float y, float w, float h) {
        // `substring(5)` removes the five-character "tier/" prefix; `nz` lets a null emblem reach
        // the photo branch.
        if (nz(emblem).startsWith("tier/")) tierEmblem(gfx, emblem.substring(5), x, y, w, h);
        else refPhoto(gfx, emblem, x, y, w, h, 22);
    }

    /**
     * Needs both the "card" and "candles" blocks; without either it draws nothing and leaves
     * `scroll` and `contentHeight` as they were.
     */
    void referenceOrder(GuiGraphics gfx, float x, float y, float w, double mouseX, double mouseY) {
        TabsView.Block card = refFirst("card");
        TabsView.Block candle = refFirst("candles");
        if (card == null || candle == null) return;
        refCard(gfx, x, y, 1440, 120, false);
        var stats = safe(card.stats);
        // Measured widths are capped, so long header text cannot push the stats past their column
        // limit.
        float label = Math.min(380, ui.width(nz(card.label), 25, true));
        float value = Math.min(520, ui.width(nz(card.value), 31, true));
        float right = Math.min(420, ui.width(nz(card.right), 15, false));
        float sub = Math.min(520, ui.width(nz(card.sub), 16, false));
        refText(gfx, card.label, x + 24, y + 18, 380, 25, 0xFFF8F5EF, true);
        refText(gfx, card.right, x + 38 + label, y + 27, right, 15, 0xA6EEE4D9, false);
        refText(gfx, card.value, x + 24, y + 57, 520, 31, 0xFFF8F5EF, true);
        refText(gfx, card.sub, x + 38 + value, y + 69, sub, 16, card.color == 0 ? 0xA6EEE4D9 : 0xFF000000 | card.color, false);
        // Stats start at the wider header line plus 64, rounded up to a multiple of 48, and never
        // before 450. Label 200, right 100, value 250 and sub 120 give max(314, 384) + 64 = 448,
        // rounded up to 480.
        float statX = Math.max(450, (float) Math.ceil((64 + Math.max(label + 14 + right, value + 14 + sub)) / 48f) * 48f);
        // Remaining width up to 1416 is split among the stats, capped at 240 each; with statX 480
        // and three stats, 312 is capped to 240. Dividing by at least 1 keeps zero stats safe.
        float statW = Math.min(240, (1416 - statX) / Math.max(1, stats.size()));
        for (int i = 0; i < stats.size(); i++) {
            TabsView.Stat stat = stats.get(i);
            float sx = x + statX + i * statW;
            refText(gfx, stat.name(), sx, y + 24, statW - 20, 16, 0xA6EEE4D9, false);
            refText(gfx, stat.value(), sx, y + 60, statW - 20, 22, stat.color() == 0 ? 0xFFF8F5EF : 0xFF000000 | stat.color(), true);
        }
        float chartW = 900, sideX = x + 924, sideW = 516, rowY = y + 140;
        List<TabsView.Block> vs = refBlocks();
        TabsView.Block shift = refStyle("dropdown", "stock-period");
        // The metric, chart-kind and side toggles are found by their state tag rather than by
        // type.
        TabsView.Block metric = vs.stream().filter(b -> "stock-metric".equals(b.state)).findFirst().orElse(null);
        TabsView.Block chartKind = vs.stream().filter(b -> "stock-chart".equals(b.state)).findFirst().orElse(null);
        TabsView.Block side = vs.stream().filter(b -> "stock-side".equals(b.state)).findFirst().orElse(null);
        // Control row above the chart: period dropdown, then the toggles, split by separators.
        float toggleX0 = x;
        // `toggleX0` advances past each control drawn, and a 41px separator is drawn only between
        // two controls that are both present.
        if (shift != null) {
            float labelW = ui.width(nz(shift.label), 15, false) + 12;
            refText(gfx, shift.label, toggleX0, rowY + 14.5f, labelW, 15, 0xA6EEE4D9, false);
            RefDrop.drop(this, gfx, shift, toggleX0 + labelW, rowY, 150, 44, mouseX, mouseY);
            toggleX0 += labelW + 150;
        }
        if (shift != null && (metric != null || chartKind != null)) {
            GoUi.roundRaw(gfx, toggleX0 + 20, rowY + 10, 1, 24, 0, 0x30FFFFFF);
            toggleX0 += 41;
        }
        // `refToggle` returns the width it used, which moves the next control right.
        if (metric != null) toggleX0 += refToggle(gfx, metric.label, safe(metric.pills), toggleX0, rowY, mouseX, mouseY);
        if (metric != null && chartKind != null) {
            GoUi.roundRaw(gfx, toggleX0 + 20, rowY + 10, 1, 24, 0, 0x30FFFFFF);
            toggleX0 += 41;
        }
        if (chartKind != null) refToggle(gfx, chartKind.label, safe(chartKind.pills), toggleX0, rowY, mouseX, mouseY);
        // The band's bottom lies at least 460px below the control row; the chart and the side card
        // share its body top and height.
        Band band = new Band(rowY, 44, 20, rowY + Math.max(460, w - 140));
        referenceCandles(gfx, candle, x, band.body(), chartW, band.bodyH(), mouseX, mouseY);
        if (side != null) refToggle(gfx, side.label, safe(side.pills), sideX, band.top(), mouseX, mouseY);
        float y2 = band.body();
        refCard(gfx, sideX, y2, sideW, band.bodyH(), false);
        var steppers = refBlocks().stream().filter(b -> "stepper".equals(b.type)).toList();
        // Steppers stack 112px apart inside the side card.
        for (int i = 0; i < steppers.size(); i++) referenceStepper(gfx, steppers.get(i), sideX + 20, y2 + 26 + i * 112, sideW - 40, mouseX, mouseY);
        TabsView.Block actions = actionBar();
        if (actions != null) {
            var actionPills = safe(actions.pills);
            float actionY = y2 + 272, right2 = sideX + sideW - 20;
            // All action pills but the last are laid right to left from the card's right inner
            // edge with 8px gaps, and the last spans the full width on the row below. For pills A,
            // B, C, B is right-aligned with A to its left, and C sits below; a single pill only
            // gets the full-width row.
            for (int i = actionPills.size() - 2; i >= 0; i--) {
                float actionW = ui.width(actionPills.get(i).label(), 16, false) + 44;
                float actionX = right2 - actionW;
                refPill(gfx, actionPills.get(i), actionX, actionY, actionW, 44, mouseX, mouseY);
                right2 = actionX - 8;
            }
            if (!actionPills.isEmpty()) {
                refPill(gfx, actionPills.getLast(), sideX + 20, actionY + 44 + 14, sideW - 40, 44, mouseX, mouseY);
            }
        }
        TabsView.Block benefit = refFirst("label");
        if (benefit != null) refText(gfx, benefit.label, sideX + 22, y2 + 388, sideW - 44, 15, 0xA6EEE4D9, false);
        // The order page fits the window, so it does not scroll.
        contentHeight = 0;
        scroll = 0;
    }

    /*
     * Renders the widgets of one tabbed screen: toggles, steppers, text fields, chip rows, pagers, a
     * two-column stat grid and a ranking table. Each widget is drawn at absolute coordinates inside a
     * lift scope and registered for clicks through hit with a slot or encoded id. Lift undoes in close
     * what lift changed, so every try-with-resources block leaves the pose, fade level and entering
     * counter as it found them. Hover and selection glow come from springs looked up by string ids, so
     * those ids must stay the same from frame to frame. Text fields are looked up in inputs by key,
     * and their drawn boxes are kept in fieldBoxes.
     */

    /**
     * Returns the total width used: 6 plus label width plus 32 for each pill, plus the label width
     * and 12 when a label is given. For pill labels 40 and 60 wide with no label, the result is 6
     * + 72 + 92 = 170.
     */
    float refToggle(
            GuiGraphics graphics,
            String label,
            List<TabsView.Pill> items,
            float x,
            float y,
            double mx,
            double my) {
        float labelWidth = nz(label).isEmpty()
                ? 0
                : ui.width(label, 15, false) + 12;
        float width = 6;
        for (TabsView.Pill item : items) {
            width += ui.width(item.label(), 16, false) + 32;
        }
        float pillLeft = x + labelWidth;
        try (Lift lift = lift(graphics, -1, x, y, labelWidth + width, 44, mx, my, true)) {
            if (labelWidth > 0) {
                refText(graphics, label, x, y + 14.5F, labelWidth, 15, -1494293287, false);
            }
            GoUi.roundRaw(graphics, pillLeft, y, width, 44, 22, 250471117);
            GoUi.ringRaw(graphics, pillLeft, y, width, 44, 22, 1, 570425343);

            // The first pill starts 3 in from the track edge, which uses half of the 6 extra units
            // and leaves the other 3 at the right end.
            float at = pillLeft + 3;
            for (TabsView.Pill item : items) {
                float pillWidth = ui.width(item.label(), 16, false) + 32;
                boolean primary = item.primary();
                // Only enabled pills with a non-negative slot react to hover and get an active hit
                // area.
                boolean active = item.enabled() && item.slot() >= 0;
                // Spring ids combine slot and label, so pills that share a slot keep separate
                // animation state.
                float selected = springs.to("toggle:" + item.slot() + ":" + item.label(), primary ? 1 : 0, Springs.GLOW);
                float hover = springs.to("toggle-over:" + item.slot() + ":" + item.label(),
                        active && mx >= at && mx < at + pillWidth && my >= y && my < y + 44 ? 1 : 0, Springs.GLOW);
                // Selection takes priority; the hover fill is drawn only once the selection glow
                // has fully faded.
                if (selected > 0.01F) {
                    bubble(graphics, at, y + 3, pillWidth, 38, -10735574, selected, 1);
                } else if (hover > 0.01F) {
                    GoUi.roundRaw(graphics, at, y + 3, pillWidth, 38, 19, blend(15721163, 351265483, hover));
                }
                refCenter(
                        graphics,
                        item.label(),
                        at,
                        y + 14,
                        pillWidth,
                        16,
                        blend(-1544362025, -10848, selected),
                        false);
                // The hit area spans the full 44 height, while the highlight is inset to 38.
                hit(item.slot(), at, y, pillWidth, 44, active);
                at += pillWidth;
            }
        }
        return labelWidth + width;
    }

    /**
     * Layout is the −10 and − buttons on the left, + and +10 on the right, and a field or static
     * value between them. Their actions are enc(block.slot, n) with n = 3, 1, 0, 2 for −10, −, +,
     * +10.
     */
    void referenceStepper(
            GuiGraphics graphics,
            TabsView.Block block,
            float x,
            float y,
            float width,
            double mx,
            double my) {
        refText(
                graphics,
                block.label + (nz(block.unit).isBlank() ? "" : " · " + block.unit),
                x,
                y,
                width,
                18,
                -1494293287,
                false);
        float rowY = y + 30;
        refButton(graphics, "−10", enc(block.slot, 3), x, rowY, 54, 44, false, true, mx, my);
        refButton(graphics, "−", enc(block.slot, 1), x + 62, rowY, 44, 44, false, true, mx, my);
        // Each side reserves 114 (54 + 8 + 44 + 8), so 228 in all; with width 668 the middle gets
        // 440.
        float fieldWidth = width - 228;
        // A positive key makes the value editable: the block's first field is used, or a field is
        // built from the key and current value when the block has none.
        if (block.key > 0) {
            refField(
                    graphics,
                    safe(block.fields).isEmpty()
                            ? new TabsView.Field(block.key, "", block.value, "", true, 40)
                            : block.fields.getFirst(),
                    x + 114,
                    rowY,
                    fieldWidth,
                    44,
                    mx,
                    my);
        } else {
            // A non-blank sub is shown in parentheses after the value.
            refCenter(
                    graphics,
                    block.value + (nz(block.sub).isBlank() ? "" : " (" + block.sub + ")"),
                    x + 114,
                    rowY + 12,
                    fieldWidth,
                    21,
                    -461329,
                    true);
        }
        refButton(graphics, "+", enc(block.slot, 0), x + width - 106, rowY, 44, 44, false, true, mx, my);
        refButton(graphics, "+10", enc(block.slot, 2), x + width - 54, rowY, 54, 44, false, true, mx, my);
    }

    /**
     * Nothing is drawn when there is no card block. Otherwise it draws a 1440-wide header card,
     * the stepper blocks as a grid of cards, and an action bar 520 below the top.
     */
    void referenceIv(GuiGraphics graphics, float x, float y, float width, double mx, double my) {
        TabsView.Block header = refFirst("card");
        if (header == null) {
            return;
        }
        refCard(graphics, x, y, 1440, 120, false);
        if (header.item > 0) {
            refPic(graphics, new TabsView.Pic(header.item, "", 1, "", ""), x + 24, y + 17, 86);
        }
        refText(graphics, header.value, x + 132, y + 24, 1270, 28, -461329, true);
        refText(graphics, header.sub, x + 132, y + 73, 1270, 19, -1494293287, false);
        List<TabsView.Block> stats = refBlocks().stream()
                .filter(block -> "stepper".equals(block.type))
                .toList();
        for (int i = 0; i < stats.size(); i++) {
            // Cards alternate columns: index 3 lands in column 1, row 1, at x + 732 and y + 144 +
            // 118 = y + 262.
            float cardX = x + (i % 2) * 732;
            float cardY = y + 144 + (i / 2) * 118;
            refCard(graphics, cardX, cardY, 708, 102, false);
            referenceStepper(graphics, stats.get(i), cardX + 20, cardY + 13, 668, mx, my);
        }
        TabsView.Block target = actionBar();
        if (target != null) {
            List<TabsView.Pill> pills = safe(target.pills);
            // The division is on ints, so three pills get (1440 − 32) / 3 = 469 each. Math.max
            // only guards the divisor when the list is empty, and in that case the loop draws
            // nothing.
            float pillWidth = (1440 - 16 * (pills.size() - 1)) / Math.max(1, pills.size());
            for (int i = 0; i < pills.size(); i++) {
                refPill(graphics, pills.get(i), x + i * (pillWidth + 16), y + 520, pillWidth, 50, mx, my);
            }
        }
        // This layout does not scroll, so the shared scroll state is reset on every render.
        contentHeight = 0;
        scroll = 0;
    }

    /**
     * Nothing is drawn when there is no rating_table block. Otherwise it draws a search field, a
     * one-line summary ribbon, a header row, the ranking rows and a centred pager, all inside a
     * 1440 width.
     */
    void referenceRanking(GuiGraphics graphics, float x, float y, double mx, double my) {
        TabsView.Block header = refFirst("rating_table");
        if (header == null) {
            return;
        }
        if (!safe(header.fields).isEmpty()) {
            refField(graphics, header.fields.getFirst(), x, y, 410, 44, mx, my);
        }
        float ribbonLeft = x + 438;
        float ribbonRight = x + 1260;
        float cursor = ribbonLeft;
        if (header.item > 0) {
            refPic(graphics, new TabsView.Pic(header.item, "", 1, "", ""), cursor, y + 6, 32);
            cursor += 44;
        }
        if (!nz(header.value).isEmpty()) {
            refText(
                    graphics,
                    header.value,
                    cursor,
                    y + 13,
                    Math.max(0, ribbonRight - cursor),
                    18,
                    -461329,
                    false);
            // The cursor moves by the text width, clamped to the room left before ribbonRight,
            // plus a 28 gap, so later items never start past the ribbon.
            cursor += Math.min(ui.width(header.value, 18, false), Math.max(0, ribbonRight - cursor)) + 28;
        }
        // An icon of the form tier/<name> is passed to tierEmblem without its five-character
        // prefix; the cursor moves only when tierEmblem returns true.
        if (nz(header.icon).startsWith("tier/")
                && tierEmblem(graphics, header.icon.substring(5), cursor, y + 6, 32, 32)) {
            cursor += 42;
        }
        refText(
                graphics,
                header.sub,
                cursor,
                y + 13,
                Math.max(0, ribbonRight - cursor),
                18,
                -461329,
                false);
        // sub is measured through nz because it is drawn even when absent, unlike value and right.
        cursor += Math.min(ui.width(nz(header.sub), 18, false), Math.max(0, ribbonRight - cursor)) + 28;
        if (!nz(header.right).isEmpty()) {
            refText(
                    graphics,
                    header.right,
                    cursor,
                    y + 13,
                    Math.max(0, ribbonRight - cursor),
                    18,
                    -1494293287,
                    false);
        }
        if (!safe(header.pills).isEmpty()) {
            refPill(graphics, header.pills.getFirst(), x + 1280, y, 160, 44, mx, my);
        }
        // columns, columnX and columnWidth are parallel arrays, index-aligned with the entries of
        // each row's table.
        String[] columns = {
                "순위", "플레이어", "등급", "점수", "경기", "승", "패", "무", "승률", "자주 사용한 포켓몬"
        };
        float[] columnX = {12, 142, 370, 524, 640, 738, 830, 920, 1008, 1120};
        float[] columnWidth = {66, 212, 142, 100, 78, 68, 68, 68, 90, 292};
        refCard(graphics, x, y + 66, 1440, 40, false);
        for (int i = 0; i < columns.length; i++) {
            refText(
                    graphics,
                    columns[i],
                    x + columnX[i],
                    y + 78,
                    columnWidth[i],
                    14,
                    -1494293287,
                    false);
        }
        List<TabsView.RankingRow> rows = safe(header.ranking);
        // Without rows, six dimmed placeholder rows show only a rank and a dash; the loop below
        // then draws nothing.
        if (rows.isEmpty()) {
            for (int i = 0; i < 6; i++) {
                float rowY = y + 118 + i * 82;
                GoUi.roundRaw(graphics, x, rowY, 1440, 72, 18, 234881023);
                GoUi.ringRaw(graphics, x, rowY, 1440, 72, 18, 1, 234881023);
                refText(
                        graphics,
                        (i + 1) + "위",
                        x + columnX[0],
                        rowY + 26,
                        columnWidth[0],
                        16,
                        1726602437,
                        true);
                refText(
                        graphics,
                        "—",
                        x + columnX[1],
                        rowY + 26,
                        columnWidth[1],
                        16,
                        1726602437,
                        false);
            }
        }
        for (int i = 0; i < rows.size(); i++) {
            TabsView.RankingRow row = rows.get(i);
            // Rows are 72 tall on an 82 pitch, starting 118 below the top, so row 2 begins at y +
            // 282.
            float rowY = y + 118 + i * 82;
            refCard(graphics, x, rowY, 1440, 72, false);
            if (row.me()) {
                GoUi.roundRaw(graphics, x, rowY, 1440, 72, 18, 830810939);
            }
            // Win rate: 7 wins of 9 played gives "77.8%". Zero played shows a dash instead of
            // dividing by zero. Locale.ROOT keeps the decimal point a dot.
            String values = row.played() > 0
                    ? String.format(Locale.ROOT, "%.1f%%", 100.0 * row.wins() / row.played())
                    : "—";
            // The table fills nine of the ten columns; the last column holds pictures instead.
            // Losses and draws show a dash unless the row is complete.
            String[] table = {
                    row.rank() + "위",
                    row.name(),
                    row.tier(),
                    Long.toString(row.score()),
                    Long.toString(row.played()),
                    Long.toString(row.wins()),
                    row.complete() ? Long.toString(row.losses()) : "—",
                    row.complete() ? Long.toString(row.draws()) : "—",
                    values
            };
            // The head picture sits in the gap between the rank and name columns.
            refPic(graphics, new TabsView.Pic(row.head(), "", 1, "", ""), x + 87, rowY + 16, 40);
            float emblemGap = 0;
            // A drawn emblem shifts the tier text right by 40 and narrows its column by the same
            // amount.
            if (nz(row.emblem()).startsWith("tier/")
                    && tierEmblem(
                            graphics,
                            row.emblem().substring(5),
                            x + columnX[2],
                            rowY + 20,
                            32,
                            32)) {
                emblemGap = 40;
            }
            for (int i1 = 0; i1 < table.length; i1++) {
                // Name text is size 18 and the rest 16. The last flag is set only for the rank and
                // score columns, and the player's own row uses a different colour.
                refText(
                        graphics,
                        table[i1],
                        x + columnX[i1] + (i1 == 2 ? emblemGap : 0),
                        rowY + 26,
                        columnWidth[i1] - (i1 == 2 ? emblemGap : 0),
                        i1 == 1 ? 18 : 16,
                        row.me() ? -7741 : -461329,
                        i1 == 0 || i1 == 3);
            }
            List<TabsView.Pic> pokemonRow = safe(row.pokemon());
            if (pokemonRow.isEmpty()) {
                refText(
                        graphics,
                        "기록 없음",
                        x + 1120,
                        rowY + 27,
                        292,
                        14,
                        -1494293287,
                        false);
            }
            // At most three pictures are shown, 80 apart starting at the last column.
            for (int i1 = 0; i1 < Math.min(3, pokemonRow.size()); i1++) {
                refPic(
                        graphics,
                        pokemonRow.get(i1),
                        x + 1120 + i1 * 80,
                        rowY + 7,
                        58);
            }
        }
        // Every pager block, and every pills block with a pill label containing 다음, is centred on
        // the table's midline at x + 720. Several matches draw over one another.
        for (TabsView.Block pager : refBlocks()) {
            if ("pager".equals(pager.type)
                    || ("pills".equals(pager.type)
                            && safe(pager.pills).stream().anyMatch(pill -> pill.label().contains("다음")))) {
                pagerCenter(graphics, pager, x + 720, y + 636, mx, my);
            }
        }
    }

    /**
     * Uses the first section block whose label equals heading. Its right text becomes a button
     * ending at x + 1440, which is active only when rightSlot is non-negative.
     */
    void headingLink(GuiGraphics graphics, String heading, float x, float y, double mx, double my) {
        TabsView.Block section = refBlocks().stream()
                .filter(b -> "section".equals(b.type) && heading.equals(b.label))
                .findFirst()
                .orElse(null);
        if (section != null && !nz(section.right).isEmpty()) {
            refButton(graphics, section.right + " ›", section.rightSlot, x + 1272, y - 5, 168, 33, false, section.rightSlot >= 0, mx, my);
        }
    }

    void refHeading(GuiGraphics graphics, String title, float x, float y, float availableWidth) {
        // The mouse position passed to lift is 0, 0, so this scope does not respond to where the
        // cursor is.
        try (Lift lift = lift(graphics, -1, x, y, availableWidth, 22, 0, 0, true)) {
            refText(graphics, title, x, y, availableWidth, 22, -461329, true);
        }
    }

    /**
     * The heading is inset 28 from the card's top-left corner and limited to titleWidth.
     */
    void titledCard(
            GuiGraphics graphics,
            String heading,
            float x,
            float y,
            float cardWidth,
            float cardHeight,
            float titleWidth) {
        refCard(graphics, x, y, cardWidth, cardHeight, false);
        refHeading(
                graphics,
                heading,
                x + 28,
                y + 28,
                titleWidth);
    }

    /**
     * Works out to cardWidth + 17; a 400-wide card gives 417.
     */
    static float titleTool(float cardWidth) {
        return cardWidth + 28 + 11 - 22;
    }

    void refField(
            GuiGraphics graphics,
            TabsView.Field spec,
            float x,
            float y,
            float width,
            float height,
            double mx,
            double my) {
        // The focus glow fades toward 1 while this field's key equals activeKey.
        try (Lift lift = lift(graphics, -1, x, y, width, height, mx, my, true)) {
            float focus = springs.to("field:" + spec.key(), activeKey == spec.key() ? 1 : 0, Springs.GLOW);
            GoUi.shape(graphics, x, y, width, height, 0);
            GoUi.roundRaw(graphics, x, y, width, height, height / 2, 623452697);
            GoUi.ringRaw(graphics, x, y, width, height, height / 2, 1, blend(469762047, -2131637847, focus));
            UiTextField input = inputs.get(spec.key());
            if (input == null) {
                // Returning here still closes the lift, but it skips recording the box and the hit
                // area, so a field without an input is not clickable.
                return;
            }
            // The hint shows only when the field is empty and unfocused, vertically centred: at
            // height 44 it sits at y + 14.
            if (input.getValue().isEmpty() && !input.isFocused()) {
                refText(
                        graphics,
                        spec.hint(),
                        x + 16,
                        y + (height - 16) / 2,
                        width - 32,
                        16,
                        -2081825595,
                        false);
            } else {
                input.draw(ui, graphics, x + 16, y, width - 32, height, 16, false, false);
            }
        }
        fieldBoxes.put(spec.key(), new float[] {x, y, width, height, 16, 1});
        // The hit id is -2000 minus the key, so key 5 maps to -2005, keeping field ids negative
        // for non-negative keys.
        hit(-2000 - spec.key(), x, y, width, height, true);
    }

    /**
     * Same as the full overload with the default chip height of 44.
     */
    float refChips(GuiGraphics graphics, List<TabsView.Pill> pills, float x, float y, float width, double mx, double my) {
        return refChips(graphics, pills, x, y, width, 44, mx, my);
    }

    /**
     * Lays chips out left to right and wraps to a new row when one would overflow, returning the
     * height used; two rows of 44 chips return 44 + 8 + 44 = 96.
     */
    float refChips(
            GuiGraphics graphics,
            List<TabsView.Pill> pills,
            float x,
            float y,
            float width,
            float chipHeight,
            double mx,
            double my) {
        float at = x;
        float rowY = y;
        try (Lift lift = lift(graphics, -1, x, y, width, chipHeight, mx, my, true)) {
            for (TabsView.Pill pill : pills) {
                // A chip is capped at the full width, so a label that is too long takes a row of
                // its own instead of wrapping forever.
                float chipWidth = Math.min(width, ui.width(pill.label(), 16, false) + 34);
                // The 0.5 slack keeps float rounding from wrapping a chip that fits exactly, such
                // as a row sized by chipsWidth.
                if (at + chipWidth > x + width + 0.5F) {
                    at = x;
                    rowY += chipHeight + 8;
                }
                refPill(graphics, pill, at, rowY, chipWidth, chipHeight, mx, my);
                at += chipWidth + 8;
            }
        }
        return rowY - y + chipHeight;
    }

    /**
     * A null block draws nothing. A pager block gets ‹ and › buttons around its centred label,
     * each active only for a non-negative slot; any other block is drawn as chips.
     */
    void refPager(GuiGraphics graphics, TabsView.Block block, float x, float y, float width, double mx, double my) {
        if (block == null) {
            return;
        }
        if ("pager".equals(block.type)) {
            try (Lift lift = lift(graphics, -1, x, y, width, 44, mx, my, true)) {
                refButton(graphics, "‹", block.slot, x, y, 44, 44, false, block.slot >= 0, mx, my);
                refCenter(
                        graphics,
                        block.label,
                        x + 44 + 8,
                        y + 15,
                        width - 88 - 16,
                        14,
                        -1494293287,
                        false);
                refButton(graphics, "›", block.rightSlot, x + width - 44, y, 44, 44, false, block.rightSlot >= 0, mx, my);
            }
        } else {
            refChips(graphics, safe(block.pills), x, y, width, mx, my);
        }
    }

    float chipsWidth(List<TabsView.Pill> pills) {
        // Starting at -8 removes the trailing gap. Each chip adds its width plus 34 and an 8 gap,
        // which matches refChips, so chips laid out at this width stay on one row. An empty list
        // gives 0.
        float total = -8;
        for (TabsView.Pill pill : safe(pills)) {
            total += ui.width(pill.label(), 16, false) + 42;
        }
        return Math.max(0, total);
    }

    void chipsRight(GuiGraphics graphics, List<TabsView.Pill> pills, float right, float y, double mx, double my) {
        chipsRight(graphics, pills, right, y, 44, mx, my);
    }

    /**
     * Right-aligns a single chip row so that it ends at right.
     */
    void chipsRight(GuiGraphics graphics, List<TabsView.Pill> pills, float right, float y, float chipHeight, double mx, double my) {
        float width = chipsWidth(pills);
        refChips(graphics, pills, right - width, y, width, chipHeight, mx, my);
    }

    /**
     * A pager gets a fixed width of 300; any other block is sized to its chips, then centred on
     * cx.
     */
    void pagerCenter(GuiGraphics graphics, TabsView.Block block, float cx, float y, double mx, double my) {
        if (block == null) {
            return;
        }
        float width = "pager".equals(block.type)
                ? 300
                : chipsWidth(block.pills);
        refPager(graphics, block, cx - width / 2, y, width, mx, my);
    }

    /*
     * Draws reference-style list rows, toggle switches, row cards and place tiles for a tabbed screen,
     * plus a price line chart that a place tile shows when it has no image. Each drawing method opens
     * a Lift with lift(...) in try-with-resources, so the pose push, fade and entry wave it set up are
     * undone when drawing ends, and it reads the hover glow from that Lift. Disabled items instead
     * take a glow from springs, keyed by their position. After drawing, each method registers its
     * clickable region with hit(...) under the same slot id, so drawing and hit testing share
     * coordinates.
     */

    /**
     * Lays out the row from the left (picture or icon, then name and description) and places
     * trailing controls right to left from rx, then returns h so callers can stack rows.
     */
    float refRow(GuiGraphics g, TabsView.Row r, float x, float y, float w, float h, double mx, double my) {
        boolean hovered = mx >= x && mx < x + w && my >= y && my < y + h;
        // Only an enabled row lifts with its slot; otherwise lift gets -1 and the glow comes from
        // springs.
        boolean enabled = r.slot() >= 0 && r.enabled() && !blocked(r.travel());
        try (Lift lift = lift(g, enabled ? r.slot() : -1, x, y, w, h, mx, my, false, false)) {
            float hoverVal = enabled ? lift.glow : springs.to("row:" + x + ":" + y, hovered ? 1f : 0f, Springs.GLOW);
            if (hoverVal > 0.01f) GoUi.roundRaw(g, x, y, w, h, 12, faded(218103807, hoverVal));
            float tx = x + 8;
            // The 40px picture plus a 16px gap advances tx by 56; the 22px icon plus 16 advances
            // it by 38.
            if (r.item() > 0) {
                refPic(g, new TabsView.Pic(r.item(), "", 1, "", ""), tx, y + (h - 40) / 2f, 40);
                tx += 56;
            } else if (!nz(r.icon()).isEmpty()) {
                refIcon(g, r.icon(), tx, y + (h - 22) / 2f, 22, -1494293287);
                tx += 38;
            }
            boolean hasDesc = !nz(r.desc()).isEmpty();
            // On toggle rows narrower than 160, the name and description are hidden to leave room
            // for the switch.
            boolean hideChev = !nz(r.toggle()).isEmpty() && w < 160;
            // The text column ends at 49% of the row width; for w=300 with a picture, textW = 147
            // - 64 = 83.
            float textW = w * 0.49f - (tx - x);
            if (!hideChev) {
                // With a description the text block is 42 high (18 for the name, then the 14px
                // line), otherwise 18, and it is centred vertically.
                refText(g, r.name(), tx, y + (h - (hasDesc ? 42 : 18)) / 2f, textW, 18, r.lock() ? 1945035993 : -461329, true);
            }
            if (hasDesc && !hideChev) {
                refText(g, timed(r.desc(), r.until()), tx, y + h / 2f + 7, textW, 14, -1494293287, true);
            }

            // rx is a cursor that moves left as each trailing element is placed.
            float rx = x + w - 8;
            boolean chev = RefRows.chev(r);
            if (chev) {
                ui.right(g, "›", rx, y + (h - 18) / 2f, 18, blend(-1494293287, -461329, hoverVal), false);
                rx -= ui.width("›", 18, false) + 12;
            }
            if (!nz(r.badge()).isEmpty()) {
                float badgeW = ui.width(r.badge(), 13, false) + 24;
                // The badge sits at a fixed 56% of the width rather than at rx, so trailing
                // controls do not move it.
                float badgeX = x + w * 0.56f;
                GoUi.roundRaw(g, badgeX, y + (h - 28) / 2f, badgeW, 28, 14, 552523433);
                refCenter(g, r.badge(), badgeX, y + (h - 13) / 2f, badgeW, 13, -1583956, false);
            }
            if (r.lock()) {
                // Locked row: right-aligned value followed by a lock glyph.
                String locked = nz(r.value());
                float vw = locked.isEmpty() ? 0 : ui.width(locked, 16, false);
                if (vw > 0) ui.right(g, locked, rx, y + (h - 16) / 2f, 16, 1945035993, false);
                // The 18px lock icon sits left of the value with a 9px gap; with no value, its
                // right edge is at rx.
                refIcon(g, "lock", rx - vw - (vw > 0 ? 9 : 0) - 18, y + (h - 18) / 2f, 18, 1945035993);
            } else if (!nz(r.toggle()).isEmpty()) {
                // Toggle rows end in a switch instead of a pill.
                boolean on = "on".equals(r.toggle());
                // The switch is 47 wide, the same size refSwitch uses, so its right edge lines up
                // with rx.
                toggleSwitch(g, "ref:toggle:" + r.slot() + ":" + r.name(), rx - 47, y + (h - 27) / 2f, on);
            } else {
                if (!nz(r.pill2()).isEmpty()) {
                    float pw = ui.width(r.pill2(), 16, false) + 32;
                    refButton(g, r.pill2(), r.pill2Slot(), rx - pw, y + (h - 36) / 2f, pw, 36, false, r.pill2Slot() >= 0 && !blocked(r.travel()), mx, my);
                    rx -= pw + 10;
                }
                if (!nz(r.pill()).isEmpty()) {
                    float pw = ui.width(r.pill(), 16, false) + 32;
                    // A pillSlot of -1 falls back to the row's slot; any other negative id stays
                    // and disables the pill.
                    int id2 = r.pillSlot() == -1 ? r.slot() : r.pillSlot();
                    refButton(g, r.pill(), id2, rx - pw, y + (h - 36) / 2f, pw, 36, r.primary(), r.enabled() && id2 >= 0 && !blocked(r.travel()), mx, my);
                    rx -= pw + 12;
                }
                // Spans are measured first so the whole run ends at rx; color 0 means the default
                // grey, and other colors get full alpha OR-ed in.
                if (!safe(r.valueSpans()).isEmpty()) {
                    float tw = 0;
                    for (TabsView.Span s : r.valueSpans()) tw += ui.width(s.text(), 16, s.bold());
                    float sx = rx - tw;
                    for (TabsView.Span s : r.valueSpans()) {
                        ui.text(g, s.text(), sx, y + (h - 16) / 2f, 16,
                                s.color() == 0 ? -1494293287 : (0xFF000000 | s.color()), s.bold());
                        sx += ui.width(s.text(), 16, s.bold());
                    }
                } else {
                    String value = RefRows.value(r, chev);
                    if (!value.isEmpty()) ui.right(g, value, rx, y + (h - 16) / 2f, 16, -1494293287, true);
                }
            }
            // The strike line runs from the text start to the current rx, so it stops before the
            // trailing controls.
            if (r.struck()) GoUi.rectRaw(g, tx, y + h / 2f - 1, rx - tx, 2, -1494293287);
            GoUi.rectRaw(g, x + 6, y + h - 1, w - 12, 1, 234881023);
        }
        // Hit area ends before the trailing pills.
        float contentRight = x + w - 8;
        // The pill widths and gaps repeat the formulas used in drawing; changing one without the
        // other misaligns the hit area.
        if (nz(r.toggle()).isEmpty()) {
            if (!nz(r.pill2()).isEmpty()) contentRight -= ui.width(r.pill2(), 16, false) + 32 + 10;
            if (!nz(r.pill()).isEmpty()) contentRight -= ui.width(r.pill(), 16, false) + 32 + 12;
        }
        // The hit area is at least 40 wide even when the pills fill the row.
        if (r.slot() >= 0) hit(r.slot(), x, y, Math.max(40, contentRight - x), h, r.enabled() && !blocked(r.travel()));
        rowTips(r, x, y, w, h, mx, my);
        return h;
    }

    /**
     * Here hovered means enabled: it decides whether the switch lifts with its slot.
     */
    void refSwitch(GuiGraphics g, TabsView.Row r, float x, float y, double mx, double my) {
        boolean hovered = r.slot() >= 0 && r.enabled() && !blocked(r.travel());
        try (Lift lift = lift(g, hovered ? r.slot() : -1, x, y, 47, 27, mx, my, false, false)) {
            boolean on = "on".equals(r.toggle());
            toggleSwitch(g, "ref:toggle:" + r.slot() + ":" + r.name(), x, y, on);
        }
        if (r.slot() >= 0) {
            // Pad the hit area around the switch.
            hit(r.slot(), x - 10, y - 10, 67, 47, hovered);
        }
    }

    void refList(GuiGraphics g, List<TabsView.Row> items, float x, float y, float w, float h, double mx, double my) {
        try (Lift lift = lift(g, -1, x, y, w, h, mx, my, true)) {
            refCard(g, x, y, w, h, false);
            // Row height is the inner height shared by the items, capped at 68; for h=300 and 10
            // items, rh = 268/10 = 26.8. Math.max keeps an empty list from dividing by zero, and
            // the loop then draws nothing.
            float rh = Math.min(68, (h - 32) / Math.max(1, items.size()));
            for (int i = 0; i < items.size(); i++) {
                refRow(g, items.get(i), x + 24, y + 16 + i * rh, w - 48, rh, mx, my);
            }
        }
    }

    /** Price line chart with a dot on the last point. */
    void placeChart(GuiGraphics g, TabsView.Place p, float x, float y, float w, float h) {
        List<Long> prices = safe(p.series());
        // The plot spans the width minus 26px on each side and starts 24px below y, leaving 64px
        // below the plot.
        float pad = 26, pw = w - pad * 2, ph = h - 88, top = y + 24;
        if (prices.size() < 2) {
            // Too few points: show a tinted placeholder icon.
            float frame = Math.min(pw, ph) * 0.9f;
            g.flush();
            shade(0.93f, 0.86f, 0.74f, 0.82f);
            try {
                texture(g, "dark/stocks", x + (w - frame) / 2f, top + (ph - frame) / 2f, frame, frame);
                g.flush();
            } finally {
                unshade();
            }
            return;
        }
        Matrix4f pm = g.pose().last().pose();
        float scale = (float) minecraft.getWindow().getGuiScale();
        float gx = pm.m00() * scale, gy = pm.m11() * scale;
        // Pixel-snap only at the resting uniform layout scale.
        boolean snap = pm.m01() == 0 && pm.m10() == 0 && gx > 0 && gy > 0
                && Math.abs(pm.m00() - restLayoutScale() * 0.5f) <= 1e-5f * pm.m00();
        float px = gx > 0 ? 1f / gx : 1f;
        float tx = pm.m30() * scale, ty = pm.m31() * scale;
        // About one sample per three device pixels, at least 2 and never more than the number of
        // prices; with pw=400 and gx=2, px=0.5 and n=266.
        int n = Math.max(2, Math.min(prices.size(), (int) (pw / px / 3)));
        double[] sample = new double[n];
        int[] weight = new int[n];
        // step is prices per bin; 1000 prices into 266 bins gives step = 999/265, about 3.77.
        float step = (float) (prices.size() - 1) / (n - 1);
        for (int idx = 0; idx < prices.size(); idx++) {
            int bin = Math.min(n - 1, Math.round(idx / step));
            weight[bin]++;
            // Running mean: each price moves the bin's average by its difference divided by the
            // bin's new count, so no separate sum is kept.
            sample[bin] += ((long) prices.get(idx) - sample[bin]) / weight[bin];
        }
        // The end bins are overwritten with the exact first and last prices, so the line starts
        // and ends on real values.
        sample[0] = (long) prices.get(0);
        sample[n - 1] = (long) prices.get(prices.size() - 1);
        double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
        for (double v : sample) {
            min = Math.min(min, v);
            max = Math.max(max, v);
        }
        // A range of at least 1 avoids dividing by zero; a flat series then plots along the bottom
        // of the band.
        float range = (float) Math.max(1, max - min);
        // The line uses the middle 84% of the plot height, leaving 8% above and below.
        float cy = top + ph * 0.08f, cph = ph * 0.84f, baseY = top + ph;
        long first = (long) prices.get(0), last = (long) prices.get(prices.size() - 1);
        // The color is chosen by comparing the last price with the first: one for a rise, one for
        // a fall, one when they are equal.
        int color = last > first ? -495247 : last < first ? -10443270 : -3555408;
        // Keeps the line color's RGB with alpha 0x40, about 25%.
        int fillTop = 0x40000000 | (color & 0xFFFFFF);
        for (int i = 0; i < 3; i++) {
            // Three horizontal grid lines.
            float gyLine = top + ph * i / 2f;
            // Grid lines sit at the top, middle and bottom of the plot; when snapped, each is one
            // device pixel thick on a whole device row.
            GoUi.rectRaw(g, x + pad, snap ? (Math.round(gyLine * gy + ty) - ty) / gy : gyLine, pw, snap ? px : 1, 318767103);
        }
        float[] sx = new float[n], sy = new float[n];
        for (int i = 0; i < n; i++) {
            sx[i] = x + pad + pw * i / (n - 1);
            sy[i] = cy + cph * (1f - (float) (sample[i] - min) / range);
            if (snap) {
                // Snap points to device pixels.
                sx[i] = (Math.round(sx[i] * gx + tx) - tx) / gx;
                sy[i] = (Math.round(sy[i] * gy + ty) - ty) / gy;
            }
        }
        // Quad strip from the polyline to the chart floor, 25%-alpha line color
        // fading to transparent at the floor, drawn under the line and dots.
        VertexConsumer fillVc = g.bufferSource().getBuffer(RenderType.gui());
        for (int i = 1; i < n; i++) {
            fillVc.addVertex(pm, sx[i - 1], sy[i - 1], 0).setColor(fillTop);
            // The floor vertices keep only the RGB, so alpha is zero there.
            fillVc.addVertex(pm, sx[i - 1], baseY, 0).setColor(fillTop & 0xFFFFFF);
            fillVc.addVertex(pm, sx[i], baseY, 0).setColor(fillTop & 0xFFFFFF);
            fillVc.addVertex(pm, sx[i], sy[i], 0).setColor(fillTop);
        }
        // About 2.4px wide; when snapped, an even number of device pixels.
        float lineW = snap ? Math.max(2, (int) (2.4f / px / 2) * 2) * px : 2.4f;
        for (int i = 1; i < n; i++) lineV2(g, sx[i - 1], sy[i - 1], sx[i], sy[i], lineW, color);
        // A square at each point fills the joints between segments.
        for (int i = 0; i < n; i++) GoUi.rectRaw(g, sx[i] - lineW / 2, sy[i] - lineW / 2, lineW, lineW, color);
        // A 9px round dot marks the last price.
        GoUi.roundRaw(g, sx[n - 1] - 4.5f, sy[n - 1] - 4.5f, 9, 9, 4.5f, color);
    }

    void refPlace(GuiGraphics g, TabsView.Place p, float x, float y, float w, float h, double mx, double my) {
        // Map place image keys to the reference artwork.
        String img = p.image();
        // Unmatched keys keep their original image; the gym check below applies either way.
        String semantic = switch (nz(img)) {
            case "place/plaza_stage" -> "lobby";
            case "place/shop_stage" -> "shop";
            case "place/casino_tile" -> "casino";
            case "place/fishing_tile", "place/fishing_stage" -> "fishing";
            case "place/tower_stage" -> "battle-tower";
            case "place/boss_stage" -> "field-boss";
            default -> "";
        };
        if (!semantic.isEmpty()) img = "reference/shiftf/" + semantic;
        if (nz(img).contains("gym_")) img = "reference/shiftf/gym";
        boolean hovered = mx >= x && mx < x + w && my >= y && my < y + h;
        boolean enabled = p.slot() >= 0 && !blocked(p.travel());
        TabsView.Act act = p.act();
        // Title size steps down for smaller tiles; the title moves above the
        // action button when it does not fit beside it.
        float nameSize = h >= 250 ? 30 : (w < 200 ? 19 : 21);
        float actW = act == null ? 0 : ui.width(nz(act.label()), 16, false) + 32;
        float actX = x + w - 23 - actW, actY = y + h - 23 - 36;
        // The name fits beside the button when it is no wider than the tile minus the 23px side
        // margins, the button and a 12px gap.
        boolean nameFits = act == null || ui.width(nz(p.name()), nameSize, true)
                <= w - 46 - actW - 12;
        float detailY = nameFits ? y + h - 48 : actY - 8 - nameSize;
        float nameW = act == null ? w - 46 : (nameFits ? w - 46 - actW - 12 : w - 46);
        // enc(slot, variant) gives the id used for both the lift and the hit below.
        try (Lift lift = lift(g, enabled ? enc(p.slot(), p.variant()) : -1, x, y, w, h, mx, my, true)) {
            // A tile with no image in state "plus" shows a plus icon instead of the chart.
            boolean freshSoil = nz(img).isBlank() && "plus".equals(p.state());
            refPhoto(g, img, x, y, w, h, 22);
            if (nz(img).isBlank() && !freshSoil) {
                // No photo: draw the price chart instead.
                placeChart(g, p, x, y, w, h);
            }
            try (Theme.Photo photo = Theme.photo()) {
                GoUi.roundRaw(g, x, y, w, h, 22, 370415121);
                // Bottom-up darkening gradient, drawn rotated 90 degrees about the tile's top-right corner.
                g.pose().pushPose();
                g.pose().translate(x + w, y, 0);
                g.pose().mulPose(Axis.ZP.rotationDegrees(90));
                // h and w are passed swapped because the rotation turns the gradient's x axis into
                // the tile's y axis.
                refGradient(g, 0, 0, h, w, 22, 1316369, -1726736879);
                g.pose().popPose();
                if (freshSoil) refIcon(g, "plus", x + w / 2 - 20, y + h / 2 - 40, 40, -1594758179);
                float hoverVal = enabled ? lift.glow
                        : springs.to("place:" + x + ":" + y, hovered ? 1f : 0f, Springs.GLOW);
                if (hoverVal > 0.01f) GoUi.roundRaw(g, x, y, w, h, 22, faded(285212671, hoverVal));
                refText(g, p.name(), x + 23, detailY, nameW, nameSize, -461329, true);
                // Sub-line fades in and slides up with the hover glow.
                float v = hoverVal;
                if (v > 0.02f && !nz(p.sub()).isEmpty()) {
                    // At v=1 the sub-line sits 28px above the title; at v=0.5 it is 24px above,
                    // sliding up as the glow rises.
                    refText(g, timed(p.sub(), p.until()), x + 23, detailY - 28 + 8 * (1 - v),
                            w - 46, 14, faded(-855641379, v), false);
                }
                // The chip is chosen by state; its width and x position change with the label.
                if ("here".equals(p.state())) photoChip(g, "현재 위치", x + w - 106, y + 16, 90, 32, hoverVal);
                else if ("active".equals(p.state())) photoChip(g, "진행 중", x + w - 96, y + 16, 80, 32, hoverVal);
            }
        }
        // The action button is drawn after the tile's Lift has closed, so it does not take the
        // tile's lifted pose or fade.
        if (act != null) {
            try (Theme.Photo photo = Theme.photo()) {
                boolean actEnabled = act.slot() >= 0 && !blocked(act.travel());
                // Dark backing under the action button.
                GoUi.roundRaw(g, actX, actY, actW, 36, 18, -265279197);
                refButton(g, nz(act.label()), enc(act.slot(), act.variant()), actX, actY, actW, 36,
                    false, actEnabled, mx, my);
            }
        }
        if (p.slot() >= 0) hit(enc(p.slot(), p.variant()), x, y, w, h, !blocked(p.travel()));
    }

    /*
     * Draws the hand-laid reference layouts for the home, shop, travel and content tabs onto a
     * GuiGraphics, using fixed pixel positions in a 1440-wide frame that starts at cx. Each card or
     * section is wrapped in a lift(...) scope whose Lift closes it again, so pose, fade and entry
     * state are restored before the next element is drawn. Data comes from the shared TabsView blocks
     * and places. Every enabled target also registers a hit region built with enc(slot, variant), and
     * blocked(travel) decides whether that region is active.
     */

    /**
     * Draws the home tab from top to bottom: the stage hero with its progress bar, a 3x2 quick-key
     * grid to its right, up to three reward cards, and a single records line. Each y offset is
     * derived from the hero band's bottom.
     */
    void referenceHome(GuiGraphics g, float cx, float top, double mx, double my) {
        var stage = refFirst("stage");
        var hero = new Band(top, 25, 20, top + 385.64062F);
        float sy = hero.body(), sh = hero.bodyH();
        if (stage != null) try (var ignored = lift(g, -1, cx, sy, 900, sh, mx, my, true)) {
            // Stage icons containing "wild" are swapped for a fixed forest image, and any other
            // icon is used as the photo path.
            refPhoto(g, stage.icon.contains("wild") ? "reference/forest-stage" : stage.icon, cx, sy, 900, sh, 24);
            // Animates toward the clamped bar value under the key "bar:home", so the fill eases in
            // across frames instead of jumping.
            float progress = springs.to("bar:home", 0, clamp(stage.bar), Springs.FILL);
            try (var ignoredSource = Theme.direct()) {
                var tune = Theme.tune();
                refGradient(g, cx, sy, 900, sh, 24, tune != null ? tune.shade() : HERO_SHADE);
                ThemeDeco.hero(g, cx, sy, 900, sh, 24);
                refText(g, stage.label, cx + 36, sy + 24, 500, 15.5F, -1, true);
                var value = stage.value;
                // Splits the value into a leading text, the number and an optional unit
                var stat = Pattern.compile("^(.*?)([0-9,]+)\\s*(마리|개|번|회|레벨|층)?$").matcher(value);
                // For the value "Total 1,250", group 1 is "Total", group 2 is "1,250" and the unit
                // is empty. The number is drawn large, and the unit is placed 8px past the
                // number's measured width. A value with no trailing digits falls through to one
                // wide line.
                if (stat.matches()) {
                    refText(g, stat.group(1).strip(), cx + 35, sy + 56, 475, 45, -1, true);
                    var number = stat.group(2);
                    var unit = stat.group(3) == null ? "" : stat.group(3);
                    refText(g, number, cx + 35, sy + 110, 400, 92, -1, true);
                    refText(g, unit, cx + 43 + ui.width(number, 92, true), sy + 132, 230, 65, -1, true);
                } else refText(g, value, cx + 35, sy + 56, 820, 45, -1, true);
                refText(g, stage.sub, cx + 36, sy + 205, 750, 17, -1, true);
                refText(g, "진행도", cx + 246, sy + 259, 100, 12.5F, 0xE6FFFFFF, true);
                ui.right(g, stage.barText, cx + 435, sy + 257, 15.5F, -1, true);
                GoUi.roundRaw(g, cx + 246, sy + 289, 189, 4.5F, 2.25F, 0x59FFFFFF);
                // Only negative spring overshoot is cut off, at zero; the track width of 189
                // scales the fill.
                GoUi.roundRaw(g, cx + 246, sy + 289, 189 * Math.max(0, progress), 4.5F, 2.25F, 0xE6FFFFFF);
            }
            var pills = safe(stage.pills);
            if (!pills.isEmpty()) {
                // Only the first pill is shown, and it is disabled when the pill itself is off or
                // its travel is blocked.
                var pill = pills.getFirst();
                refButton(g, pill.label(), pill.slot(), cx + 36, sy + 256, 184, 48, true, pill.enabled() && !blocked(pill.travel()), mx, my);
            }
        }
        try (var ignored = lift(g, -1, cx + 936, hero.top(), 504, hero.head(), mx, my, true)) { refText(g, "빠른 이동", cx + 936, hero.headY(22.5F), 504, 22.5F, 0xFFF8F5EF, true); }
        var key = refFirst("reference_quick");
        var keys = key == null ? List.<TabsView.Key>of() : safe(key.keys);
        for (int i = 0; i < 6; i++) {
            // Two rows share the band body with a 14px gap between them, and columns step by
            // 172.6667. For example, i = 4 gives column 1 and row 1, so cy = body + ch + 14.
            float ch = (hero.bodyH() - 14) / 2, cx_ = cx + 936 + i % 3 * 172.6667F, cy = hero.body() + i / 3 * (ch + 14);
            var k = i < keys.size() ? keys.get(i) : null;
            // The hover box is the drawn card size rounded up to 159 by 163.
            boolean hovered = mx >= cx_ && mx < cx_ + 159 && my >= cy && my < cy + 163;
            boolean enabled = k != null && k.slot() >= 0 && !blocked(k.travel());
            try (var ignored = lift(g, enabled ? enc(k.slot(), k.variant()) : -1, cx_, cy, 158.6667F, 162.8203F, mx, my, true)) {
                refCard(g, cx_, cy, 158.6667F, 162.8203F, enabled ? ignored.glow : hovered ? 1 : 0);
                // Empty slots fall back to fixed labels and icons for the first three positions.
                // Later empty slots get an empty label, which shows a "+" instead.
                String label = k == null ? i < 3 ? List.of("로비", "상점", "야생").get(i) : "" : k.label();
                String icon = i < 3 ? List.of("house", "shop", "compass").get(i) : label.isEmpty() ? "plus" : "compass";
                if (label.isEmpty()) refCenter(g, "+", cx_, cy + 61.91015F, 158.6667F, 39, 0xFFF8F5EF, false);
                else {
                    refIcon(g, icon, cx_ + 65.08335F, cy + 51, 28.5F, 0xFFF8F5EF);
                    refCenter(g, label, cx_ + 10, cy + 93, 139, 17.5F, 0xFFF8F5EF, true);
                }
                if (k != null && k.editSlot() >= 0) refText(g, "\u22ef", cx_ + 132, cy + 7, 20, 18, 0xA6EEE4D9, false);
            }
            // The edit region is a 26px square in the card's top-right corner, inside the card's
            // own region, and is registered before that region.
            if (k != null && k.editSlot() >= 0) hit(enc(k.editSlot(), k.editVariant()), cx_ + 128, cy + 4, 26, 26, true);
            if (k != null && k.slot() >= 0) hit(enc(k.slot(), k.variant()), cx_, cy, 159, 163, !blocked(k.travel()));
        }

        float y = hero.bottom() + 30;
        try (var ignored = lift(g, -1, cx, y, 1440, 25, mx, my, true)) {
            refText(g, "오늘 보상", cx, y + 1, 900, 22.5F, 0xFFF8F5EF, true);
            headingLink(g, "오늘 보상", cx, y + 1, mx, my);
        }
        var rewards = refFirst("home_rewards");
        var cards = rewards == null ? List.<TabsView.Block>of() : safe(rewards.items);
        // Rewards are capped at three cards with a 486.6667 stride, which leaves a 20px gap
        // between the 466.6667-wide cards.
        for (int i = 0; i < Math.min(3, cards.size()); i++) {
            var item = cards.get(i); float x = cx + i * 486.6667F, yy = y + 46;
            try (var ignored = lift(g, -1, x, yy, 466.6667F, 224, mx, my, true)) {
                refCard(g, x, yy, 466.6667F, 224, false);
                if (i == 2) decoAllow = GoUi.screenBox(g, x, yy, 466.6667F, 224);
                refPic(g, item.lead != null ? item.lead : new TabsView.Pic(item.item, "", 1, "", ""), x + 24, yy + 27, 58);
                refText(g, item.label, x + 108, yy + 22, 326, 25, 0xFFF8F5EF, true);
                var lines = safe(item.bands);
                // When there are no bands, the single value is used as the only body line. At most
                // three lines are drawn, 27px apart.
                if (lines.isEmpty()) lines = List.of(item.value);
                for (int j = 0; j < Math.min(3, lines.size()); j++) refText(g, lines.get(j), x + 108, yy + 68 + j * 27, 326, 17.5F, 0xA6EEE4D9, true);
                var buttons = safe(item.pills);
                // The sub text is skipped when it equals the first button's label, so the same
                // words are not shown twice in one card.
                if (!(!buttons.isEmpty() && nz(item.sub).equals(buttons.getFirst().label()))) refText(g, item.sub, x + 31.5F, yy + 224 - 24 - 14.5F, 210, 14.5F, 0xA6EEE4D9, true);
                if (!buttons.isEmpty()) refPill(g, buttons.getFirst(), x + 466.6667F - 30 - 168, yy + 224 - 18 - 36, 168, 36, mx, my);
            }
        }
        y += 282;
        // Only the first row of the first non-empty "list" block is shown. When no such block
        // exists, the text blocks are drawn instead.
        var recordsBlock = view.blocks().stream().filter(v -> "list".equals(v.type) && !safe(v.rows).isEmpty()).findFirst().orElse(null);
        try (var ignored = lift(g, -1, cx, y, 1440, 38, mx, my, true)) {
            if (recordsBlock != null) {
                var row = recordsBlock.rows.getFirst(); float px = cx;
                if (!nz(row.tag()).isEmpty()) {
                    // The badge is the tag width plus 8px of padding on each side, and the
                    // following text starts 12px after it.
                    float badge = ui.width(row.tag(), 12, true) + 16;
                    GoUi.roundRaw(g, px, y + 9, badge, 20, 10, 0xFFB8434D);
                    ui.center(g, row.tag(), px + badge / 2, y + 13, 12, 0xFFF8F5EF, true);
                    px += badge + 12;
                }
                refText(g, row.name(), px, y + 10, 200, 18, 0xFFF8F5EF, false);
                float nameW = Math.min(200, ui.width(nz(row.name()), 18, false));
                px += nameW + 14;
                // The " · " separator appears only when both the description and the value are
                // non-empty.
                String text = nz(row.desc()) + (nz(row.desc()).isEmpty() || nz(row.value()).isEmpty() ? "" : " · ") + timed(nz(row.value()), row.until());
                refText(g, text, px, y + 12, 420, 15, 0xA6EEE4D9, false);
                px += Math.min(420, ui.width(text, 15, false)) + 18;
                if (!nz(row.pill()).isEmpty()) refButton(g, row.pill(), row.pillSlot(), px, y, Math.max(96, ui.width(row.pill(), 16, false) + 40), 38, false, row.enabled() && !blocked(row.travel()), mx, my);
            } else for (var b : view.blocks()) if ("text".equals(b.type)) refText(g, timed(b.value, b.until), cx, y + 12, 1200, 14.5F, 0xA6EEE4D9, true);
        }
    }

    /**
     * Draws the shop grid of places, three per row, with an optional inbox button above the grid
     * when a block is in state "market_waiting".
     */
    void referenceShop(GuiGraphics g, float cx, float top, double mx, double my) {
        var inbox = refBlocks().stream().filter(v -> "market_waiting".equals(v.state)).findFirst().orElse(null);
        boolean mail = false;
        if (inbox != null) referenceInboxButton(g, inbox, cx + 1260, top - 64, mx, my);
        // With mail false, cards are 464 by 214 and rows are 238 apart, so the (464 - x) / 2
        // centring offset below is zero.
        float x = mail ? 412 : 464, y = mail ? 190 : 214, gy = mail ? 206 : 238;
        var places = refPlaces();
        for (int i = 0; i < places.size(); i++) {
            var p = places.get(i); float cx_ = cx + i % 3 * 488 + (464 - x) / 2, cy = top + i / 3 * gy;
            // Rewrites shop card image paths into the reference image folder. Paths without that
            // prefix are used unchanged.
            String image = p.image().replace("place/shop_card_", "reference/shop-legacy/");
            boolean hovered = mx >= cx_ && mx < cx_ + x && my >= cy && my < cy + y, enabled = p.slot() >= 0 && !blocked(p.travel());
            try (var ignored = lift(g, enabled ? enc(p.slot(), p.variant()) : -1, cx_, cy, x, y, mx, my, true)) {
                refCard(g, cx_, cy, x, y, false);
                refPhoto(g, image, cx_, cy, x, y, 18);
                float active = enabled ? ignored.glow : hovered ? 1 : 0;
                // A faint white overlay is drawn only when the glow or hover strength exceeds
                // 0.01, which avoids an invisible extra draw.
                if (active > .01F) GoUi.roundRaw(g, cx_, cy, x, y, 18, faded(0x10FFFFFF, active));
                if (!nz(p.sub()).isEmpty()) refText(g, p.sub(), cx_ + 20, cy + 18, x - 40, 14, 0xA6EEE4D9, false);
            }
            if (p.slot() >= 0) hit(enc(p.slot(), p.variant()), cx_, cy, x, y, !blocked(p.travel()));
        }
    }

    /**
     * Segment 1 lays out the lobby: two large places, then a five-column facility grid. Any other
     * segment shows the first place as a hero, wild-channel keys beside it, the remaining places,
     * and a second keys block as custom warps.
     */
    void referenceTravel(GuiGraphics g, float cx, float top, double mx, double my) {
        var places = refPlaces();
        if (view.segment() == 1) {
            for (int i = 0; i < Math.min(2, places.size()); i++) refPlace(g, places.get(i), cx + i * 732, top, 708, 300, mx, my);
            refHeading(g, "로비 시설", cx, top + 330, 1440);
            for (int i = 2; i < places.size(); i++) refPlace(g, places.get(i), cx + (i - 2) % 5 * 292, top + 374 + (i - 2) / 5 * 192, 272, 170, mx, my);
            return;
        }
        var hero = new Band(top, 32, 20, top + 300);
        if (!places.isEmpty()) refPlace(g, places.getFirst(), cx, hero.body(), 708, hero.bodyH(), mx, my);
        var keyBlock = refBlocks().stream().filter(v -> "keys".equals(v.type)).toList();
        if (!keyBlock.isEmpty()) {
            refHeading(g, "야생 채널", cx + 732, hero.headY(22), 708);
            // The channel grid has five columns and at least two rows. For example, 7 keys give
            // (7+4)/5 = 2 rows and 12 keys give 3, and the band body is split evenly after the
            // 12px row gaps.
            var keys = safe(keyBlock.getFirst().keys); int rows = Math.max(2, (keys.size() + 4) / 5);
            float rowH = (hero.bodyH() - 12 * (rows - 1)) / rows;
            for (int i = 0; i < keys.size(); i++) {
                var k = keys.get(i); float kx = cx + 732 + i % 5 * 144, ky = hero.body() + i / 5 * (rowH + 12);
                boolean hovered = mx >= kx && mx < kx + 132 && my >= ky && my < ky + rowH, enabled = k.slot() >= 0 && !blocked(k.travel());
                try (var ignored = lift(g, enabled ? enc(k.slot(), k.variant()) : -1, kx, ky, 132, rowH, mx, my, true)) {
                    // Vertically centres the 108px-tall label-and-sub block inside a row of
                    // whatever height.
                    float ty = ky + (rowH - 108) / 2;
                    refCard(g, kx, ky, 132, rowH, enabled ? ignored.glow : hovered ? 1 : 0);
                    refCenter(g, k.label(), kx + 4, ty + 20, 124, 25, 0xFFF8F5EF, true);
                    refCenter(g, k.sub(), kx + 4, ty + 64, 124, 14, 0xA6EEE4D9, false);
                }
                if (k.slot() >= 0) hit(enc(k.slot(), k.variant()), kx, ky, 132, rowH, !blocked(k.travel()));
            }
        }
        for (int i = 1; i < places.size(); i++) refPlace(g, places.get(i), cx + (i - 1) * 292, top + 332, 272, 166, mx, my);
        if (keyBlock.size() > 1) {
            refHeading(g, "커스텀 워프", cx, top + 532, 1440);
            var keys = safe(keyBlock.get(1).keys);
            for (int i = 0; i < keys.size(); i++) {
                var k = keys.get(i); float kx = cx + i % 5 * 292, ky = top + 578 + i / 5 * 86;
                try (var ignored = lift(g, k.slot() >= 0 && !blocked(k.travel()) ? enc(k.slot(), k.variant()) : -1, kx, ky, 272, 70, mx, my, true)) {
                    refCard(g, kx, ky, 272, 70, ignored.glow);
                    if (nz(k.sub()).isEmpty()) refText(g, k.label(), kx + 20, ky + 22, 212, 18, 0xFFF8F5EF, false);
                    else {
                        refText(g, k.label(), kx + 20, ky + 13, 204, 18, 0xFFF8F5EF, false);
                        refText(g, k.sub(), kx + 20, ky + 40, 204, 13, 0xA6EEE4D9, false);
                    }
                    if (k.editSlot() >= 0) refButton(g, "\u22ef", enc(k.editSlot(), k.editVariant()), kx + 230, ky + 17, 30, 36, false, true, mx, my);
                }
                // The hit width of 226 stops short of the edit button drawn at kx + 230, so clicks
                // there reach the button and not the warp.
                if (k.slot() >= 0) hit(enc(k.slot(), k.variant()), kx, ky, 226, 70, !blocked(k.travel()));
            }
        }
    }

    /**
     * Places each shelf on a 9-column tile grid. Its column comes from at[0] and its row is the
     * rank of at[1] among all distinct at[1] values, so rows pack together with no empty gaps.
     */
    void referenceContent(GuiGraphics g, float cx, float top, double mx, double my) {
        var shelves = refBlocks().stream().filter(v -> "shelf".equals(v.type) && v.at != null).toList();
        var rows = shelves.stream().map(v -> v.at[1]).distinct().sorted().toList();
        // With 8 gaps of 14, a tile is (1440 - 112) / 9 ≈ 147.56 wide, the stride is ≈ 161.56, and
        // each row adds 38px of heading plus 34px below the tile.
        float gap = 14, tile = (1440 - gap * 8) / 9, stride = tile + gap, rowH = 38 + tile + 34;
        for (var shelf : shelves) {
            // Converts the shelf's x into a column index. For example, at[0] = 212 gives 212 /
            // 70.666664 ≈ 3, which is column 3.
            int sx = Math.round(shelf.at[0] / 70.666664F), sy = rows.indexOf(shelf.at[1]);
            var tiles = safe(shelf.shelves); float x = cx + sx * stride, y = top + sy * rowH;
            refHeading(g, nz(shelf.label), x, y, tiles.size() * stride - gap);
            // Tiles that would run past the ninth column are not drawn.
            for (int i = 0; i < tiles.size() && sx + i < 9; i++)
                refTile(g, tiles.get(i), x + i * stride, y + 22 + 16, tile, mx, my);
        }
    }

    /*
     * Draws parts of a tabbed screen's reference layout: a clickable tile for a shelf entry, a market
     * page, and the table that page uses for listings. Every method paints through GuiGraphics at
     * absolute float coordinates. After drawing an element, it registers that element's click area
     * with hit(...), using a slot id, and the area is enabled only when the element allows it.
     * referenceMarket picks one of three layouts by which state-tagged blocks exist: a fallback, a
     * list with a category rail, or a split list and detail view. Nested detail blocks are drawn by
     * RefBlocks while its carded counter is raised. Lift undoes, as a try-with-resources guard, the
     * setup that lift(...) did for one region.
     */

    /**
     * The card, picture, name and state marker are drawn inside one lift. The action button or
     * badge, the tooltip and the hit area come after the lift has closed. Example with size 120 at
     * x 0: the picture is a 62 square at x 29 (60 - 31), and its y is 120 × 0.42 - 31 = 19.4.
     */
    void refTile(GuiGraphics graphics, TabsView.Shelf shelf, float x, float y, float size, double mouseX, double mouseY) {
        // A tile is live only with a non-negative slot and travel that is not blocked; a tile that
        // is not live passes -1 to lift(...).
        boolean live = shelf.slot() >= 0 && !blocked(shelf.travel());
        String state = nz(shelf.state());
        // Only the first picture is shown. With no pictures, neither the picture nor its tooltip
        // is drawn.
        TabsView.Pic pic = safe(shelf.pics()).isEmpty() ? null : shelf.pics().getFirst();
        // try-with-resources runs Lift.close() even if drawing inside the block throws, so the
        // pose and fade are always restored.
        try (Lift lift = lift(graphics, live ? enc(shelf.slot(), shelf.variant()) : -1, x, y, size, size, mouseX, mouseY, true)) {
            refCard(graphics, x, y, size, size, lift.glow);
            if (pic != null) {
                refPic(graphics, pic, x + size / 2.0F - 31.0F, y + size * 0.42F - 31.0F, 62.0F);
            }
            // The name box is inset 6 on each side and sits 38 above the bottom edge; a locked
            // tile draws it in a dimmer colour.
            refCenter(graphics, shelf.name(), x + 6.0F, y + size - 38.0F, size - 12.0F, 17.0F,
                    "lock".equals(state) ? 1945035993 : -461329, false);
            // Only the "active" and "lock" states get a marker in the top-left corner. Any other
            // state, null included, draws none.
            if ("active".equals(state)) {
                GoUi.roundRaw(graphics, x + 14.0F, y + 14.0F, 10.0F, 10.0F, 5.0F, -7353445);
            } else if ("lock".equals(state)) {
                refIcon(graphics, "lock", x + 12.0F, y + 12.0F, 18.0F, 1945035993);
            }
        }
        TabsView.Act act = shelf.act();
        // With no action, buttonW is 0 and no button is drawn; the badge is placed instead.
        float buttonW = act == null ? 0.0F : RefKit.buttonWidth(ui, nz(act.label()), true);
        float buttonX = x + size - buttonW - 8.0F;
        float buttonY = y + 8.0F;
        if (act != null) {
            // The button is drawn after the lift has closed, so it is unaffected by the lift. It
            // is enabled only when the action's own slot is non-negative and its travel is not
            // blocked.
            refButton(graphics, nz(act.label()), enc(act.slot(), act.variant()), buttonX, buttonY, buttonW, 28.0F, true,
                    act.slot() >= 0 && !blocked(act.travel()), mouseX, mouseY);
        } else {
            // Without an action, the sub badge is right-aligned 10 in from the tile's right edge.
            inlineBadge(graphics, shelf.sub(), x + size - inlineBadgeWidth(shelf.sub()) - 10.0F, y + 10.0F);
        }
        // No picture tooltip while the pointer is over the action button.
        if (pic != null && !(act != null && mouseX >= buttonX && mouseX < buttonX + buttonW && mouseY >= buttonY
                && mouseY < buttonY + 28.0F)) {
            // The tooltip area is the whole tile square.
            blocks.tip(picName(pic), mouseX, mouseY, x, y, size, size);
        }
        if (shelf.slot() >= 0) {
            // The hit rectangle covers the whole square, including the area under the action
            // button.
            hit(enc(shelf.slot(), shelf.variant()), x, y, size, size, !blocked(shelf.travel()));
        }
    }

    /**
     * The page reserves a 54-high tab strip, a top row 78 below y, and a 44-high footer at the
     * bottom. With no input field and no back block, it defers to referenceFallback. With no back
     * block, it draws a category rail, search field, sort chips and listing. Otherwise it draws a
     * narrow list beside a detail panel.
     */
    void referenceMarket(GuiGraphics graphics, float x, float y, float height, double mouseX, double mouseY) {
        // Each block is the first one whose state equals the given tag, or null if none matches.
        TabsView.Block navigation = marketBlock("market_navigation");
        TabsView.Block category = marketBlock("market-category");
        TabsView.Block back = marketBlock("market-back");
        TabsView.Block sort = marketBlock("market-sort");
        TabsView.Block listing = marketBlock("market-list");
        TabsView.Block detail = marketBlock("market-detail");
        TabsView.Block detailBar = marketBlock("market-detail-bar");
        TabsView.Block register = marketBlock("market-register");
        TabsView.Pill registerPill = register != null && !safe(register.pills).isEmpty() ? register.pills.getFirst() : null;
        // The pager is the first block typed "pager", or failing that the first block that has a
        // pill whose label contains the given text.
        TabsView.Block pager = refBlocks().stream()
                .filter(block -> "pager".equals(block.type)
                || safe(block.pills).stream().anyMatch(pill -> pill.label().contains("\ub2e4\uc74c"))).findFirst()
                .orElse(null);
        TabsView.Block empty = refFirst("empty");
        TabsView.Block input = refFirst("input");
        TabsView.Field field = input != null && !safe(input.fields).isEmpty() ? input.fields.getFirst() : null;
        // The bottom 44 units of the given height are the footer row used by the pager and the
        // register pill.
        float footY = y + height - 44.0F;
        if (navigation != null) {
            List<TabsView.Pill> tabs = safe(navigation.pills);
            // The strip is split evenly; for example, 4 tabs give 360 each. Math.max keeps the
            // divisor at least 1.
            float tabW = 1440.0F / Math.max(1, tabs.size());
            GoUi.rectRaw(graphics, x, y + 53.0F, 1440.0F, 1.0F, 587202559);
            for (int i = 0; i < tabs.size(); i++) {
                TabsView.Pill tab = tabs.get(i);
                float tabX = x + i * tabW;
                boolean primary = tab.primary();
                // Only enabled tabs highlight, and only while the pointer is in the 54-high strip.
                boolean hovered = tab.enabled() && mouseX >= tabX && mouseX < tabX + tabW && mouseY >= y && mouseY < y + 54.0F;
                if (primary) {
                    bubble(graphics, tabX + 6.0F, y + 5.0F, tabW - 12.0F, 42.0F, -10735574, 1.0F, 1.0F);
                } else if (hovered) {
                    GoUi.roundRaw(graphics, tabX + 6.0F, y + 5.0F, tabW - 12.0F, 42.0F, 21.0F, 268435455);
                }
                // A non-blank sub text is appended after two spaces.
                String text = tab.label() + (nz(tab.sub()).isBlank() ? "" : "  " + tab.sub());
                float badgeW = inlineBadgeWidth(tab.badge());
                float badgeGap = badgeW > 0.0F ? 8.0F : 0.0F;
                // The text is capped so that 24 of padding plus the badge and its gap still fit.
                // Example: tabW 360 with a 30-wide badge caps the text at 360 - 24 - 30 - 8 = 298.
                float textW = Math.min(ui.width(text, 20.0F, primary), tabW - 24.0F - badgeW - badgeGap);
                // Text, gap and badge are centred as one group. A 200-wide text with that badge
                // starts at tabX + (360 - 200 - 8 - 30) / 2 = tabX + 61.
                float textX = tabX + (tabW - textW - badgeGap - badgeW) / 2.0F;
                refCenter(graphics, text, textX, y + 16.0F, textW, 20.0F, primary ? -10848 : -1494293287, primary);
                inlineBadge(graphics, tab.badge(), textX + textW + badgeGap, y + 16.0F);
                if (tab.slot() >= 0) {
                    // Tabs pass their slot directly to hit(...) instead of encoding it with a
                    // variant.
                    hit(tab.slot(), tabX, y, tabW, 54.0F, tab.enabled());
                }
            }
        }
        // Example with height 600: footY is y + 556. The fallback area is then 556 - 10 - 78 = 468
        // tall with a register pill and 522 without one.
        if (field == null && back == null) {
            if (registerPill != null) {
                float pillW = ui.width(registerPill.label(), 16.0F, false) + 60.0F;
                refPill(graphics, registerPill, x + 1440.0F - pillW, footY, pillW, 44.0F, mouseX, mouseY);
            }
            referenceFallback(graphics, x, y + 78.0F, 1440.0F, (registerPill == null ? y + height : footY - 10.0F) - (y + 78.0F),
                    mouseX, mouseY);
            return;
        }
        // Both remaining layouts draw at fixed positions, so scroll and contentHeight are cleared
        // before them.
        contentHeight = 0.0F;
        scroll = 0.0F;
        float topY = y + 78.0F;
        // The body starts 64 below the top row, which leaves room for the 44-high field, and ends
        // 10 above the footer.
        float bodyY = topY + 64.0F;
        float bodyH = footY - 10.0F - bodyY;
        if (back == null) {
            float railX = x;
            // The rail takes 196: a 180-wide card plus a 16 gap. With no category block it is 0,
            // and the main area spans the full 1440.
            float railW = category == null ? 0.0F : 196.0F;
            float mainX = railX + railW;
            float mainW = 1440.0F - railW;
            if (category != null) {
                refCard(graphics, railX, topY, 180.0F, footY - 10.0F - topY, false);
            }
            List<TabsView.Pill> categories = category == null ? List.of() : safe(category.pills);
            for (int i = 0; i < categories.size(); i++) {
                TabsView.Pill pill = categories.get(i);
                // Rows step by 50: a 42-high row plus an 8 gap.
                float rowY = topY + 8.0F + i * 50;
                boolean primary = pill.primary();
                // Primary pills and pills without a slot never show the hover highlight.
                boolean hovered = pill.enabled() && !primary && pill.slot() >= 0 && mouseX >= railX + 6.0F
                        && mouseX < railX + 180.0F - 6.0F && mouseY >= rowY && mouseY < rowY + 42.0F;
                if (primary) {
                    GoUi.picked(graphics, railX + 6.0F, rowY, 168.0F, 42.0F, 10.0F, 1.0F);
                } else if (hovered) {
                    GoUi.roundRaw(graphics, railX + 6.0F, rowY, 168.0F, 42.0F, 10.0F, 318767103);
                }
                // The colour is chosen by priority: primary, then enabled, then disabled.
                int color = primary ? -10848 : pill.enabled() ? -461329 : 1760156869;
                refText(graphics, pill.label(), railX + 20.0F, rowY + 13.0F, 100.0F, 16.0F, color, primary);
                ui.right(graphics, nz(pill.sub()), railX + 180.0F - 20.0F, rowY + 13.0F, 15.0F,
                        primary ? -10848 : pill.enabled() ? -1494293287 : 1760156869, false);
                if (pill.slot() >= 0) {
                    hit(pill.slot(), railX + 6.0F, rowY, 168.0F, 42.0F, pill.enabled());
                }
            }
            // The field shrinks by the chip width plus a 16 gap, so the chips fit right-aligned
            // beside it.
            float sortW = sort == null ? 0.0F : chipsWidth(sort.pills);
            if (field != null) {
                refField(graphics, field, mainX, topY, mainW - (sortW > 0.0F ? sortW + 16.0F : 0.0F), 44.0F, mouseX, mouseY);
            }
            if (sort != null) {
                chipsRight(graphics, sort.pills, mainX + mainW, topY, mouseX, mouseY);
            }
            refCard(graphics, mainX, bodyY, mainW, bodyH, false);
            if (listing != null) {
                List<TabsView.Row> rows = safe(listing.rows);
                // Rows are capped at 68 high, and 54 is set aside for the header. Dividing by at
                // least 8 keeps short lists from stretching: with bodyH 400 and 5 rows, (400 - 54)
                // / 8 = 43.25.
                marketTable(graphics, nz(listing.label) + " \u00b7 " + nz(listing.value), safe(listing.spans), rows, mainX,
                        bodyY, mainW, Math.min(68.0F, (bodyH - 54.0F) / Math.max(8, rows.size())), 190.0F, mouseX, mouseY);
            } else {
                marketEmpty(graphics, empty, mainX, bodyY, mainW, bodyH, mouseX, mouseY);
            }
            // The pager is centred under the main area.
            pagerCenter(graphics, pager, mainX + mainW / 2.0F, footY, mouseX, mouseY);
            if (registerPill != null) {
                float pillW = ui.width(registerPill.label(), 16.0F, false) + 60.0F;
                refPill(graphics, registerPill, mainX + mainW - pillW, footY, pillW, 44.0F, mouseX, mouseY);
            }
            return;
        }
        // In the split layout the list is fixed at 432 wide, with a 16 gap; the detail gets the
        // remaining 1440 - 448 = 992.
        float listW = 432.0F;
        float detailX = x + listW + 16.0F;
        float detailW = 1440.0F - listW - 16.0F;
        TabsView.Pill backPill = safe(back.pills).isEmpty() ? null : back.pills.getFirst();
        // The back pill is its label width plus 34. The field then starts 8 after it and takes the
        // rest of the list width.
        float backW = backPill == null ? 0.0F : ui.width(backPill.label(), 16.0F, false) + 34.0F;
        if (backPill != null) {
            refPill(graphics, backPill, x, topY, backW, 44.0F, mouseX, mouseY);
        }
        if (field != null) {
            refField(graphics, field, x + backW + (backW > 0.0F ? 8 : 0), topY, listW - backW - (backW > 0.0F ? 8 : 0), 44.0F,
                    mouseX, mouseY);
        }
        refCard(graphics, x, bodyY, listW, bodyH, false);
        if (listing != null) {
            // The list table has no header: an empty title, no columns, 64-high rows and a column
            // width of 0.
            marketTable(graphics, "", List.of(), safe(listing.rows), x, bodyY, listW, 64.0F, 0.0F, mouseX, mouseY);
        } else {
            marketEmpty(graphics, empty, x, bodyY, listW, bodyH, mouseX, mouseY);
        }
        pagerCenter(graphics, pager, x + listW / 2.0F, footY, mouseX, mouseY);
        // The detail card starts at topY, beside the back pill and field, and runs down to 10
        // above the footer.
        float detailH = footY - 10.0F - topY;
        refCard(graphics, detailX, topY, detailW, detailH, false);
        if (detail == null) {
            return;
        }
        if (detail.item > 0) {
            refPic(graphics, new TabsView.Pic(detail.item, "", 1, "", ""), detailX + 24.0F, topY + 22.0F, 48.0F);
        }
        TabsView.Pill action = safe(detail.pills).isEmpty() ? null : detail.pills.getFirst();
        // Space for the action pill is taken from the width of both title lines.
        float actionW = action == null ? 0.0F : ui.width(action.label(), 16.0F, false) + 40.0F;
        refText(graphics, detail.label, detailX + 88.0F, topY + 24.0F, detailW - 112.0F - actionW, 21.0F, -461329, true);
        refText(graphics, detail.sub, detailX + 88.0F, topY + 54.0F, detailW - 112.0F - actionW, 12.0F, -1494293287, false);
        if (action != null) {
            refPill(graphics, action, detailX + detailW - 24.0F - actionW, topY + 26.0F, actionW, 40.0F, mouseX, mouseY);
        }
        refText(graphics, detail.right, detailX + 24.0F, topY + 100.0F, 300.0F, 12.0F, -1494293287, false);
        refText(graphics, detail.value, detailX + 24.0F, topY + 120.0F, 400.0F, 28.0F, -7510, true);
        // The bar text follows the value, measured at the same bold size 28, with a 16 gap (40 -
        // 24).
        refText(graphics, timed(nz(detail.barText), detail.until), detailX + 40.0F + ui.width(nz(detail.value), 28.0F, true),
                topY + 132.0F, detailW - 80.0F, 14.0F, -1494293287, false);
        List<TabsView.Block> parts = safe(detail.items);
        if (!parts.isEmpty()) {
            // Parts start higher, at 96, when there is no value line; otherwise they start at 170,
            // below it.
            float partY = nz(detail.value).isEmpty() ? topY + 96.0F : topY + 170.0F;
            // 108 at the bottom is kept for the detail bar when there is one; otherwise a 24
            // margin is kept.
            float partsEnd = topY + detailH - (detailBar != null ? 108 : 24);
            blocks.carded++;
            // The finally block lowers carded even if drawing a part throws, so the counter stays
            // balanced.
            try {
                for (int i = 0; i < parts.size(); i++) {
                    TabsView.Block part = parts.get(i);
                    // The last part fills the remaining space; the others are measured first.
                    float partH = i == parts.size() - 1 ? partsEnd - partY
                            : blocks.block(graphics, part, detailX + 24.0F, partY, detailW - 48.0F, 0.0F, mouseX, mouseY, false);
                    // The earlier call, with height 0 and a final argument of false, returned the
                    // measured height; this call draws with the final height.
                    blocks.block(graphics, part, detailX + 24.0F, partY, detailW - 48.0F, partH, mouseX, mouseY, true);
                    partY += partH + 16.0F;
                }
            } finally {
                blocks.carded--;
            }
        } else {
            List<TabsView.Span> spans = safe(detail.spans);
            // The first span becomes the title and the rest become columns; with one span,
            // subList(1, 1) gives no columns.
            marketTable(graphics, spans.isEmpty() ? "" : spans.getFirst().text(),
                    spans.isEmpty() ? List.of() : spans.subList(1, spans.size()), safe(detail.rows), detailX, topY + 170.0F,
                    detailW, spans.isEmpty() ? 46.0F : 52.0F, 140.0F, mouseX, mouseY);
        }
        if (detailBar != null) {
            // The bar sits 92 above the detail bottom, inside the 108 kept for it.
            float barY = topY + detailH - 92.0F;
            GoUi.rectRaw(graphics, detailX + 16.0F, barY, detailW - 32.0F, 1.0F, 385875967);
            refText(graphics, detailBar.sub, detailX + 24.0F, barY + 20.0F, detailW / 2.0F, 12.0F, -1494293287, false);
            refText(graphics, detailBar.label, detailX + 24.0F, barY + 42.0F, detailW / 2.0F, 22.0F,
                    RefBlocks.color(detailBar.color, -7510), true);
            float right = detailX + detailW - 24.0F;
            List<TabsView.Pill> barPills = safe(detailBar.pills);
            // Pills are placed right to left with 10 between them, so the list order still reads
            // left to right.
            for (int i = barPills.size() - 1; i >= 0; i--) {
                TabsView.Pill pill = barPills.get(i);
                float pillW = ui.width(pill.label(), 16.0F, false) + 48.0F;
                float pillX = right - pillW;
                refPill(graphics, pill, pillX, barY + 24.0F, pillW, 44.0F, mouseX, mouseY);
                right = pillX - 10.0F;
            }
        }
    }

    TabsView.Block marketBlock(String state) {
        // state.equals(...) tolerates blocks whose state is null; with no match the result is
        // null.
        return refBlocks().stream().filter(block -> state.equals(block.state)).findFirst().orElse(null);
    }

    void marketEmpty(GuiGraphics graphics, TabsView.Block block, float x, float y, float width, float height, double mouseX,
            double mouseY) {
        // With no block, fixed text is shown; otherwise the block's value is shown.
        refCenter(graphics, block == null ? "\ub9e4\ubb3c \uc5c6\uc74c" : block.value, x, y + height / 2.0F - 12.0F, width,
                20.0F, -1494293287, false);
        if (block != null) {
            List<TabsView.Pill> pills = safe(block.pills);
            for (int i = 0; i < pills.size(); i++) {
                // Pills step by 196 (180 wide plus a 16 gap). Only the first is centred; later
                // ones extend to its right.
                refPill(graphics, pills.get(i), x + width / 2.0F - 90.0F + i * 196, y + height / 2.0F + 28.0F,
                        180.0F, 44.0F, mouseX, mouseY);
            }
        }
    }

    /**
     * The header appears when there is a title or columns, and the rows then start 48 down instead
     * of 10. Columns are right-aligned at columnWidth steps in from the right edge.
     */
    void marketTable(GuiGraphics graphics, String title, List<TabsView.Span> columns, List<TabsView.Row> rows, float x,
            float y, float width, float rowHeight, float columnWidth, double mouseX, double mouseY) {
        float rowsY = y + 10.0F;
        boolean header = !(title.isEmpty() && columns.isEmpty());
        if (header) {
            refText(graphics, title, x + 24.0F, y + 15.0F, width - 48.0F - columns.size() * columnWidth, 15.0F, -1494293287, false);
            for (int i = 0; i < columns.size(); i++) {
                ui.right(graphics, columns.get(i).text(), x + width - 24.0F - (columns.size() - 1 - i) * columnWidth, y + 15.0F,
                        15.0F, -1494293287, false);
            }
            GoUi.rectRaw(graphics, x + 16.0F, y + 42.0F, width - 32.0F, 1.0F, 385875967);
            rowsY = y + 48.0F;
        }
        // If any row has an item, every row indents its text by the picture size, so the names
        // line up.
        boolean withItems = rows.stream().anyMatch(row -> row.item() > 0);
        for (int i = 0; i < rows.size(); i++) {
            TabsView.Row row = rows.get(i);
            float rowY = rowsY + i * rowHeight;
            boolean primary = row.primary();
            boolean hovered = row.enabled() && row.slot() >= 0 && !primary && mouseX >= x + 8.0F && mouseX < x + width - 8.0F
                    && mouseY >= rowY && mouseY < rowY + rowHeight;
            if (primary) {
                GoUi.picked(graphics, x + 8.0F, rowY + 2.0F, width - 16.0F, rowHeight - 4.0F, 10.0F, 1.0F);
            } else if (hovered) {
                GoUi.roundRaw(graphics, x + 8.0F, rowY + 2.0F, width - 16.0F, rowHeight - 4.0F, 10.0F, 402653183);
            }
            // The values are copied into a new list, so the fallback value can be added without
            // touching the row's own list.
            List<TabsView.Span> values = new ArrayList<>(safe(row.valueSpans()));
            if (values.isEmpty() && !nz(row.value()).isEmpty()) {
                values.add(new TabsView.Span(row.value(), row.valueColor(), false));
            }
            float textX = x + 24.0F;
            if (withItems) {
                // For example, a row height of 64 gives 40, and 52 gives 32.
                float picSize = Math.min(40.0F, rowHeight - 20.0F);
                if (row.item() > 0) {
                    refPic(graphics, new TabsView.Pic(row.item(), "", 1, "", ""), x + 24.0F, rowY + (rowHeight - picSize) / 2.0F,
                            picSize);
                }
                textX += picSize + 16.0F;
            }
            // With a header, the full value columns are reserved. Without one, the first value's
            // width plus 16 is reserved. Example: width 432, no items, an 80-wide value: 432 - 24
            // - 96 - 24 - 8 = 280.
            float textW = x + width - 24.0F - (values.isEmpty() ? 0.0F
                    : header ? values.size() * columnWidth
                    : ui.width(timed(values.getFirst().text(), row.until()), 16.0F, false) + 16.0F)
                    - textX - 8.0F;
            String desc = timed(row.desc(), row.until());
            int color = primary ? -10848 : -461329;
            // Without a description, the name is centred in one line. With one, the name and the
            // description are stacked in a 35-high block.
            if (desc.isEmpty()) {
                refText(graphics, row.name(), textX, rowY + (rowHeight - 16.0F) / 2.0F, textW, 16.0F,
                        !header && !withItems ? -1494293287 : color, false);
            } else {
                refText(graphics, row.name(), textX, rowY + (rowHeight - 35.0F) / 2.0F, textW, 17.0F, color, false);
                refText(graphics, desc, textX, rowY + (rowHeight - 35.0F) / 2.0F + 23.0F, textW, 12.0F,
                        primary ? -922757728 : -1494293287, false);
            }
            for (int j = 0; j < values.size(); j++) {
                TabsView.Span span = values.get(j);
                float valueX = x + width - 24.0F - (values.size() - 1 - j) * columnWidth;
                float size = span.bold() ? 18.0F : 16.0F;
                // The colour is chosen by priority: primary, then bold, then the span's own
                // colour.
                int valueColor = primary ? -10848 : span.bold() ? -7510 : RefBlocks.color(span.color(), -461329);
                String text = timed(span.text(), row.until());
                if (header) {
                    // Only header columns have a fixed width, so only there is the text fitted to
                    // columnWidth - 16.
                    text = ui.fit(text, columnWidth - 16.0F, size, span.bold());
                }
                ui.right(graphics, text, valueX, rowY + (rowHeight - size) / 2.0F, size, valueColor, span.bold());
            }
            boolean nextPrimary = i + 1 < rows.size() && rows.get(i + 1).primary();
            // No separator is drawn after the last row or next to a primary row.
            if (i + 1 < rows.size() && !primary && !nextPrimary) {
                GoUi.rectRaw(graphics, x + 24.0F, rowY + rowHeight - 1.0F, width - 48.0F, 1.0F, 234881023);
            }
            if (row.slot() >= 0) {
                hit(row.slot(), x + 8.0F, rowY, width - 16.0F, rowHeight, row.enabled());
            }
        }
    }

    static float railShift(float offset) {
        // For example, an offset of 0 gives 8, and 180 gives 98.
        return (offset + 16.0F) / 2.0F;
    }

    /*
     * Draws the reference and storage tabs of a tabbed client screen by turning blocks from the
     * current TabsView into cards, rails, toolbars, grids, pagers and storage cells, each with hover
     * hit areas. referenceDex picks a section renderer from the selected segment. The section
     * renderers share dexGrid and show the "empty" block when a block they need is absent. Hovered or
     * highlighted regions are wrapped in try-with-resources Lift scopes, so drawing meant to be lifted
     * must happen before the scope closes. referenceStorage also writes TabbedStorageMenu.capacity as
     * it draws, and nodeStack caches item stacks parsed from node text.
     */

    /** Pokédex reference: segment rail + section content. */
    void referenceDex(GuiGraphics g, float x, float top, double mx, double my) {
        List<String> segs = safe(view.segments());
        float cx = x;
        float w = 1440.0F;
        if (!segs.isEmpty()) {
            // Once the rail is drawn, content starts 196 px to its right (180 rail plus a 16 gap)
            // and loses that width, e.g. 1440 becomes 1244.
            float railX = cx - railShift(180);
            List<TabsView.Pill> rail = new ArrayList<>();
            for (int i = 0; i < segs.size(); i++) {
                boolean on = i == view.segment();
                // The selected pill gets slot -1 so clicking it does nothing; every other pill
                // encodes segmentSlot with its own index.
                rail.add(new TabsView.Pill(segs.get(i), on ? -1 : enc(view.segmentSlot(), i), on, !on, true));
            }
            try (var hold = lift(g, -1, railX, top, 180, segs.size() * 56, mx, my, true)) {
                RefDrop.column(this, g, "dex-section", rail, railX, top, 180, 48, 56, mx, my);
            }
            cx = railX + 180 + 16;
            w -= 180 + 16;
        }
        // With no segments the first section is shown.
        int seg = segs.isEmpty() ? 0 : view.segment();
        // The selected segment picks the content surface; anything else shows the empty block.
        switch (seg) {
            case 0 -> referenceDexPokemon(g, cx, top, w, mx, my);
            case 1 -> referenceDexMoves(g, cx, top, w, mx, my);
            case 2 -> referenceDexItems(g, cx, top, w, mx, my);
            default -> {
                var fb = refFirst("empty");
                if (fb != null) blocks.block(g, fb, cx, top, w, 420, mx, my, true);
            }
        }
    }

    /** Pokédex/포켓몬: summary/progress, toolbar, grid and pager, or the empty state. */
    void referenceDexPokemon(GuiGraphics g, float x, float y, float w, double mx, double my) {
        var track = refFirst("track");
        // captured/total as "done/total" in the meta text (commas allowed).
        Matcher cap = Pattern.compile("([0-9,]+)/([0-9,]+)").matcher(view.meta());
        int done = 0, total = 0;
        // For example, meta "1,234/2,000" gives done 1234 and total 2000. If there is no match,
        // both stay 0.
        if (cap.find()) {
            done = Integer.parseInt(cap.group(1).replace(",", ""));
            total = Integer.parseInt(cap.group(2).replace(",", ""));
        }
        try (var hold = lift(g, -1, x, y, w, 96, mx, my, true)) {
            refCard(g, x, y, w, 96, false);
            refText(g, "포획한 포켓몬", x + 26, y + 18, 220, 14, 0xA6EEE4D9, false);
            refText(g, String.valueOf(done), x + 26, y + 43, 184, 30, 0xFFF8F5EF, true);
            // Smaller, dimmer "/ total" placed right after the big count.
            refText(g, "/ " + total + "종", x + 34 + ui.width(String.valueOf(done), 30, true), y + 53,
                    184, 17, 0xA6EEE4D9, false);
            if (track != null) {
                var nodes = safe(track.nodes);
                // For example, w 1244 gives a 713 px line.
                float fill = w - 531;   // track line length between the count and the milestone text
                GoUi.roundRaw(g, x + 282, y + 37, fill, 3, 1.5f, 0x24E9D8BA);
                for (int i = 0; i < nodes.size(); i++) {
                    var n = nodes.get(i);
                    // Nodes are spread evenly from x+259 across fill. With 5 nodes and fill 713
                    // the step is 178.25. Math.max keeps a single node from dividing by zero and
                    // places it at x+259.
                    float cxp = x + 259 + i * (fill / Math.max(1, nodes.size() - 1));
                    try (var lift = lift(g, n.slot() >= 0 ? enc(n.slot(), n.variant()) : -1,
                            cxp, y + 15, 46, 46, mx, my, false)) {
                        GoUi.roundRaw(g, cxp, y + 15, 46, 46, 23, 0xFF6C6256);
                        GoUi.ringRaw(g, cxp, y + 15, 46, 46, 23, 1, "ready".equals(n.state()) ? 0x9CE8C998 : 0x20FFFFFF);
                        refPic(g, n.pic(), cxp + 7, y + 22, 32);
                    }
                    refCenter(g, n.label(), cxp - 15, y + 69, 76, 13, 0xA6EEE4D9, false);
                    // The hit area reaches 6 px past the 46 px circle on each side and extends
                    // down over the label.
                    if (n.slot() >= 0) hit(enc(n.slot(), n.variant()), cxp - 6, y + 9, 58, 78, true);
                }
                // 다음 완성도 보상: the first node beyond the bar; its label is a percentage.
                var nextNode = nodes.stream().filter(nd -> nd.at() > track.bar).findFirst().orElse(null);
                // When no node lies beyond the bar, every milestone is reached and pct is taken as
                // 100.
                int pct = nextNode == null ? 100 : Integer.parseInt(nextNode.label().replace("%", ""));
                refText(g, "다음 완성도 보상", x + w - 177, y + 26, 151, 15, 0xA6EEE4D9, false);
                refText(g,
                        nextNode == null ? "모두 달성했습니다"
                                : nextNode.label() + "까지 " + Math.max(0, (total * pct + 99) / 100 - done) + "종",
                        x + w - 177, y + 50, 151, 15, 0xA6EEE4D9, false);
            }
        }
        // Search field.
        var toolbar = refFirst("input");
        if (toolbar != null && !safe(toolbar.fields).isEmpty())
            refField(g, toolbar.fields.getFirst(), x, y + 118, 405, 44, mx, my);
        // right tracks the next free x after the left-side controls, so the buttons laid out from
        // the right edge can stop before them.
        float right = x + 405 + 16;                                                                     // controls flow rightward
        // Region dropdown.
        var regions = refStyle("dropdown", "dex-region");
        if (regions != null) {
            RefDrop.drop(this, g, regions, right, y + 118, 200, 44, mx, my);
            right += 200 + 16;
        }
        // Filter pills from the first pills block.
        var typeRow = refBlocks().stream().filter(b -> "pills".equals(b.type)).toList();
        if (!typeRow.isEmpty()) {
            var tps = safe(typeRow.getFirst().pills);
            float pw = chipsWidth(tps);
            refChips(g, tps, right, y + 118, pw, mx, my);
            right += pw;
        }
        // List rows as buttons, laid out from the right edge leftward.
        var vrow = refFirst("list");
        float x2 = x + w;
        if (vrow != null) for (var b : safe(vrow.rows)) {
            String label = (nz(b.name()) + " " + nz(b.pill())).strip();
            // Each width is the label text plus 40 px. The loop ends at the first button that
            // would come within 8 px of the left controls, so later rows are dropped rather than
            // wrapped.
            float bw = ui.width(label, 16, false) + 24 + 16;
            if (x2 - bw < right + 8) break;                 // never collide with left controls
            refButton(g, label, b.pillSlot(), x2 - bw, y + 118, bw, 44, b.primary(), b.enabled(), mx, my);
            if (!nz(b.desc()).isEmpty()) blocks.tip(b.desc(), mx, my, x2 - bw, y + 118, bw, 44);
            x2 -= bw + 8;
        }
        // Grid below the toolbar, or the empty block when no sprites were sent.
        var empty = refFirst("empty");
        // The empty block is drawn only when no sprites block exists, and dexGrid returns at once
        // in that case, so exactly one of the two appears.
        if (empty != null && refFirst("sprites") == null)
            blocks.block(g, empty, x, y + 182, w, 420, mx, my, true);
        dexGrid(g, refFirst("sprites"), x, y + 182, w, mx, my);
        // The pager is 240 px wide, right-aligned and fixed at y+772 however many rows the grid
        // has.
        refPager(g, refFirst("pager"), x + w - 240, y + 772, 240, mx, my);
    }

    /** Shared dex card grid: 7 columns of 130px cards, 12px gaps, 142px row pitch. */
    void dexGrid(GuiGraphics g, TabsView.Block sprites, float x, float y, float w, double mx, double my) {
        if (sprites == null) return;
        // Seven columns share the width left after six 12 px gaps, e.g. w 1244 gives cw ≈ 167.4.
        // Cell 9 falls in column 2, row 1, at sx = x + 2*(cw+12) and sy = y+142.
        float cw = (w - 72) / 7;
        var cells = safe(sprites.nodes);
        for (int i = 0; i < cells.size(); i++) {
            var s = cells.get(i);
            float sx = x + (i % 7) * (cw + 12), sy = y + (i / 7) * 142;
            // "seen" and "unknown" cells get the cooler label colour.
            boolean known = "seen".equals(s.state()) || "unknown".equals(s.state());
            // Cells with a negative slot pass -1 to lift and get no hit area. The scope's glow
            // feeds refCard.
            try (var lift = lift(g, s.slot() >= 0 ? enc(s.slot(), s.variant()) : -1, sx, sy, cw, 130, mx, my, true)) {
                refCard(g, sx, sy, cw, 130, lift.glow);
                refPic(g, s.pic(), sx + (cw - 74) / 2, sy + 7, 74);
                refCenter(g, nz(s.label()), sx + 8, sy + 83, cw - 16, 17,
                        known ? 0x9CE8DEC5 : 0xFFFFF2DE, false);
                refCenter(g, nz(s.sub()), sx + 8, sy + 106, cw - 16, 12, 0x93DDCDB2, false);
            }
            if (s.slot() >= 0) hit(enc(s.slot(), s.variant()), sx, sy, cw, 130, true);
        }
    }

    /** Items section: search field, kind dropdown, grid and pager. */
    void referenceDexItems(GuiGraphics g, float x, float y, float w, double mx, double my) {
        var itool = refFirst("input");
        if (itool != null && !safe(itool.fields).isEmpty())
            refField(g, itool.fields.getFirst(), x, y, 405, 44, mx, my);
        // Kind dropdown, marked active when one of its chips is primary.
        var kind = refStyle("dropdown", "dex-item-kind");
        if (kind != null) {
            // The extra argument marks the dropdown active when any of its pills is both a chip
            // and primary.
            RefDrop.drop(this, g, kind, x + 405 + 16, y, 200, 44,
                    safe(kind.pills).stream().anyMatch(p -> p.chip() && p.primary()), mx, my);
        }
        var empty = refFirst("empty");
        if (empty != null && refFirst("sprites") == null)
            blocks.block(g, empty, x, y + 64, w, 420, mx, my, true);
        dexGrid(g, refFirst("sprites"), x, y + 64, w, mx, my);
        refPager(g, refFirst("pager"), x + w - 240, y + 772, 240, mx, my);
    }

    /** Moves section: search field, filter pills, type/feature dropdowns and the scrolled move rows. */
    void referenceDexMoves(GuiGraphics g, float x, float y, float w, double mx, double my) {
        var mtool = refFirst("input");
        if (mtool != null && !safe(mtool.fields).isEmpty())
            refField(g, mtool.fields.getFirst(), x, y, 320, 44, mx, my);
        float refX = x + 320 + 16;
        var pillsB = refFirst("pills");
        if (pillsB != null) {
            var ps = safe(pillsB.pills);
            float pw = chipsWidth(ps);
            refChips(g, ps, refX, y, pw, mx, my);
            refX += pw + 16;
        }
        // Dropdowns continue from refX: type is 150 px and feature 190 px, each followed by 12 px.
        // An absent dropdown takes no space.
        for (String picker : new String[]{"dex-move-type", "dex-move-feature"}) {
            var dd = refStyle("dropdown", picker);
            if (dd != null) {
                boolean anyPrimary = safe(dd.pills).stream().anyMatch(p -> p.chip() && p.primary());
                float dw = "dex-move-type".equals(picker) ? 150 : 190;
                RefDrop.drop(this, g, dd, refX, y, dw, 44, anyPrimary, mx, my);
                refX += dw + 12;
            }
        }
        var moves = refFirst("moves");
        if (moves != null) {
            // Controls stay fixed; only the move rows scroll inside the card.
            try (var glass = lift(g, -1, x, y + 60, w, 746, mx, my, true)) {
                refCard(g, x, y + 60, w, 746, false);
                // Rows start 8 px below the card top and are given a 730 px height inside the 746
                // px card.
                RefDex.movesScrolled(blocks, g, moves, x, y + 68, w, 60 + 670, mx, my);
            }
        } else {
            var fb = refFirst("empty");
            if (fb != null) blocks.block(g, fb, x, y + 60, w, 420, mx, my, true);
        }
    }

    /** Chip labels of the storage tabs, empty when no chips block was sent. */
    List<String> chipLabels() {
        return view.chips() == null ? List.of() : safe(view.chips().labels());
    }

    /** Storage: bag tabs with sliding selection bubble, the bag and inventory panels and all 90 cells. */
    void referenceStorage(GuiGraphics g, float x, double mx, double my) {
        float x0 = x;
        var bags = safe(view.bags());
        List<String> labels = chipLabels();
        int chipsOn = view.chips() == null ? -1 : view.chips().on();
        int chipsSlot = view.chips() == null ? -1 : view.chips().slot();
        // Storage window size: the selected bag's size, capped at 54.
        int windowCap = 54;
        // The last selected bag with a positive size sets the cap, e.g. size 27 gives 27 and size
        // 90 gives 54. With no such bag the cap stays 54.
        for (var b : bags)
            if ("selected".equals(b.state()) && b.size() > 0) windowCap = Math.min(54, b.size());
        // Written during drawing, so this static capacity follows whichever bag was selected on
        // the latest frame.
        TabbedStorageMenu.capacity = windowCap;

        // Tab backgrounds: translucent glass + hairline.
        for (int i = 0; i < labels.size(); i++) {
            // Tab width is the text plus 42 px, plus 30 more for bag-backed tabs. All three passes
            // repeat this formula so backgrounds, bubble and foreground line up, and they must
            // change together.
            float bw = ui.width(labels.get(i), 16, false) + 42 + (i < bags.size() ? 30 : 0);
            GoUi.roundRaw(g, x0, 223, bw, 40, 22, 0x15EFE2CB);
            GoUi.ringRaw(g, x0, 223, bw, 40, 22, 1, 0x1BFFFFFF);
            x0 += bw + 8;
        }
        // Separate passes put the bubble above every tab background and below all icons and
        // labels.
        x0 = x;
        for (int i = 0; i < labels.size(); i++) {
            String lbl = labels.get(i);
            float bw = ui.width(lbl, 16, false) + 42 + (i < bags.size() ? 30 : 0);
            if (i == chipsOn) { // the selection bubble slides to the selected tab
                float[] sd = slide("ref:bag", x0, x0 + bw, 2);
                // The bubble spans sd[0] to sd[1]. Its height shrinks by sd[2] and stays
                // vertically centred, e.g. sd[2] 0.5 gives 20 px at y 233.
                float bh = 40 * (1 - sd[2]);
                bubble(g, sd[0], 223 + (40 - bh) / 2, sd[1] - sd[0], bh, 0xFF5C302A, 1f, 1f);
            }
            x0 += bw + 8;
        }
        // Icons, labels, fill bars and hit areas above the bubble.
        float lx = x;
        for (int lIndex = 0; lIndex < labels.size(); lIndex++) {
            String lbl = labels.get(lIndex);
            float bw = ui.width(lbl, 16, false) + 42 + (lIndex < bags.size() ? 30 : 0);
            boolean hasLook = lIndex < bags.size();                              // tabs backed by a bag get an icon + bar
            boolean locked = hasLook && "locked".equals(bags.get(lIndex).state());
            // Locked bags show a lock glyph, open bags their item icon.
            if (locked)
                refIcon(g, "lock", lx + 15, 234, 18, 0x73EEE4D9);
            else if (hasLook)
                GoUi.item(g, bagStack(bags.get(lIndex)), lx + 12, 231, 24);
            refCenter(g, lbl, lx + (hasLook ? 39 : 10), 234, bw - (hasLook ? 49 : 20), 16, locked ? 0x73EEE4D9 : lIndex == chipsOn ? 0xFFFFD5A0 : 0xFFF8F5EF, false);
            if (hasLook && !locked) {
                var bag = bags.get(lIndex);
                // Bags in state "next" and bags of size zero get no bar, which also avoids
                // dividing by zero.
                if (!"next".equals(bag.state()) && bag.size() > 0) {
                    // The ratio is capped at 1. For example, 40/50 is 0.8 and picks the middle
                    // colour, and a full bag picks the first colour. A minimum width of 5 keeps
                    // tiny fills visible.
                    float fill = Math.min(1f, (float) bag.used() / bag.size());
                    float barX = lx + 14;
                    float barWidth = bw - 28;
                    GoUi.roundRaw(g, barX, 270, barWidth, 5, 2.5f, 0x30EFE2CB);
                    if (fill > 0) GoUi.roundRaw(g, barX, 270, Math.max(5, barWidth * fill), 5, 2.5f,
                            fill >= 1 ? 0xE0D97B6B : fill >= .8f ? 0xE0E6B36A : 0xC8DBC091);
                }
            }
            // The selected tab and locked tabs get no hit area.
            if (lIndex != chipsOn && !locked) hit(enc(chipsSlot, lIndex), lx, 223, bw, 40, true);   // locked tabs don't switch
            lx += bw + 8;
        }
        // Left panel: the opened bag.
        titledCard(g, (nz(view.storageTitle())).isEmpty() ? "가방" : view.storageTitle(), x, 287, 708, 532, 560);
        // Right panel: the inventory.
        titledCard(g, "인벤토리", x + 732, 287, 708, 532, 560);
        // All 90 cells; visual cell i is menu slot i.
        int filled = 0;
        for (int i = 0; i < 90; i++) {
            // menu must be a ChestMenu with at least 90 slots, or the cast or getSlot call fails.
            var stack = ((ChestMenu) menu).getSlot(i).getItem();
            float[] rect = storageCell(i);
            // storageCell returns half-scale coordinates, which are doubled and shifted by
            // canvasW()-960. The hover test is half-open, so two neighbouring cells never both
            // count as hovered.
            float cx = rect[0] * 2 + (canvasW() - 960), cy = rect[1] * 2;
            float cs = 68;
            boolean over = mx >= cx && mx < cx + cs && my >= cy && my < cy + cs;
            // Only non-empty storage cells (first 54) count towards the "N / M" figure.
            if (i < 54 && !stack.isEmpty()) filled++;
            // A spring per cell index eases toward 1 while the cell is hovered, and h blends the
            // fill and ring colours between their resting and hover values.
            float h = springs.to("cell:" + i, over ? 1 : 0, Springs.GLOW);
            GoUi.roundRaw(g, cx, cy, cs, cs, 12, blend(0x23221A13, 0x1BE6D4B2, h));
            GoUi.ringRaw(g, cx, cy, cs, cs, 12, 1, blend(0x0DFFFFFF, 0x3AE7D4B3, h));
            // Icons and counts are skipped while fade is below 0.3, and a count is drawn only for
            // stacks above 1.
            if (!stack.isEmpty() && fade >= .3f) {
                float is = 44;
                GoUi.item(g, stack, cx + (cs - is) / 2, cy + (cs - is) / 2, is);
                if (stack.getCount() > 1)
                    ui.right(g, String.valueOf(stack.getCount()), cx + cs - 7, cy + cs - 20, 13, 0xFFF8EDD5, true);
            }
            // Inactive slots get the closed veil.
            if (!((ChestMenu) menu).getSlot(i).isActive()) GoUi.shutCell(g, cx, cy, cs, 12);
        }
        // Used storage cells over the window size.
        ui.right(g, filled + " / " + windowCap, x + 684, 319, 15, 0xA6EEE4D9, false);
    }

    /** Placeholder for empty tiles; its slot is -1, so it is never clickable. */
    static final TabsView.Node EMPTY_NODE = new TabsView.Node("", "", "", null, "", 0, -1, 0, "", null, null);

    /** Parsed stacks keyed by the node's tex; cleared once it holds more than 512 entries. */
    final Map<String, ItemStack> parsedStacks = new HashMap<>();

    /** Stack from the node's tex (JSON, or SNBT under "psc_snbt"), else the client item for its pic;
     *  EMPTY when the node has no pic. */
    ItemStack nodeStack(TabsView.Node n) {
        if (n.pic() == null) return ItemStack.EMPTY;
        // Parsing needs the level's registry access, so without a level only the client item path
        // runs.
        if (!nz(n.tex()).isEmpty() && minecraft.level != null) {
            // The whole cache is cleared before lookup once it passes 512 entries. A failed parse
            // is cached as EMPTY too, so malformed text is not parsed again and falls through to
            // the client item.
            if (parsedStacks.size() > 512) parsedStacks.clear();   // bounded cache
            ItemStack s = parsedStacks.computeIfAbsent(n.tex(), tex -> {
                try {
                    JsonElement e = JsonParser.parseString(tex);
                    // A JSON object with a "psc_snbt" string is decoded as SNBT through NbtOps.
                    // Any other JSON is decoded directly through JsonOps. Both paths use
                    // OPTIONAL_CODEC with the level's registries.
                    if (e.isJsonObject() && e.getAsJsonObject().has("psc_snbt"))
                        return ItemStack.OPTIONAL_CODEC.parse(RegistryOps.create(
                                NbtOps.INSTANCE, minecraft.level.registryAccess()),
                                TagParser.parseTag(e.getAsJsonObject().get("psc_snbt").getAsString())).getOrThrow();
                    return ItemStack.OPTIONAL_CODEC.parse(RegistryOps.create(
                            JsonOps.INSTANCE, minecraft.level.registryAccess()), e).getOrThrow();
                } catch (Exception ignored) {
                    return ItemStack.EMPTY;   // malformed tex falls back to the client item
                }
            });
            if (!s.isEmpty()) return s;
        }
        // One item of the pic's id.
        return clientItem(n.pic().id(), 1);
    }

    static final float MAP_MIN_SPAN = 3f, MAP_ZOOM = 1.25f, MAP_DRAG = 4f;
    static final int MAP_EMPTY = 0xFF27241F;

    /*
     * Draws the bag-settings and general-settings pages of a tabbed screen from TabsView blocks:
     * tiles, chips, rows, pills and theme rows, each also registering click regions through hit() with
     * ids built by enc(). Drawing is wrapped in Lift scopes opened with try-with-resources; each Lift
     * closes by flushing queued quads, popping the pose, restoring the shared static fade and
     * decrementing the screen's entering counter, depending on its flags. Several layouts are computed
     * twice, once for measuring and once for drawing, so the two computations must stay in step.
     */

    // ── Bag settings ─────────────────────────────────────────────────────────
    /** One 58px tile: rounded background, the node's item (tinted when dim) with its
     *  count when above one, and a hover tip. Clickable when {@code s.slot() >= 0}. */
    void bagTile(GuiGraphics g, TabsView.Node s, float x, float y, double mx, double my) {
        // EMPTY_NODE and any node with a negative slot take no hover glow and register no hit.
        boolean pick = s.slot() >= 0;
        boolean selected = "selected".equals(s.state());
        boolean muted = "dim".equals(s.state());
        // Half-open bounds, so a pointer on the shared edge of two adjacent tiles counts for only
        // one of them.
        boolean hov = pick && mx >= x && mx < x + 58 && my >= y && my < y + 58;
        // The spring is keyed by tile position, so each grid cell keeps its own animation; its
        // target is 1 while hovered and 0 otherwise.
        float glow = springs.to("bagtile:" + x + ":" + y, hov ? 1f : 0f, Springs.GLOW);
        GoUi.roundRaw(g, x, y, 58, 58, 11, selected ? blend(0x1FE7C98B, 0x32E7C98B, glow) : blend(0x23221A13, 0x1BE6D4B2, glow));
        GoUi.ringRaw(g, x, y, 58, 58, 11, 1, selected ? 0xC9E6C693 : blend(0x0DFFFFFF, 0x3AE7D4B3, glow));
        ItemStack st = nodeStack(s);
        // Below 30% fade only the background and ring are drawn, and no tip is registered either.
        if (!st.isEmpty() && fade >= 0.30f) {
            if (muted) itemTinted(g, st, x + 10, y + 10, 38, "dim");
            else GoUi.item(g, st, x + 10, y + 10, 38);
            // Counts of 0 or 1 draw no number.
            if (s.pic().count() > 1)
                ui.right(g, s.pic().count() + "", x + 58 - 5, y + 58 - 18, 12, muted ? 0x48F8EDD5 : 0xFFF8EDD5, true);
            blocks.tip(s.label(), mx, my, x, y, 58, 58);
        }
        if (pick) hit(enc(s.slot(), s.variant()), x, y, 58, 58, true);
    }

    /**
     * Works in two passes. The first lays down every chip background and bubble; the second draws
     * icons, labels, fill bars and hits on top of them. Widths are recomputed identically in both
     * passes, so a change to one formula must be copied to the other.
     */
    void bagSettingChips(GuiGraphics g, TabsView.Block ag, float x, double mx, double my) {
        List<String> bands = safe(ag.bands);
        List<TabsView.Bag> bags = safe(view.bags());
        float cx = x;
        for (int i = 0; i < bands.size(); i++) {
            // Only bands with a bag at the same index reserve 30px for an icon. A 50px label gives
            // 50+42+30=122 with an icon and 92 without; chips sit 8px apart.
            float w = ui.width(bands.get(i), 16, false) + 42f + (i < bags.size() ? 30f : 0f);
            GoUi.roundRaw(g, cx, 223, w, 40, 22, 0x15EFE2CB);
            GoUi.ringRaw(g, cx, 223, w, 40, 22, 1, 0x1BFFFFFF);
            // If offset and item point to the same band, the sliding bubble wins and the static
            // one is skipped.
            if (i == ag.offset) {
                // The offset band's bubble slides between positions; its height shrinks
                // with the third slide value.
                float[] s = slide("ref:bag", cx, cx + w, 2f);
                // The bubble stays vertically centred in the 40px chip: with s[2]=0.25, sink=30
                // and the top is 223+5=228; with s[2]=1 it has zero height.
                float sink = 40f * (1f - s[2]);
                bubble(g, s[0], 223f + (40f - sink) / 2f, s[1] - s[0], sink, 0xFF5C302A, 1f, 1f);
            } else if (i == ag.item)
                bubble(g, cx, 223, w, 40, 0xFF5C302A, 1f, 1f);
            cx += w + 8;
        }
        float bx = x;
        for (int i = 0; i < bands.size(); i++) {
            String band = bands.get(i);
            float w = ui.width(band, 16, false) + 42f + (i < bags.size() ? 30f : 0f);
            boolean hasIcon = i < bags.size();
            if (hasIcon) GoUi.item(g, bagStack(bags.get(i)), bx + 12, 231, 24);
            int tint = i == ag.offset || i == ag.item ? 0xFFFFD5A0 : 0xFFF8F5EF;
            // With an icon the label starts 39px in (12 margin, 24 icon, 3 gap) and loses 49px of
            // width; without one it has 10px margins on each side.
            refCenter(g, band, bx + (hasIcon ? 39 : 10), 234, w - (hasIcon ? 49 : 20), 16, tint, false);
            if (hasIcon) {
                TabsView.Bag bag = bags.get(i);
                // Bags in the "next" state and bags with size 0 get no bar, and the size check
                // also avoids dividing by zero.
                if (!"next".equals(bag.state()) && bag.size() > 0) {
                    // Clamped to 1, so overfull bags still draw a full bar. For example, 45 of 50
                    // gives 0.9, which selects the middle colour (at least 0.8); 1 or more selects
                    // the full colour.
                    float f = Math.min(1f, (float) bag.used() / (float) bag.size());
                    float ix = bx + 14, iw = w - 28;
                    GoUi.roundRaw(g, ix, 270, iw, 5, 2.5f, 0x30EFE2CB);
                    // A 5px minimum keeps a small fraction visible as a round pill.
                    if (f > 0) GoUi.roundRaw(g, ix, 270, Math.max(5, iw * f), 5, 2.5f,
                            f >= 1f ? 0xE0D97B6B : f >= .8f ? 0xE0E6B36A : 0xC8DBC091);
                }
            }
            // Each chip index is split into slot+i/13 and variant i%13, so i=14 gives enc(slot+1,
            // 1). The chip that is already the current item, and every chip when ag.slot is
            // negative, registers no hit.
            if (i != ag.item && ag.slot >= 0) hit(enc(ag.slot + i / 13, i % 13), bx, 223, w, 40, true);
            bx += w + 8;
        }
    }

    /**
     * Primary rows get a solid fill and accent text. A toggle reserves 59px at the right (a 47px
     * switch plus a 12px gap) before the description and picture are placed right to left.
     */
    void bagSettingRow(GuiGraphics g, TabsView.Row r, float x, float y, float w, float h, double mx, double my) {
        boolean dnd = r.primary();
        boolean toggleOn = !nz(r.toggle()).isEmpty();
        float rightEdge = x + w - 14;
        try (var l = lift(g, r.slot(), x, y, w, h, mx, my, false, false)) {
            GoUi.roundRaw(g, x, y, w, h, 16, dnd ? 0xFF5C302A : blend(0x18221A13, 0x1EEFE2CB, l.glow));
            GoUi.ringRaw(g, x, y, w, h, 16, 1, dnd ? 0x1CFFFFFF : 0x0DFFFFFF);
            refText(g, r.name(), x + 18, y + (h - 18) / 2f, w - 36, 18, dnd ? 0xFFFFD5A0 : 0xFFF8F5EF, true);
            if (toggleOn) {
                boolean on = "on".equals(r.toggle());
                toggleSwitch(g, "ref:toggle:" + r.pillSlot() + ":" + r.name(), rightEdge - 47, y + (h - 27) / 2f, on);
                rightEdge -= 59;
            }
            // This is the space between the name's end plus 12px and rightEdge, less 32px for a
            // picture, clamped to 0. For x=24, w=332 with a toggle, rightEdge is 283; a 100px name
            // ends at 154, leaving 129, or 97 with a picture.
            float descCap = Math.max(0f, rightEdge - (x + 18f + ui.width(r.name(), 18, true) + 12f) - (r.item() > 0 ? 32 : 0));
            String desc = ui.fit(nz(r.desc()), descCap, 15, false);
            if (!desc.isEmpty()) ui.right(g, desc, rightEdge, y + (h - 15) / 2f, 15, dnd ? 0xD6F3DCC0 : 0xB8EEE4D9, false);
            // The 24px picture sits to the left of the fitted description, with an 8px gap inside
            // the 32px that descCap reserved for it.
            if (r.item() > 0) refPic(g, new TabsView.Pic(r.item(), "", 1, "", ""),
                    rightEdge - ui.width(desc, 15, false) - 32, y + (h - 24) / 2f, 24);
        }
        // Hits are registered after the lift has closed. With a toggle, the row's hit stops 68px
        // short so the switch can carry its own pillSlot id.
        if (r.slot() >= 0) hit(r.slot(), x, y, toggleOn ? w - 68 : w, h, true);
        if (toggleOn && r.pillSlot() >= 0) hit(r.pillSlot(), x + w - 68, y, 68, h, true);
    }

    /**
     * A 380px left card holds stacked bag_rows groups, which advance ly; the other block types
     * draw at fixed positions inside the 1036px right card, whose inner column starts at lx and a
     * second column at rx=lx+418. Blocks of unknown type are ignored.
     */
    void referenceBagSettings(GuiGraphics g, TabsView.Block ag, float x, double mx, double my) {
        try (var l = lift(g, -1, x, 223, 1440, 600, mx, my, true)) {
            bagSettingChips(g, ag, x, mx, my);
            refCard(g, x, 287, 380, 532, false);
            refCard(g, x + 404, 287, 1036, 532, false);
            float ly = 311, lx = x + 428, rx = lx + 418;
            for (TabsView.Block b : safe(ag.items)) {
                switch (nz(b.type)) {
                    case "bag_rows" -> {
                        refText(g, b.label, x + 28, ly, 320, 15, 0xA6EEE4D9, true);
                        float rowY = ly + 30;
                        // Rows are 56px tall on a 62px stride, the first sits 30px below the group
                        // label, and the next group starts 18px below the last row.
                        for (TabsView.Row r : safe(b.rows)) { bagSettingRow(g, r, x + 24, rowY, 332, 56, mx, my); rowY += 62; }
                        ly = rowY + 18;
                    }
                    case "bag_name" -> {
                        refHeading(g, "\uc774\ub984", lx, 311, 300);
                        if (!safe(b.fields).isEmpty()) refField(g, b.fields.getFirst(), lx, 357, 520, 44, mx, my);
                        refHeading(g, "\uc544\uc774\ucf58", lx, 425, 300);
                        List<TabsView.Node> nodes = safe(b.nodes);
                        // Fifteen icons per row, on a 66.4px horizontal and 64px vertical stride.
                        for (int i = 0; i < nodes.size(); i++) bagTile(g, nodes.get(i), lx + (i % 15) * 66.4f, 471 + (i / 15) * 64, mx, my);
                        // The row count is the ceiling of n/15, with at least one row: 16 nodes
                        // give 30/15=2 rows, so the pills sit at 471+128+10=609; no nodes still
                        // reserves one row.
                        float py = 471 + Math.max(1, (nodes.size() + 14) / 15) * 64 + 10, right = lx + 988;
                        List<TabsView.Pill> pills = safe(b.pills);
                        // Pills are placed right to left from lx+988, so the last pill ends up
                        // rightmost, with 8px between them; primary pills are at least 88px wide.
                        for (int i = pills.size() - 1; i >= 0; i--) {
                            TabsView.Pill p = pills.get(i);
                            float pw = Math.max(p.primary() ? 88 : 0, ui.width(p.label(), 16, false) + 38);
                            float px = right - pw;
                            refButton(g, p.label(), p.slot(), px, py, pw, 40, p.primary(), p.enabled(), mx, my);
                            right = px - 8;
                        }
                    }
                    case "bag_pick" -> {
                        refHeading(g, b.label, lx, 311, 300);
                        if (!nz(b.right).isEmpty()) ui.right(g, b.right, lx + 378, 319, 15, 0xA6EEE4D9, false);
                        List<TabsView.Node> nodes = safe(b.nodes);
                        // The food style shows a single tile with value and sub text beside it.
                        // Otherwise a fixed 6×6 grid is drawn and padded with EMPTY_NODE, and
                        // nodes beyond 36 are not drawn.
                        if ("food".equals(b.style)) {
                            bagTile(g, nodes.isEmpty() ? EMPTY_NODE : nodes.getFirst(), lx, 357, mx, my);
                            refText(g, b.value, lx + 74, 364, 300, 20, 0xFFF8F5EF, true);
                            refText(g, b.sub, lx + 74, 392, 300, 15, 0xA6EEE4D9, false);
                        } else for (int i = 0; i < 36; i++)
                            bagTile(g, i < nodes.size() ? nodes.get(i) : EMPTY_NODE, lx + (i % 6) * 64, 357 + (i / 6) * 64, mx, my);
                    }
                    case "bag_rules" -> {
                        refHeading(g, b.label, lx, 311, 300);
                        if (!nz(b.right).isEmpty()) ui.right(g, b.right, lx + 378, 319, 15, 0xA6EEE4D9, false);
                        List<TabsView.Node> nodes = safe(b.nodes);
                        // Each rule row owns four codes, i*4 to i*4+3. Without shift, minus uses
                        // +1 and plus uses +2; with shift they use +0 and +3. For i=3 without
                        // shift, decrement 13 becomes enc(slot+1, 0) and increment 14 becomes
                        // enc(slot+1, 1).
                        boolean shift = hasShiftDown();
                        for (int i = 0; i < nodes.size(); i++) {
                            TabsView.Node n = nodes.get(i);
                            float y = 357 + i * 64, minusX = lx + 272, minusY = y + 11;
                            bagTile(g, n, lx, y, mx, my);
                            refText(g, n.label(), lx + 72, y + 20, 190, 17, 0xFFF8F5EF, true);
                            GoUi.roundRaw(g, minusX, minusY, 106, 36, 18, 0x14EFE2CB);
                            GoUi.ringRaw(g, minusX, minusY, 106, 36, 18, 1, 0x1BFFFFFF);
                            refCenter(g, "\u2212", minusX + 4, minusY + 9, 28, 18, 0xFFF8F5EF, false);
                            refCenter(g, n.sub(), minusX + 32, minusY + 10, 42, 16, 0xFFF8F5EF, true);
                            refCenter(g, "+", minusX + 74, minusY + 9, 28, 18, 0xFFF8F5EF, false);
                            if (b.slot >= 0) {
                                int decrement = i * 4 + (shift ? 0 : 1), increment = i * 4 + (shift ? 3 : 2);
                                // The two hit zones each cover 40px at the ends of the 106px
                                // stepper, leaving the middle count without a hit.
                                hit(enc(b.slot + decrement / 13, decrement % 13), minusX, minusY, 40, 36, true);
                                hit(enc(b.slot + increment / 13, increment % 13), minusX + 66, minusY, 40, 36, true);
                            }
                        }
                        float fx = lx;
                        for (TabsView.Pill p : safe(b.pills)) {
                            // Small 34px buttons on a 40px stride at a fixed height; the value
                            // text follows the last button and is drawn only if there is at least
                            // one pill.
                            refButton(g, p.label(), p.slot(), fx, 743, 34, 30, false, p.enabled(), mx, my);
                            fx += 40;
                        }
                        if (!safe(b.pills).isEmpty()) refText(g, b.value, fx + 6, 750, 120, 14, 0xA6EEE4D9, false);
                    }
                    case "bag_source" -> {
                        refHeading(g, b.label, rx, 311, 300);
                        if (!nz(b.right).isEmpty()) ui.right(g, b.right, rx + 570, 319, 15, 0xA6EEE4D9, false);
                        List<TabsView.Node> nodes = safe(b.nodes);
                        boolean player = "inventory".equals(b.style);
                        for (int i = 0; i < nodes.size(); i++) {
                            // Nine tiles per row. The inventory style adds a 10px gap before index
                            // 27, so i=27 lands at 357+192+10=559.
                            float y = 357 + (i / 9) * 64 + (player && i >= 27 ? 10 : 0);
                            bagTile(g, nodes.get(i), rx + (i % 9) * 64, y, mx, my);
                        }
                    }
                    default -> { }
                }
            }
        }
    }

    // ── Settings page ────────────────────────────────────────────────────────
    /** Block-driven settings in columns across 1440px with 27px gaps; every card is as
     *  tall as the band, which runs from y to the deepest column. */
    void referenceSettings(GuiGraphics g, float x, float y, double mx, double my) {
        // Draws nothing when there is no columns block or it has no items.
        TabsView.Block columns = refFirst("columns");
        if (columns == null) return;
        List<TabsView.Block> cols = safe(columns.items);
        if (cols.isEmpty()) return;
        // For example, three columns give (1440-54)/3=462px each.
        float colW = (1440 - 27f * (cols.size() - 1)) / cols.size();
        float floor = 0f;
        for (TabsView.Block col : cols) {
            // Estimates each column's height as 37.5 plus the same per-block heights that the
            // drawing loop advances ty by, so the two must change together. Block types must not
            // be null here, since switching on a null String throws.
            float h = 37.5f;
            for (TabsView.Block block : safe(col.items))
                h += switch (block.type) {
                    case "section", "label" -> 49.5f;
                    case "rows", "list" -> safe(block.rows).size() * 40.5f;
                    case "pills", "glass", "motion", "color" -> 40.5f;
                    default -> 0f;
                };
            // The band spans the tallest column, so shorter columns get equally tall cards.
            floor = Math.max(floor, h);
        }
        Band band = Band.flat(y, y + floor);
        for (int i = 0; i < cols.size(); i++) {
            float cx = x + i * (colW + 27), h = band.bodyH(), ty = y + 20.25f;
            // rows are inset 8px less than the card padding on each side
            float rx = cx + 32.25f - 8, rw = colW - 64.5f + 16;
            try (var l = lift(g, -1, cx, y, colW, h, mx, my, true)) {
                refCard(g, cx, y, colW, h, false);
                for (TabsView.Block b : safe(cols.get(i).items))
                    switch (b.type) {
                        case "section", "label" -> {
                            refText(g, b.label, cx + 32.25f, ty + 12 + 4.5f, colW - 64.5f, 21, 0xFFF8F5EF, true);
                            ty += 49.5f;
                        }
                        case "rows", "list" -> {
                            for (TabsView.Row r : safe(b.rows)) {
                                refRow(g, r, rx, ty, rw, 40.5f, mx, my);
                                ty += 40.5f;
                            }
                        }
                        case "pills" -> {
                            refText(g, b.label, rx + 8, ty + 11.25f, rw * 0.4f, 18, 0xFFF8F5EF, true);
                            // The chips are right-aligned 8px inside the row, and the label is
                            // limited to 40% of its width.
                            chipsRight(g, safe(b.pills), rx + rw - 8, ty + 2.25f, 36, mx, my);
                            GoUi.rectRaw(g, rx + 6, ty + 40.5f - 1, rw - 12, 1, 0x0DFFFFFF);
                            ty += 40.5f;
                        }
                        case "glass" -> {
                            // The glass, color and motion rows fall back to fixed titles when the
                            // block's label is empty.
                            brightnessRow(g, nz(b.label).isEmpty() ? "\ubc1d\uae30" : b.label, rx, ty, rw, 40.5f);
                            ty += 40.5f;
                        }
                        case "color" -> {
                            themeRow(g, nz(b.label).isEmpty() ? "\ud14c\ub9c8" : b.label, rx, ty, rw, 40.5f, mx, my);
                            ty += 40.5f;
                        }
                        case "motion" -> {
                            motionRow(g, nz(b.label).isEmpty() ? "\uba54\ub274 \uc6c0\uc9c1\uc784" : b.label, rx, ty, rw, 40.5f, mx, my);
                            ty += 40.5f;
                        }
                        default -> { }
                    }
            }
        }
    }

    /** Theme row: title, the preset name (or hex color) with a chevron, a thumbnail or
     *  swatch, and a hairline under it. The whole row is hit -105. */
    void themeRow(GuiGraphics g, String title, float x, float y, float w, float h, double mx, double my) {
        // The lift and the hit share the fixed id -105. Items are placed right to left: chevron at
        // ax, the name ending 22px before it, then a 10px gap and a 24px thumbnail, so a 60px name
        // puts sx at ax-116.
        try (var l = lift(g, -105, x, y, w, h, mx, my, false, false)) {
            if (l.glow > 0.01f) GoUi.roundRaw(g, x, y, w, h, 12, faded(0x0CFFFFFF, l.glow));
            refText(g, title, x + 8, y + (h - 18) / 2f, 200, 18, 0xFFF8F5EF, true);
            Theme.Look look = Theme.preset();
            // Without a preset, the current colour's hex form is shown instead.
            String name = look != null ? look.name() : Theme.hex(Theme.color());
            float nw = ui.width(name, 15.5f, true);
            float ax = x + w - 8;
            ui.right(g, "\u203a", ax, y + (h - 18) / 2f, 18, 0xA6EEE4D9, true);
            ui.right(g, name, ax - 22, y + (h - 15.5f) / 2f, 15.5f, 0xA6EEE4D9, true);
            float sx = ax - 22 - nw - 10 - 24;
            // This scope covers only the thumbnail, swatch and ring, and is released before the
            // hairline is drawn.
            try (var ignored = Theme.direct()) {
                // The two-colour swatch is drawn only when no thumbnail was drawn.
                if (!ThemeArt.thumb(g, Theme.art(), sx, y + (h - 24) / 2f, 24, 24, 7.5f, false))
                    ThemeSheet.swatch(g, sx, y + (h - 24) / 2f, 24, 7.5f, Theme.a(), Theme.b());
                GoUi.ringRaw(g, sx, y + (h - 24) / 2f, 24, 24, 7.5f, 1, 0x45FFFFFF);
            }
            GoUi.rectRaw(g, x + 6, y + h - 1, w - 12, 1, 0x0DFFFFFF);
        }
        // Registered after the lift has closed, as in bagSettingRow.
        hit(-105, x, y, w, h, true);
    }

    /*
     * Part of the screen class that draws reference panels and records where their hit areas fall. It
     * covers the brightness slider, the motion toggle, a cursor-following player model and the
     * two-card wardrobe page. It also keeps the state for draggable, zoomable map grids. Drawing
     * methods open a Lift with try-with-resources around each card or row, then register the same
     * rectangle with hit after the Lift closes. Slider rectangles go into sliderBoxes and map
     * rectangles into mapBoxes, so input handlers can later resolve a cursor position back to a
     * control.
     */

    // ── map ──────────────────────────────────────────────────────────

    record MapBox(float x, float y, float w, float h, TabsView.Block map,
            int cols, int rows, MapView view, float[] home) {
        /**
         * Pixels per cell: a 200-pixel-wide box showing 20 cells gives 10.
         */
        float cell() { return w / view.span; }

        // The same box at half scale.
        MapBox half() {
            // The MapView is shared, not copied, so the half-scale box pans and zooms together
            // with the full one.
            return new MapBox(x / 2, y / 2, w / 2, h / 2, map, cols, rows, view,
                    home == null ? null : new float[] {
                            home[0] / 2, home[1] / 2, home[2] / 2, home[3] / 2});
        }

        // Clamps the view to the map.
        void clamp() {
            // Delegates to the static clampMap with the map origin, grid size and this box's pixel
            // size.
            TabbedScreen.clampMap(view, map.map.x(), map.map.z(), cols, rows, w, h);
        }

        // Slot of the pickable cell under the cursor, counted in the grid's
        // reading order with 13 variants per slot; -1 if there is none.
        int slotAt(double mx, double my) {
            if (map.slot < 0 || mx < x || mx >= x + w || my < y || my >= y + h) return -1;
            float cell = cell();
            // Turns the cursor offset from the box centre into cells and then into a grid column.
            // For example, cell 10, view.x 5, cursor 30 px right of centre and map x 0 gives
            // floor(5 + 3) = 8.
            int col = (int) Math.floor(view.x + (mx - (x + w / 2)) / cell) - map.map.x();
            int row = (int) Math.floor(view.z + (my - (y + h / 2)) / cell) - map.map.z();
            if (col < 0 || col >= cols || row < 0 || row >= rows) return -1;
            String grid = map.grid;
            // The grid string is read row by row, cols characters per row.
            char c = grid.charAt(row * cols + col);
            if (!mapPickable(c)) return -1;
            int n = 0;
            // Counts pickable cells before this one in reading order, which is the cell's index
            // among pickable cells.
            for (int i = 0; i < row * cols + col; i++) {
                if (TabbedScreen.mapPickable(grid.charAt(i))) n++;
            }
            // Every 13 pickable cells share one slot. For example, n = 27 gives slot map.slot + 2,
            // variant 1.
            return TabbedScreen.enc(map.slot + n / 13, n % 13);
        }

        // Zoom toward the cursor: the cell it points at stays under it.
        void zoom(double mx, double my, double step) {
            float cell = cell();
            float ox = (float) (mx - (x + w / 2));
            float oz = (float) (my - (y + h / 2));
            // Cell coordinates under the cursor, taken before the span changes.
            float cellX = view.x + ox / cell;
            float cellZ = view.z + oz / cell;
            // A step of 1 divides span by 1.25, so cells grow by 25%; a negative step zooms out.
            view.span /= (float) Math.pow(1.25, step);
            // Clamping before the re-solve makes cell() below use the clamped span. The second
            // clamp keeps the re-centred view inside the map.
            clamp();
            view.x = cellX - ox / cell();
            view.z = cellZ - oz / cell();
            view.moved = true;
            clamp();
        }
    }

    /**
     * One MapView per string key, so a map's pan and zoom persist across frames.
     */
    final Map<String, MapView> mapViews = new HashMap<>();

    // ── parts ────────────────────────────────────────────────────────

    // The brightness slider.
    void brightnessRow(GuiGraphics g, String name, float x, float y, float w, float h) {
        refText(g, name, x + 8, y + (h - 18) / 2f, 200, 18, -461329, true);
        // The track starts 226 px in and leaves 58 px at the right for the number. For example, w
        // = 600 gives tw = 316. ty is the top of the 6 px track, so ty + 3 is its centre.
        float track = x + 226, ty = y + h / 2f - 3, tw = w - 226 - 58;
        float t = Theme.brightnessRatio();
        try (Theme.Direct d = Theme.direct()) {
            GoUi.roundRaw(g, track, ty, tw, 6, 3, Theme.argb(0xFFFFFF, 0.35f));
            // The fill is at least 6 px wide, so it stays visible as a rounded dot at the low end.
            GoUi.roundRaw(g, track, ty, Math.max(6, tw * t), 6, 3, Theme.argb(0xFFFFFF, 0.9f));
            // The 20 px knob is centred on the fill's end point and on the track's centre line.
            GoUi.roundRaw(g, track + tw * t - 10, ty + 3 - 10, 20, 20, 10, 0xFFFFFFFF);
            GoUi.ringRaw(g, track + tw * t - 10, ty + 3 - 10, 20, 20, 10, 3, Theme.knob);
        }
        ui.right(g, "" + Theme.brightness(), x + w - 8, y + (h - 16) / 2f, 16, -1494293287, true);
        // The hit box reaches 12 px past each track end so the half-overhanging knob can still be
        // grabbed; values run 1 to 100.
        sliderBoxes.put(2147483640,
                new SliderBox(track - 12, y, tw + 24, h, track, tw, 1, 100));
        GoUi.rectRaw(g, x + 6, y + h - 1, w - 12, 1, 234881023);
    }

    void toggleSwitch(GuiGraphics g, String key, float x, float y, boolean on) {
        // The two spring targets are the knob's leading and trailing edges, 19 apart: 0 and 19
        // when off, 20 and 39 when on.
        float[] s = slide(key, on ? 20 : 0, (on ? 20 : 0) + 19, 2);
        switchShape(g, x, y, 1, s[0], s[1], s[2]);
    }

    // Draws the switch track and knob from the knob spring's edges, scaled by u.
    static void switchShape(GuiGraphics g, float x, float y, float u, float kxIn, float lkxIn, float t) {
        // The edges are clamped so overshoot can't carry the knob past the 47-wide track.
        float kx = Math.max(-1.5f, kxIn), lk = Math.min(39.5f, lkxIn);
        float mid = (kx + lk) / 2f;
        // Colour mix from the knob's centre: rest off (0, 19) gives mid 9.5 and f = 0, and rest on
        // (20, 39) gives mid 29.5 and f = 1.
        float f = clamp((mid - 9.5f) / 20f);
        // As t rises the knob loses height and stays centred vertically. Its width follows the
        // edge gap, which is 18 at rest but never less than 12.
        float kh = 18 * (1 - t);
        try (Theme.Direct d = Theme.direct()) {
            GoUi.roundRaw(g, x, y, 47 * u, 27 * u, 27 * u / 2f,
                blend(Theme.argb(0x121A1E, 0.22f), Theme.argb(0xFFFFFF, 0.72f), f));
            GoUi.roundRaw(g, x + (3.5f + kx) * u, y + (4.5f + (18 - kh) / 2f) * u,
                Math.max(12, lk - kx - 1) * u, kh * u, kh * u / 2f, blend(0xFFFFFFFF, Theme.knob, f));
        }
    }

    void motionRow(GuiGraphics g, String name, float x, float y, float w, float h,
            double mxc, double myc) {
        try (Lift ctx = lift(g, -104, x, y, w, h, mxc, myc, false, false)) {
            if (ctx.glow > 0.01f) GoUi.roundRaw(g, x, y, w, h, 12, faded(218103807, ctx.glow));
            refText(g, name, x + 8, y + (h - 18) / 2f, w * 0.49f - 8, 18, -461329, true);
            toggleSwitch(g, "ref:toggle:motion", x + w - 8 - 47, y + (h - 27) / 2f, Springs.motion());
            GoUi.rectRaw(g, x + 6, y + h - 1, w - 12, 1, 234881023);
        }
        // Registered after the Lift closes, over the same rectangle the row was drawn in.
        hit(-104, x, y, w, h, true);
    }

    static void playerModel(GuiGraphics g, LivingEntity target, float x, float y,
            float w, float h, float cap, double mx, double my) {
        // Shift 20 is the default view, and it also keeps the fit cache key free of a turn suffix.
        playerModel(g, target, x, y, w, h, cap, 20, mx, my);
    }

    static void playerModel(GuiGraphics g, LivingEntity target, float x, float y,
            float w, float h, float cap, float shift, double mx, double my) {
        Companions.Shape shape = Companions.shape(target);
        float bodyH = Math.max(0.1f, shape.height());
        float bodyW = Math.max(0.1f, shape.width());
        float renderScale = Math.max(0.05f, target.getScale());
        float cx = x + w / 2, cy = y + h / 2;
        // Largest body turn the cursor can cause. yaw * 20 below is atan(..) * shift, which is
        // bounded by shift * π/2; shift 20 gives round(31.4) = 31.
        float turn = Math.round(shift * Math.PI / 2);
        g.flush();
        PokemonModels.Fit fit = PokemonModels.fit(g,
            "player:" + shape.key() + (shift == 20 ? "" : ":" + turn),
            (inner, scale) -> {
                // Fit over the same turns this view renders.
                for (float turned : new float[] {-turn, 0, turn}) {
                    TabbedScreen.posed(inner, target, 0, 0, scale, turned, 0, 0);
                }
            }, bodyH, bodyW);
        // With no extent and the fit not done yet, the model is skipped for this frame.
        if (fit.extent == null && !fit.done) return;
        // Fallback extent from the body box: left, top, right, bottom, with the feet at 0 and the
        // top at -bodyH.
        float[] e = fit.extent != null ? fit.extent : new float[]
            {-bodyW / 2, -bodyH, bodyW / 2, 0};
        // The scale fits the extent into the box times ROOM. It never goes above cap divided by
        // the entity's own scale, so scaled-up entities aren't enlarged twice.
        float s = Math.min(cap / renderScale, Math.min(w / (e[2] - e[0]), h / (e[3] - e[1]))
            * PokemonModels.ROOM);
        // Translation that puts the extent's centre at the box centre.
        float tx = cx - (e[0] + e[2]) / 2 * s;
        float ty = cy - (e[1] + e[3]) / 2 * s;
        // Turn with the cursor, head included.
        float yaw = (float) Math.atan((cx - mx) / 80) * shift / 20;
        // Pitch is aimed from a point 60% of the way up the fitted model. The tilt passed on is
        // pitch * 20 clamped to ±15.
        float pitch = (float) Math.atan((ty + e[1] * s * 0.6f - my) / 80);
        float pitchArg = Math.clamp(pitch * 20, -15f, 15f);
        g.pose().pushPose();
        // Push the model forward in depth by its fitted size.
        float depth = Math.max(1.5f, 0.75f * (e[2] - e[0]) + 0.3f * (e[3] - e[1]));
        g.pose().translate(0, 0, s * depth);
        try {
            posed(g, target, tx, ty, s, yaw * 20, pitch, pitchArg);
        } finally {
            g.pose().popPose();
        }
    }

    private static void posed(GuiGraphics g, LivingEntity e, float x, float y,
            float s, float turn, float pitch, float pitchArg) {
        // Z turn by π turns the model upright for GUI coordinates; tilt is applied on top,
        // converted from degrees to radians.
        Quaternionf base = new Quaternionf().rotateZ((float) Math.PI);
        Quaternionf tilt = new Quaternionf().rotateX(pitchArg * 0.017453292f);
        base.mul(tilt);
        // The live entity's rotations are saved so the finally block can restore them even if
        // rendering throws.
        float bb = e.yBodyRot, by = e.getYRot(), bx = e.getXRot();
        float bho = e.yHeadRotO, bh = e.yHeadRot;
        e.yBodyRot = 180 + turn;
        // Head yaw is set to twice the body turn, so the head leads the body toward the cursor.
        e.setYRot(180 + turn * 2);
        e.setXRot(-pitch * 20);
        e.yHeadRot = e.getYRot();
        e.yHeadRotO = e.getYRot();
        Options opts = Minecraft.getInstance().options;
        boolean prev = opts.hideGui;
        // Hiding the GUI keeps the name tag out of the render.
        opts.hideGui = true;
        try {
            InventoryScreen.renderEntityInInventory(g, x, y, s,
                new Vector3f(), base, tilt, e);
        } finally {
            opts.hideGui = prev;
            e.yBodyRot = bb;
            e.setYRot(by);
            e.setXRot(bx);
            e.yHeadRotO = bho;
            e.yHeadRot = bh;
        }
    }

    // ── reference: wardrobe ──────────────────────────────────────────

    void referenceWardrobe(GuiGraphics g, float ox, float oy, double mx, double my) {
        float pw = 380, ph = 710;
        // Left card, 380 by 710, with the player preview, name and wear slots.
        try (Lift c = lift(g, -1, ox, oy, pw, ph, mx, my, true)) {
            refCard(g, ox, oy, pw, ph, false);
            refText(g, "내 모습", ox + 28, oy + 28, pw - 56, 22, -461329, true);
            LocalPlayer me = Minecraft.getInstance().player;
            if (me != null) {
                playerModel(g, me, ox + 28, oy + 56, pw - 56, 184, 86, mx, my);
                refCenter(g, me.getDisplayName().getString(),
                    ox + 28, oy + 250, pw - 56, 25, -461329, false);
            }
            TabsView.Block wear = refFirst("wardrobe");
            List<TabsView.Node> slots = wear == null ? List.of() : safe(wear.nodes);
            for (int i = 0; i < slots.size(); i++) {
                // Slots form a grid three wide, 110 px apart, with rows 156 px apart.
                float cx = ox + 28 + i % 3 * 110, cy = oy + 298 + i / 3 * 156, ccx = cx + 52;
                TabsView.Node n = slots.get(i);
                // Lift id -1 is used for nodes with no slot; those get no hit area below.
                try (Lift cc = lift(g, n.slot() >= 0 ? enc(n.slot(), n.variant()) : -1, cx, cy, 104, 145, mx, my, false)) {
                    refCard(g, cx, cy, 104, 145, cc.glow);
                    if (n.pic() != null) refPic(g, n.pic(), ccx - 32, cy + 19, 64);
                    else {
                        // Plus sign for an empty slot.
                        segment(g, ccx - 17, cy + 46, ccx + 17, cy + 46, 2, 1727062990);
                        segment(g, ccx, cy + 29, ccx, cy + 63, 2, 1727062990);
                    }
                    refCenter(g, n.label(), cx + 5, cy + 93, 94, 15, -1494293287, false);
                    refCenter(g, n.sub(), cx + 6, cy + 119, 92, 12, -1242769231, false);
                }
                if (n.slot() >= 0) hit(enc(n.slot(), n.variant()), cx, cy, 104, 145, true);
            }
        }
        // Right card, 1036 wide, placed 24 px right of the left card.
        try (Lift c = lift(g, -1, ox + 404, oy, 1036, ph, mx, my, true)) {
            refCard(g, ox + 404, oy, 1036, ph, false);
            // Filter pills and dropdown.
            List<TabsView.Block> chips = refBlocks().stream()
                .filter(b -> "pills".equals(b.type)).toList();
            float headY = oy + 25;
            TabsView.Block dd = refStyle("dropdown", "wardrobe-filter");
            // The chips get 760 px when a dropdown takes the right 200 px, otherwise the full 980.
            if (!chips.isEmpty()) refChips(g, chips.getFirst().pills, ox + 432, headY, dd == null ? 980 : 760, mx, my);
            if (dd != null) RefDrop.drop(this, g, dd, ox + 1412 - 200, headY, 200, 44,
                dd.pills.stream().noneMatch(p -> p.primary() && p.label().equals("전체")), mx, my);
            // Content starts 72 px lower when any filter header is present.
            if (!chips.isEmpty() || dd != null) headY += 72;
            TabsView.Block table = refFirst("reference_wardrobe");
            if (table != null) {
                List<TabsView.Node> nodes = safe(table.nodes);
                for (int i = 0; i < nodes.size(); i++) {
                    TabsView.Node n = nodes.get(i);
                    // Four columns 248.25 apart with 235.25-wide tiles: 3 × 248.25 + 235.25 = 980,
                    // the content width.
                    float tx = ox + 432 + i % 4 * 248.25f, ty = headY + i / 4 * 169;
                    try (Lift cc = lift(g, n.slot() >= 0 ? enc(n.slot(), n.variant()) : -1, tx, ty, 235.25f, 156, mx, my, false)) {
                        refCard(g, tx, ty, 235.25f, 156, cc.glow);
                        // Hover glow and selection ring are separate. The ring spring runs toward
                        // 1 for selected or target state, keyed by index and label.
                        float glow = springs.to("wear:" + i + ":" + n.label(),
                            "selected".equals(n.state()) || "target".equals(n.state()) ? 1 : 0, Springs.GLOW);
                        if (glow > 0.01f) GoUi.ringRaw(g, tx, ty, 235.25f, 156, 20, 1, faded(-1881292649, glow));
                        refPic(g, n.pic(), tx + 77.5f, ty + 14, 80);
                        refCenter(g, n.label(), tx + 12, ty + 106, 211, 16, -461329, false);
                        refCenter(g, n.sub(), tx + 12, ty + 132, 211, 12, -1494293287, false);
                        // The favourite button appears only when the table maps favorite:i to an
                        // action id.
                        if (table.controls != null && table.controls.containsKey("favorite:" + i)) {
                            int action = table.controls.get("favorite:" + i);
                            refButton(g, n.tip(), action, tx + 199, ty + 8, 28, 28, false, true, mx, my);
                        }
                    }
                    if (n.slot() >= 0) hit(enc(n.slot(), n.variant()), tx, ty, 235.25f, 156, true);
                }
                // An empty table with no action is centred vertically between headY and oy + 682.
                // Otherwise the footer text and an optional action button sit at the bottom.
                if (nodes.isEmpty() && table.slot < 0) {
                    refCenter(g, table.sub, ox + 432, headY + (oy + 682 - headY - 16) / 2, 980, 16, -1494293287, false);
                } else {
                    refText(g, table.sub, ox + 432, oy + 650, 600, 15, -1494293287, false);
                    if (table.slot >= 0) refButton(g, table.value, table.slot, ox + 1228, oy + 638, 184, 40, true, true, mx, my);
                }
                TabsView.Block pager = refBlocks().stream()
                    .filter(b -> "reference-pager".equals(b.style)).findFirst().orElse(null);
                pagerCenter(g, pager, ox + 922, oy + 580, mx, my);
            } else {
                // With no table, blocks are laid out top to bottom, each advancing y.
                float y = headY, tileY = headY;
                int tileIndex = 0;
                for (TabsView.Block b : view.blocks()) {
                    if ("section".equals(b.type)) {
                        refText(g, b.label, ox + 432, y, 680, 22, -461329, true);
                        if (b.rightSlot >= 0) refButton(g, b.right, b.rightSlot, ox + 1212, y - 4, 200, 38, false, true, mx, my);
                        y += 58;
                    }
                    else if ("list".equals(b.type)) {
                        for (TabsView.Row row : safe(b.rows)) { refRow(g, row, ox + 432, y, 980, 62, mx, my); y += 62; }
                        y += 20;
                    }
                    else if ("tray".equals(b.type)) {
                        for (TabsView.Node n : safe(b.nodes)) {
                            // tileY is captured only at the first tile overall, so later tray
                            // blocks continue the same three-column grid.
                            if (tileIndex == 0) tileY = y;
                            float tx = ox + 432 + tileIndex % 3 * 332,
                                ty = tileY + tileIndex / 3 * 166;
                            refCard(g, tx, ty, 316, 150, false);
                            refPic(g, n.pic(), tx + 22, ty + 35, 80);
                            refText(g, n.label(), tx + 122, ty + 44, 316 - 144, 20, -461329, false);
                            refText(g, n.tip(), tx + 122, ty + 82, 316 - 144, 14, -1494293287, false);
                            tileIndex++;
                            // y moves below the last started tile row. For example, after 4 tiles,
                            // (4 + 2) / 3 = 2 rows, so y = tileY + 332.
                            y = tileY + (tileIndex + 2) / 3 * 166;
                        }
                    }
                    else if ("empty".equals(b.type)) refCenter(g, b.value, ox + 432, y + (oy + 682 - y - 16) / 2, 980, 16, -1494293287, false);
                }
            }
        }
    }

    static final int HEART_RED = -1750963;

    // Cells that can be picked on the map.
    static boolean mapPickable(char c) {
        return c == 'k' || c == 's' || c == 'p';
    }

    MapBox mapAt(double mx, double my) {
        // Searched from the end, so where boxes overlap, the one added last wins.
        for (int i = mapBoxes.size() - 1; i >= 0; i--) {
            MapBox m = mapBoxes.get(i);
            if (mx >= m.x() && mx < m.x() + m.w() && my >= m.y() && my < m.y() + m.h()) return m;
        }
        return null;
    }

    /*
     * Draws territory maps inside a tabbed screen and recognises the village tab layout. A territory
     * block's grid string is drawn as cells through a per-map camera (MapView), cached in mapViews so
     * panning persists between frames. Each interactive draw appends a MapBox to mapBoxes, and hover
     * is suppressed while mapGrab is non-null. Tile textures go into one MapTiles batch, then fills,
     * strokes, marks and the player marker are drawn over it, all clipped to the panel's rounded
     * corners through refMapInset. villageCreate checks the block shape against view, and villageSide
     * stacks the right column while blocks.carded is raised.
     */

    /**
     * Span is held between 3 and the larger of width and height scaled to the panel aspect, so
     * zooming out fully shows the whole grid. Example: width 10, height 20 on a 200x100 panel caps
     * span at 40; then hx = 20 and hz = 10, so both axes are centred.
     */
    static void clampMap(MapView view, int minX, int minZ, int width, int height, float screenW, float screenH) {
        view.span = Math.max(3, Math.min(Math.max(3, Math.max(width, height * screenW / screenH)), view.span));
        float hx = view.span / 2f, hz = view.span * screenH / screenW / 2f;
        // If the view is at least as wide as the grid, it centres; otherwise the centre is clamped
        // so no view edge goes past the grid.
        view.x = hx * 2 >= width ? minX + width / 2f : Math.max(minX + hx, Math.min(minX + width - hx, view.x));
        view.z = hz * 2 >= height ? minZ + height / 2f : Math.max(minZ + hz, Math.min(minZ + height - hz, view.z));
    }

    MapView mapView(TabsView.Block block, int width, int height, float screenW, float screenH) {
        int minX = block.map.x(), minZ = block.map.z();
        String key = block.map.world() + "|" + (minX + width / 2) + "|" + (minZ + height / 2)
                + "|" + nz(block.state) + "|" + nz(block.style);
        // The default is clamped first, and a fresh MapView is built from the clamped values, so
        // its home values, and therefore home(), always restore a valid view.
        MapView mv = mapViews.computeIfAbsent(key, k -> {
            // The initial span is block.span when positive, otherwise the grid width, so the whole
            // width is visible.
            MapView d = new MapView(minX + width / 2f, minZ + height / 2f, block.span > 0 ? (float) block.span : width);
            clampMap(d, minX, minZ, width, height, screenW, screenH);
            return new MapView(d.x, d.z, d.span);
        });
        // Clamped on every call, since the panel size and aspect can change between frames.
        clampMap(mv, minX, minZ, width, height, screenW, screenH);
        return mv;
    }

    /**
     * Карта территории. Вне режима mini карта интерактивна: подсветка клетки под курсором,
     * кнопка «중앙» после сдвига камеры и регистрация в mapBoxes.
     */
    void referenceMap(GuiGraphics graphics, TabsView.Block block, float panelX,
                      float y, float mapW, float mapH, double mouseX, double mouseY) {
        // Uses a 23px corner radius, and the map is interactive unless its style is mini; a null
        // block passes false and the overload returns at once.
        referenceMap(graphics, block, panelX, y, mapW, mapH, 23f,
                mouseX, mouseY, block != null && !"mini".equals(block.style));
    }

    void referenceMap(GuiGraphics graphics, TabsView.Block block, float panelX,
                      float y, float mapW, float mapH, float radius,
                      double mouseX, double mouseY, boolean interactive) {
        if (block == null || block.map == null) return;
        GoUi.shape(graphics, panelX, y, mapW, mapH, 0);
        String grid = nz(block.grid);
        int cols = Math.max(1, block.cols);
        // Integer division drops a trailing partial row; an empty grid returns after only the
        // background shape is drawn.
        int rows = grid.length() / cols;
        if (rows == 0) return;
        int mapOriginX = block.map.x(), mapOriginZ = block.map.z();
        MapView mv = mapView(block, cols, rows, mapW, mapH);
        // scale is pixels per cell and origin is the world coordinate at the panel's top-left.
        // Example: mapW 300 and span 10 give scale 30, and mv.x 105 gives originX 105 - 5 = 100.
        float scale = mapW / mv.span;
        float originX = mv.x - mapW / 2f / scale;
        float originZ = mv.z - mapH / 2f / scale;
        /* Только клетки, видимые камерой. */
        int ww0 = Math.max(0, (int)Math.floor(originX) - mapOriginX);
        // The last visible column is the ceiling of the right edge minus one, clamped to the grid.
        // With originX 100 and 10 cells visible this gives cell 109, minus mapOriginX.
        int ww1 = Math.min(cols - 1, (int)Math.ceil(originX + mapW / scale) - 1 - mapOriginX);
        int wh0 = Math.max(0, (int)Math.floor(originZ) - mapOriginZ);
        int wh1 = Math.min(rows - 1, (int)Math.ceil(originZ + mapH / scale) - 1 - mapOriginZ);
        GoUi.roundRaw(graphics, panelX, y, mapW, mapH, radius, 0xFF27241F);
        /* Текстуры тайлов рисуются одним пакетом. */
        MapTiles.Batch batch = MapTiles.batch(block.map.world());
        batch.center((int) Math.floor(mv.x), (int) Math.floor(mv.z));
        for (int hz = wh0; hz <= wh1; hz++) for (int hx = ww0; hx <= ww1; hx++)
            mapPicture(batch, mapOriginX + hx, mapOriginZ + hz,
                    panelX + (mapOriginX + hx - originX) * scale,
                    y + (mapOriginZ + hz - originZ) * scale, scale,
                    panelX, y, mapW, mapH, radius);
        batch.draw(graphics);
        // Hover needs an interactive map, no active grab, a non-negative block slot and the mouse
        // inside the panel.
        int hover = interactive && mapGrab == null && block.slot >= 0 && mouseX >= panelX && mouseX < panelX + mapW && mouseY >= y && mouseY < y + mapH ? 1 : 0;
        // -1 is used when not hovering; loop indices start at 0, so no cell can match.
        int cellX = hover != 0 ? (int) Math.floor(originX + (mouseX - panelX) / scale) - mapOriginX : -1;
        int cellZ = hover != 0 ? (int) Math.floor(originZ + (mouseY - y) / scale) - mapOriginZ : -1;
        for (int hz = wh0; hz <= wh1; hz++) {
            for (int hx = ww0; hx <= ww1; hx++) {
                char kind = grid.charAt(hz * cols + hx);
                float px = panelX + (mapOriginX + hx - originX) * scale;
                float py = y + (mapOriginZ + hz - originZ) * scale;
                // Unlisted kinds, including '.', get 0 and receive no fill.
                int fill = switch (kind) {
                    case 's', 'c', 'o' -> 0x1FF5EAD4;
                    case 'n' -> 0x8C101014;
                    case 'p' -> 0x44E3C88F;
                    case 'x' -> 0x66E5484D;
                    default -> 0;
                };
                if (fill != 0) refMapRect(graphics, px, py, scale, scale, panelX, y, mapW, mapH, radius, fill);
                // Outlines are four 1px edge strips, drawn for every kind except '.' and 'n'.
                if (kind != '.' && kind != 'n') {
                    int stroke = kind == 'p' ? 0xFFE8C998 : kind == 'x' ? 0xE6F87171 : 0x60EEE5CF;
                    refMapRect(graphics, px, py, scale, 1, panelX, y, mapW, mapH, radius, stroke);
                    refMapRect(graphics, px, py + scale - 1, scale, 1, panelX, y, mapW, mapH, radius, stroke);
                    refMapRect(graphics, px, py, 1, scale, panelX, y, mapW, mapH, radius, stroke);
                    refMapRect(graphics, px + scale - 1, py, 1, scale, panelX, y, mapW, mapH, radius, stroke);
                }
                /* Подсветка клетки под курсором — только у выбираемых клеток. */
                if (hx == cellX && hz == cellZ && mapPickable(kind))
                    refMapRect(graphics, px, py, scale, scale, panelX, y, mapW, mapH, radius, 0x22FFFFFF);
            }
        }
        /* Метки поверх клеток (не у самого края): точка, «+» и крест. */
        int[] subject = block.here != null && block.here.length == 2 ? block.here : null;
        // subject is used only when here has exactly two values, read as grid x and z.
        for (int hz = wh0; hz <= wh1; hz++) for (int hx = ww0; hx <= ww1; hx++) {
            char kind = grid.charAt(hz * cols + hx);
            float cx = panelX + (mapOriginX + hx - originX + 0.5f) * scale;
            float cy = y + (mapOriginZ + hz - originZ + 0.5f) * scale;
            // The 6px margin equals half the 12px mark size, so marks are never cut by the panel
            // edge.
            if (cx < panelX + 6 || cx > panelX + mapW - 6 || cy < y + 6 || cy > y + mapH - 6) continue;
            // When the player stands on an 'x' cell, the cross shifts right by up to 20px so it
            // does not cover the player marker.
            boolean isMe = subject != null && subject[0] == mapOriginX + hx && subject[1] == mapOriginZ + hz;
            if (kind == 'c') {
                float r = Math.min(10, scale * 0.4f);
                GoUi.roundRaw(graphics, cx - r / 2, cy - r / 2, r, r, r / 2, 0xFFE8C998);
            } else if (kind == 'k' && scale >= 28) {
                refCenter(graphics, "+", cx - scale / 2, cy - 12, scale, 24, 0xCCE9DAB8, false);
            } else if (kind == 'x' && scale >= 20) refMark(graphics, '×', isMe ? cx + Math.min(20, scale / 3) : cx, cy);
        }
        // Drawn after all cell marks so the player marker is on top.
        if (subject != null) {
            float px = panelX + (subject[0] - originX + 0.5f) * scale, py = y + (subject[1] - originZ + 0.5f) * scale;
            /* Метка позиции игрока. */
            if (px >= panelX + 6 && px <= panelX + mapW - 6 && py >= y + 6 && py <= y + mapH - 6) refMark(graphics, '◉', px, py);
        }
        float[] homeButton = null;
        if (interactive && mv.moved) {
            // The button is at least 44px wide, or the text width plus 28px padding.
            float label = Math.max(44, ui.width("중앙", 16, false) + 28);
            homeButton = new float[]{panelX + 12, y + 12, label, 44};
            refButton(graphics, "중앙", 0xFFFFFFFF, homeButton[0], homeButton[1], label, 44, false, true, mouseX, mouseY);
        }
        // One entry is added per interactive draw; homeButton stays null when the button is
        // hidden.
        if (interactive) mapBoxes.add(new MapBox(panelX, y, mapW, mapH, block, cols, rows, mv, homeButton));
        // The ring is drawn last so it covers the clipped corner edges of the tiles and fills.
        GoUi.ringRaw(graphics, panelX, y, mapW, mapH, radius, 1, 0x35FFFFFF);
    }

    /** Тайл карты с обрезкой по скруглённой рамке панели. */
    void mapPicture(MapTiles.Batch batch, int wx, int wz, float px, float py, float size,
                    float panelX, float panelY, float mapW, float mapH, float radius) {
        // The tile is intersected with the panel, and anything fully outside is skipped.
        float x0 = Math.max(px, panelX), x1 = Math.min(px + size, panelX + mapW);
        float y0 = Math.max(py, panelY), y1 = Math.min(py + size, panelY + mapH);
        if (x1 <= x0 || y1 <= y0) return;
        // A tile clear of the corner zones on either axis is one quad, with UVs as fractions of
        // the tile. Example: px 90, size 30, panelX 100 gives x0 100 and u0 (100 - 90) / 30 ≈
        // 0.333.
        if (x0 >= panelX + radius && x1 <= panelX + mapW - radius
                || y0 >= panelY + radius && y1 <= panelY + mapH - radius) {
            batch.add(wx, wz, x0, y0, x1 - x0, y1 - y0, (x0 - px) / size, (y0 - py) / size, (x1 - px) / size, (y1 - py) / size);
            return;
        }
        // Near a corner, the tile is cut into 1px rows, each narrowed by the corner inset measured
        // at its middle.
        for (float row = y0; row < y1; row++) {
            float rowY0 = row, rowY1 = Math.min(1, y1 - row);
            float inset = refMapInset(rowY0 + rowY1 / 2f, panelY, mapH, radius);
            float xx0 = Math.max(x0, panelX + inset), xx1 = Math.min(x1, panelX + mapW - inset);
            // rowY1 is the strip height here, so the bottom V uses rowY0 + rowY1.
            if (xx1 > xx0) batch.add(wx, wz, xx0, rowY0, xx1 - xx0, rowY1, (xx0 - px) / size, (rowY0 - py) / size, (xx1 - px) / size, (rowY1 + rowY0 - py) / size);
        }
    }

    /** Отступ строки от края округлённого rect (уголок радиусом r). */
    static float refMapInset(float cy, float top, float h, float r) {
        // d is the distance to the nearer of the top and bottom edges; negative d, above the
        // panel, is treated as 0.
        float d = Math.min(cy - top, top + h - cy);
        if (d >= r) return 0;
        float dd = r - Math.max(0f, d);
        // This follows a circle of radius r. Example: r 23 and d 11.5 give dd 11.5 and sqrt(529 -
        // 132.25) ≈ 19.92, so the inset is about 3.08; d 0 gives the full 23.
        return r - (float) Math.sqrt(Math.max(0, r * r - dd * dd));
    }

    /** Заливка прямоугольника с обрезкой радиусом уголка самого клипа. */
    void refMapRect(GuiGraphics graphics, float x, float y, float w, float h,
                    float panelX, float panelY, float mapW, float mapH, float radius, int color) {
        float x0 = Math.max(x, panelX), x1 = Math.min(x + w, panelX + mapW);
        float y0 = Math.max(y, panelY), y1 = Math.min(y + h, panelY + mapH);
        if (x1 <= x0 || y1 <= y0) return;
        if (x0 >= panelX + radius && x1 <= panelX + mapW - radius
                || y0 >= panelY + radius && y1 <= panelY + mapH - radius) {
            // Thin strips (w or h at most 1) use rectRaw and larger ones fillRaw; the per-row path
            // below always uses fillRaw.
            if (w <= 1f || h <= 1f) GoUi.rectRaw(graphics, x0, y0, x1 - x0, y1 - y0, color);
            else GoUi.fillRaw(graphics, x0, y0, x1 - x0, y1 - y0, color);
            return;
        }
        for (float row = y0; row < y1; row++) {
            float rh = Math.min(1, y1 - row);
            float inset = refMapInset(row + rh / 2f, panelY, mapH, radius);
            float xx0 = Math.max(x0, panelX + inset), xx1 = Math.min(x1, panelX + mapW - inset);
            if (xx1 > xx0) GoUi.fillRaw(graphics, xx0, row, xx1 - xx0, rh, color);
        }
    }

    /** Метка: × — крест, ▨ — квадрат, иначе — точка. */
    static void refMark(GuiGraphics graphics, char kind, float x, float y) {
        // Each stroke pair draws a wide dark line under a narrow red one, so the cross keeps an
        // outline on light tiles.
        if (kind == '×') {
            lineV2(graphics, x - 6, y - 6, x + 6, y + 6, 5, 0xFF312B25);
            lineV2(graphics, x - 6, y + 6, x + 6, y - 6, 5, 0xFF312B25);
            lineV2(graphics, x - 5, y - 5, x + 5, y + 5, 2.5f, 0xFFF87171);
            lineV2(graphics, x - 5, y + 5, x + 5, y - 5, 2.5f, 0xFFF87171);
        } else if (kind == '▨') {
            GoUi.roundRaw(graphics, x - 6, y - 6, 12, 12, 2, 0xFF16161A);
            GoUi.ringRaw(graphics, x - 6, y - 6, 12, 12, 2, 1, 0x80EEE5CF);
        } else {
            GoUi.roundRaw(graphics, x - 6, y - 6, 12, 12, 6, 0xFF312B25);
            GoUi.roundRaw(graphics, x - 4, y - 4, 8, 8, 4, 0xFFF8F5EF);
        }
    }

    /** Легенда карты: пункты разделены двумя и более пробелами; ведущий знак ◉/×/▨
     *  с пробелом после него рисуется меткой перед подписью. */
    void refLegend(GuiGraphics graphics, String raw, float x, float y, float avail, int color) {
        float cursor = x, right = x + avail;
        // Items are split on runs of two or more whitespace characters. Example: "◉ Me  × Foe"
        // becomes "◉ Me" and "× Foe".
        for (String part : nz(raw).strip().split("\\s{2,}")) {
            // Once the cursor reaches the right edge, the remaining items are skipped.
            if (part.isEmpty() || cursor >= right) continue;
            String glyph = "";
            String text = part;
            char first = part.charAt(0);
            // A leading mark counts only when whitespace follows it, so a word that starts with ×
            // stays plain text.
            if (part.length() > 1 && (first == '◉' || first == '×' || first == '▨') && Character.isWhitespace(part.charAt(1))) {
                glyph = String.valueOf(first);
                text = part.substring(1).strip();
            }
            if (!glyph.isEmpty()) {
                // The mark is centred 6px past the cursor, and the text starts 20px later.
                refMark(graphics, glyph.charAt(0), cursor + 6, y + 7.5f);
                cursor += 20;
            }
            String fit = ui.fit(text, right - cursor, 15, false);
            ui.text(graphics, fit, cursor, y, 15, color, false);
            // Items are separated by a 22px gap after the fitted text.
            cursor += ui.width(fit, 15, false) + 22;
        }
    }

    /** Раскладка вкладки village узнаётся по форме блоков: columns из двух stack и actionbar.
     *  Возвращает {карта, секция, правая колонка, actionbar} или null, если форма не та. */
    TabsView.Block[] villageCreate() {
        if (!"village".equals(view.tab())) return null;
        TabsView.Block columns = null, floor = null;
        // Null roots are skipped. The top level must be exactly one columns block and one
        // actionbar in any order; any other or repeated block gives null.
        for (TabsView.Block root : view.blocks()) {
            if (root == null) continue;
            if ("columns".equals(root.type) && columns == null) { columns = root; continue; }
            if ("actionbar".equals(root.type) && floor == null) { floor = root; continue; }
            return null;
        }
        if (columns == null || floor == null) return null;
        List<TabsView.Block> lanes = safe(columns.items);
        if (lanes.size() != 2) return null;
        TabsView.Block lane0 = lanes.get(0), lane1 = lanes.get(1);
        if (lane0 == null || lane1 == null || !"stack".equals(lane0.type) || !"stack".equals(lane1.type)) return null;
        TabsView.Block map = null, names = null;
        for (TabsView.Block item : safe(lane0.items)) {
            if (item == null) continue;
            if ("territory".equals(item.type) && map == null) { map = item; continue; }
            // A section becomes names only with no pills, a negative rightSlot and empty right
            // text; a second section fails the layout.
            boolean rename = "section".equals(item.type) && names == null && safe(item.pills).isEmpty()
                    && item.rightSlot < 0 && nz(item.right).isEmpty();
            if (rename) { names = item; continue; }
            return null;
        }
        // The map must be a plain territory block: not state land, not mini, with no label, right
        // text or pills, and with a non-empty grid. names may still be null.
        if (map == null || "land".equals(map.state) || "mini".equals(map.style)
                || !nz(map.label).isEmpty() || !nz(map.right).isEmpty()
                || nz(map.grid).isEmpty() || !safe(map.pills).isEmpty()) return null;
        /* В actionbar допустимы только кнопки без sub и без travel. */
        for (TabsView.Pill pill : safe(floor.pills)) {
            if (!(nz(pill.sub()).isEmpty() && !pill.travel())) return null;
        }
        // Any placed reference block rules out the village layout.
        for (TabsView.Block block : refBlocks()) if (RefBlocks.placed(block)) return null;
        return new TabsView.Block[]{map, names, lane1, floor};
    }

    /** Правая колонка деревни: блоки друг под другом без карточки; возвращает высоту. */
    float villageSide(GuiGraphics graphics, List<TabsView.Block> blocks,
                      float x, float y0, float w, double mouseX, double mouseY, boolean base) {
        float cy = y0;
        TabsView.Block prev = null;
        // carded is raised while the column draws, and the finally block lowers it even if drawing
        // throws.
        this.blocks.carded++;
        try {
            for (TabsView.Block block : blocks) {
                if (block == null) continue;
                boolean head = "section".equals(block.type) || "label".equals(block.type);
                boolean list = "list".equals(block.type) || "rows".equals(block.type);
                // There is no gap before the first block or after a section or label; otherwise
                // the gap is 24px before a heading and 16px elsewhere. Example: section, list,
                // label gives 0, then 24.
                if (prev != null) cy += prev != null && ("section".equals(prev.type) || "label".equals(prev.type)) ? 0 : (head ? 24 : 16);
                cy += list
                        ? RefRows.list(this.blocks, graphics, block, x - 8, cy, w + 16, 0, mouseX, mouseY, base)
                        : this.blocks.block(graphics, block, x, cy, w, 0, mouseX, mouseY, base);
                prev = block;
            }
        } finally {
            this.blocks.carded--;
        }
        return cy - y0;
    }

    /*
     * Draws the reference-style layouts of the village tab onto a GuiGraphics. referenceVillage picks
     * a layout from the current segment and from which typed blocks are present, and hands any case it
     * cannot lay out to referenceFallback. referenceVillageCreate lays out a square map beside a side
     * card and a footer card, using four blocks given in a fixed order. Every card or tile is drawn
     * inside a try-with-resources on lift(...), and its Lift undoes that block's pose, fade and
     * entering changes when the block ends. Clickable tiles register their hit area only after their
     * lift has closed.
     */

    /**
     * Takes blocks in a fixed order: map, head, side and foot. head may be null, but side and foot
     * are dereferenced. area caps the square map, and the side and footer cards on the right share
     * its height.
     */
    void referenceVillageCreate(GuiGraphics g, TabsView.Block[] blocks, float left, float top, float area, double mouseX, double mouseY) {
        var map = blocks[0];
        var head = blocks[1];
        var side = blocks[2];
        var foot = blocks[3];
        // With area 710 the map is 708 square, the side card is 540 tall and the footer card is
        // 144 tall.
        float side_sz = Math.min(708, area);
        float px = left + 732;
        float pw = 708;
        float mt = 24;
        float sx = px + mt;
        float sw = pw - mt * 2;
        // Side items start below the top margin, and 46 lower still when a head line takes that
        // space.
        float py = top + mt + (head == null ? 0 : 46);
        float sh = side_sz - 168;
        // Fall back to the plain layout when the side column would not fit into its card.
        float side_hh = villageSide(g, safe(side.items), sx, py, sw, mouseX, mouseY, false);
        // Example: with side_sz 708 and a head, the room is 540 - 24 - 70 = 446, so a column
        // taller than 446.5 falls back. The half pixel absorbs rounding.
        if (side_hh > top + sh - mt - py + 0.5f) {
            referenceFallback(g, left, top, 1440, area, mouseX, mouseY);
            return;
        }
        contentHeight = 0;
        scroll = 0;
        try (var lift = lift(g, -1, left, top, side_sz, side_sz, mouseX, mouseY, true)) {
            referenceMap(g, map, left, top, side_sz, side_sz, mouseX, mouseY);
        }
        try (var lift = lift(g, -1, px, top, pw, sh, mouseX, mouseY, true)) {
            refCard(g, px, top, pw, sh, false);
            if (head != null) {
                String hl = timed(head.label, head.until);
                // The head label is capped at the column width, and its value legend starts 16 to
                // the right of it in whatever width remains.
                float hl_w = Math.min(sw, ui.width(hl, 22, true));
                refText(g, hl, sx, top + mt, sw, 22, 0xfff8f5ef, true);
                refLegend(g, timed(head.value, head.until), sx + hl_w + 16, top + mt + 5, sw - hl_w - 16, RefBlocks.color(head.color, 0xa6eee4d9));
            }
            villageSide(g, safe(side.items), sx, py, sw, mouseX, mouseY, true);
        }
        // The side card ends at top + side_sz - 168, which leaves a 24 gap above this footer card.
        float sy = top + side_sz - 144;
        try (var lift = lift(g, -1, px, sy, pw, 144, mouseX, mouseY, true)) {
            refCard(g, px, sy, pw, 144, false);
            List<TabsView.Pill> pills = safe(foot.pills);
            String fl = timed(foot.label, foot.until);
            String sl = timed(foot.sub, foot.until);
            float[] pill_w = new float[pills.size()];
            float pw_total = 0;
            float psp = 12;
            for (int index = 0; index < pill_w.length; index++) {
                TabsView.Pill pill = pills.get(index);
                // Each pill gets its label width plus 52 of padding, but never less than 200 for a
                // primary pill or 120 for any other.
                pill_w[index] = Math.max(ui.width(nz(pill.label()), 16, false) + 52, pill.primary() ? 200 : 120);
                pw_total += pill_w[index];
            }
            // The status text takes the wider of its label and sub line, capped at 45% of the
            // column (297 when sw is 660).
            float status_w = Math.min(sw * 0.45f, Math.max(ui.width(fl, 29, true), ui.width(sl, 15, false)));
            float avail = sw - (status_w > 0 ? status_w + 24 : 0) - psp * Math.max(0, pill_w.length - 1);
            // Example with sw 660 and status_w 297: avail for three pills is 660 - 321 - 24 = 315.
            // Pills of 200, 200 and 120 total 520, so every pill is scaled by about 0.606; a total
            // of 315 or less keeps scale 1.
            float pill_scale = pw_total > avail ? avail / Math.max(1f, pw_total) : 1f;
            // Pills are placed right to left from the column's right edge, so the last pill sits
            // flush right and the gaps go between pills.
            float pill_x = sx + sw;
            for (int index = pill_w.length - 1; index >= 0; index--) {
                float w = pill_w[index] * pill_scale;
                pill_x -= w;
                refPill(g, pills.get(index), pill_x, sy + 50, w, 44, mouseX, mouseY);
                pill_x -= psp;
            }
            String right = timed(foot.right, foot.until);
            // The right-aligned text is fitted into the width left after the sub line plus a 24
            // gap, so the two do not overlap on the same row.
            if (!right.isEmpty()) ui.right(g, ui.fit(right, sw - (sl.isEmpty() ? 0 : ui.width(sl, 15, false) + 24), 15, false),
                    sx + sw, sy + 22, 15, RefBlocks.color(foot.subColor, 0xa6eee4d9), false);
            // After the loop pill_x is already one gap left of the leftmost pill, so subtracting
            // psp again leaves a 24 gap before the pills. With no pills the label gets the whole
            // column.
            float left_w = (pills.size() > 0 ? pill_x - psp : pill_x) - sx;
            int fc = RefBlocks.color(foot.color, 0xfff8f5ef);
            // Without a sub line the label is drawn alone, lower down; otherwise the sub line sits
            // above the label.
            if (sl.isEmpty()) refText(g, fl, sx, sy + 57.5f, left_w, 29, fc, true);
            else {
                refText(g, sl, sx, sy + 30, left_w, 15, 0xa6eee4d9, false);
                refText(g, fl, sx, sy + 60, left_w, 29, fc, true);
            }
        }
    }

    /**
     * Chooses a layout in a fixed order of checks and returns after the first one that applies. A
     * land-state map takes the land layout for every segment except segment 1 with an upgrades
     * block, so segments 2 to 6 are reached only when the map is absent or not in land state.
     */
    void referenceVillage(GuiGraphics g, float left, float top, double mouseX, double mouseY) {
        var map = refFirst("territory");
        var list = refRows();
        // An empty block without a directory block always falls back, whatever the segment.
        if (refFirst("empty") != null && refFirst("reference_directory") == null) {
            referenceFallback(g, left, top, 1440, 710, mouseX, mouseY);
            return;
        }
        boolean land = map != null && "land".equals(map.state);
        // Outside segment 5, places or action-bar blocks on a non-land map also force the
        // fallback, so segment 0 below never has them.
        if (view.segment() != 5 && !land
                && (refFirst("places") != null || refFirst("actionbar") != null)) {
            referenceFallback(g, left, top, 1440, 710, mouseX, mouseY);
            return;
        }
        // The map fills the left 708 of the 1440 width, and a card at left + 732 fills the rest
        // after a 24 gap.
        if (view.segment() == 0 && map != null && !"land".equals(map.state)) {
            try (var lift = lift(g, -1, left, top, 708, 710, mouseX, mouseY, true)) {
                referenceMap(g, map, left, top, 708, 710, mouseX, mouseY);
            }
            try (var lift = lift(g, -1, left + 732, top, 708, 710, mouseX, mouseY, true)) {
                refCard(g, left + 732, top, 708, 710, false);
                var stage = refFirst("stage");
                if (stage != null) {
                    refText(g, stage.label, left + 760, top + 28, 652, 15, 0xa6eee4d9, false);
                    refText(g, stage.value, left + 760, top + 63, 652, 43, 0xfff8f5ef, true);
                }
                var ps = refPills();
                if (!ps.isEmpty()) {
                    refPill(g, ps.getFirst(), left + 760, top + 139, 218, 44, mouseX, mouseY);
                }
                var text = refFirst("text");
                if (text != null) {
                    refText(g, text.value, left + 760, top + 214, 652, 19, 0xa6eee4d9, false);
                }
                // The heading text is fixed; the badge found below adds its details beside it.
                refHeading(g, "마을원", left + 760, top + 268, 652);
                var badge = refBlocks().stream()
                        .filter(b -> ("section".equals(b.type) || "label".equals(b.type))
                                && nz(b.label).startsWith("마을원"))
                        .findFirst().orElse(null);
                if (badge != null) {
                    float label_w = ui.width("마을원", 22, true);
                    // substring(3) drops the 3-character heading prefix, and runs of two or more
                    // spaces become " · ". For example "마을원 A  B" shows as "A · B", starting 16
                    // past the heading's bold width.
                    refText(g, badge.label.substring(3).strip().replaceAll(
                                    "\\s{2,}", " · "), left + 776 + label_w,
                            top + 273, 636 - label_w, 15, 0xa6eee4d9, false);
                }
                // Nodes from every tray block are joined in block order, and only the first 10 are
                // drawn.
                List<TabsView.Node> nodes = new ArrayList<>();
                for (var tray : refBlocks()) {
                    if ("tray".equals(tray.type)) {
                        nodes.addAll(safe(tray.nodes));
                    }
                }
                for (int index = 0; index < Math.min(10, nodes.size()); index++) {
                    var node = nodes.get(index);
                    // Grid of 5 columns at a 131 pitch and rows at a 102 pitch; index 7 lands in
                    // column 2, row 1, at x = left + 1022 and y = top + 417.
                    float x = left + 760 + (index % 5) * (120 + 11);
                    float y = top + 315 + (index / 5) * 102;
                    // A node without a slot (negative) is lifted with -1 and gets no hit area.
                    try (var nodeLift = lift(g, node.slot() >= 0
                            ? enc(node.slot(), node.variant()) : -1, x, y, 120, 94,
                            mouseX, mouseY, false)) {
                        refPic(g, node.pic(), x + 31, y, 58);
                        refCenter(g, node.label(), x + 2, y + 66, 117, 15, 0xfff8f5ef, false);
                    }
                    // The hit uses the same encoded id and rectangle as the lift, and is
                    // registered after the lift is closed.
                    if (node.slot() >= 0) {
                        hit(enc(node.slot(), node.variant()), x, y, 120, 94, true);
                    }
                }
                // Rows stack every 46 from top + 548 with no cap on their count.
                for (int index = 0; index < list.size(); index++) {
                    refRow(g, list.get(index), left + 760, top + 548 + index * 46, 652, 46, mouseX, mouseY);
                }
            }
            return;
        }
        if (view.segment() == 1 && refFirst("reference_upgrades") != null) {
            referenceUpgrades(g, left, top, mouseX, mouseY);
            return;
        }
        if (map != null && "land".equals(map.state)) {
            try (var lift = lift(g, -1, left, top, 708, 710, mouseX, mouseY, true)) {
                referenceMap(g, map, left, top, 708, 710, mouseX, mouseY);
            }
            var upgradeTabs = refFirst("reference_upgrade_tabs");
            if (upgradeTabs != null) {
                refChips(g, safe(upgradeTabs.pills), left + 732, top, 708, mouseX, mouseY);
            }
            // Upgrade tab chips take the first 60 of the right column, so the list starts lower
            // when they exist.
            float contentTop = upgradeTabs != null ? top + 60 : top;
            var primary = actionBar();
            // Rows from all list blocks are joined into one list. The list ends at top + 540 when
            // an action bar follows, leaving a 24 gap above the 146-tall action card that ends at
            // top + 710.
            refList(g, refBlocks().stream().filter(b -> "list".equals(b.type))
                            .flatMap(b -> safe(b.rows).stream()).toList(), left + 732, contentTop, 708,
                    (primary != null ? top + 540 : top + 710) - contentTop, mouseX, mouseY);
            if (primary != null) {
                try (var lift = lift(g, -1, left + 732, top + 564, 708, 146, mouseX, mouseY, true)) {
                    refCard(g, left + 732, top + 564, 708, 146, false);
                    refText(g, primary.sub, left + 760, top + 594, 380, 15, 0xa6eee4d9, false);
                    refText(g, primary.label, left + 760, top + 624, 380, 29, 0xfff8f5ef, true);
                    if (!safe(primary.pills).isEmpty()) {
                        refPill(g, primary.pills.getFirst(), left + 1160, top + 614, 252, 44, mouseX, mouseY);
                    }
                }
            }
            return;
        }
        if (view.segment() == 2) {
            var input = refFirst("input");
            var lists = refBlocks().stream().filter(b -> "list".equals(b.type)).toList();
            // The roster-styled list holds the people; without one, the first list is used, and
            // null means there are no lists at all.
            var people = lists.stream().filter(b -> "roster".equals(b.style)).findFirst().orElse(lists.isEmpty() ? null : lists.getFirst());
            var pending = lists.stream().filter(b -> "waiting".equals(b.style)).findFirst().orElse(null);
            var side = refFirst("reference_people_side");
            var filters = refBlocks().stream().filter(b -> "pills".equals(b.type) && b.pills != null
                    && b.pills.stream().anyMatch(TabsView.Pill::chip)).findFirst().orElse(null);
            if (filters != null) {
                refChips(g, filters.pills, left, top, 900, mouseX, mouseY);
            }
            // A list-less people view draws an empty list and skips the empty-state icon; the icon
            // shows only when a people list exists with no rows.
            var rows = people == null ? List.<TabsView.Row>of() : safe(people.rows);
            refList(g, rows, left, top + 70, 900, 640, mouseX, mouseY);
            if (rows.isEmpty() && people != null) {
                try (var lift = lift(g, -1, left, top + 70, 900, 640, mouseX, mouseY, true)) {
                    refIcon(g, "people", left + 430, top + 330, 40, 0x80e9dcc5);
                    refCenter(g, nz(people.label), left, top + 384, 900, 16, 0xa6eee4d9, false);
                }
            }
            try (var lift = lift(g, -1, left + 924, top + 70, 516, 230, mouseX, mouseY, true)) {
                titledCard(g, side != null ? side.label : "마을원 초대", left + 924, top + 70, 516, 230, 340);
                if (side != null && !nz(side.value).isEmpty()) {
                    ui.right(g, side.value, left + 1412, top + 100, 16, 0xa6eee4d9, false);
                }
                // The input field is drawn only together with an invite or add pill. Otherwise the
                // sub text moves up from top + 232 to top + 160 to take its place.
                var direct_invite = refPills().stream().filter(pill -> pill.label().equals("초대")
                        || pill.label().equals("추가")).findFirst().orElse(null);
                if (input != null && !safe(input.fields).isEmpty() && direct_invite != null) {
                    refField(g, input.fields.getFirst(), left + 952, top + 160, 346, 44, mouseX, mouseY);
                    refPill(g, direct_invite, left + 1310, top + 160, 102, 44, mouseX, mouseY);
                }
                refText(g, side != null ? side.sub : "수락하면 마을원으로 합류합니다.", left + 952,
                        direct_invite != null ? top + 232 : top + 160, 460, 15, 0xa6eee4d9, false);
            }
            try (var lift = lift(g, -1, left + 924, top + 320, 516, 390, mouseX, mouseY, true)) {
                titledCard(g, "수락 대기", left + 924, top + 320, 516, 390, 460);
                var waiting = pending == null ? List.<TabsView.Row>of() : safe(pending.rows);
                if (waiting.isEmpty()) {
                    refText(g, "수락을 기다리는 초대가 없습니다.", left + 952, top + 398, 460, 15, 0xa6eee4d9, false);
                }
                // Waiting rows stack every 62 with no cap, and start where the empty message would
                // be.
                float y = top + 398;
                for (var row : waiting) {
                    refRow(g, row, left + 952, y, 460, 62, mouseX, mouseY);
                    y += 62;
                }
            }
            // The pager is the first pills block with a pill whose label contains "이전". It is
            // centred at left + 450, the middle of the 900-wide list.
            var pager = refBlocks().stream().filter(b -> "pills".equals(b.type) && b.pills != null
                    && b.pills.stream().anyMatch(p -> p.label().contains("이전"))).findFirst().orElse(null);
            pagerCenter(g, pager, left + 450, top + 656, mouseX, mouseY);
            return;
        }
        if (view.segment() == 3) {
            referenceFallback(g, left, top, 1440, 710, mouseX, mouseY);
            return;
        }
        if (view.segment() == 6) {
            // Settings layout is drawn by RefVillage with this screen passed in.
            RefVillage.settings(this, g, left, top, mouseX, mouseY);
            return;
        }
        if (view.segment() == 5) {
            // Segment 5 was exempt from the earlier places and action-bar check, so it reaches
            // here and falls back only when no directory block exists.
            var directory = refFirst("reference_directory");
            if (directory != null) {
                referenceDirectory(g, directory, left, top, mouseX, mouseY);
                return;
            }
            referenceFallback(g, left, top, 1440, 710, mouseX, mouseY);
            return;
        }
        if (view.segment() == 4) {
            var intro = refFirst("reference_shop_intro");
            if (intro != null) {
                try (var lift = lift(g, -1, left, top, 1440, 222, mouseX, mouseY, true)) {
                    titledCard(g, intro.label, left, top, 1440, 222, 700);
                    refText(g, intro.sub, left + 28, top + 58, 900, 15, 0xa6eee4d9, false);
                    ui.right(g, intro.value, left + 1412, top + 28, 17, 0xfff8f5ef, false);
                    List<TabsView.Field> fields = safe(intro.fields);
                    List<TabsView.Pill> pills = safe(intro.pills);
                    // Up to two fields are drawn at a 60 pitch, each paired with the pill at the
                    // same index when that pill exists.
                    for (int i = 0; i < Math.min(2, fields.size()); i++) {
                        refField(g, fields.get(i), left + 28, top + 94 + i * 60, 1180, 44, mouseX, mouseY);
                        if (i < pills.size()) refPill(g, pills.get(i), left + 1228, top + 94 + i * 60, 184, 44, mouseX, mouseY);
                    }
                }
                try (var lift = lift(g, -1, left, top + 246, 1440, 464, mouseX, mouseY, true)) {
                    refCard(g, left, top + 246, 1440, 464, false);
                    TabsView.Row newShop = null;
                    TabsView.Row stored = null;
                    List<TabsView.Row> shops = new ArrayList<>();
                    // Rows are split by name. If a name repeats, the last matching row wins for
                    // the new-shop and stored slots; every other row is a shop.
                    for (var row : list) {
                        if ("새 상점".equals(row.name())) newShop = row;
                        else if ("보관 중인 매물".equals(row.name())) stored = row;
                        else shops.add(row);
                    }
                    refHeading(g, "설치한 상점", left + 28, top + 270, 600);
                    if (newShop != null) {
                        refText(g, newShop.value(), left + 44 + ui.width("설치한 상점", 22, true), top + 275, 200, 15, 0xa6eee4d9, false);
                    }
                    if (stored != null) {
                        String btn = "보관 중인 매물 " + stored.value();
                        float btnW = ui.width(btn, 16, false) + 40;
                        // The stored button is right-aligned to left + 1412 and sized to its text
                        // plus 40. It is active only when the stored row has a slot.
                        refButton(g, btn, stored.slot(), left + 1412 - btnW, top + 262, btnW, 40, false, stored.slot() >= 0, mouseX, mouseY);
                    }
                    List<TabsView.Row> all = new ArrayList<>(shops);
                    // The add card goes after the shops, and only when the new-shop row has a pill
                    // label.
                    if (newShop != null && !nz(newShop.pill()).isEmpty()) all.add(newShop);
                    for (int i = 0; i < all.size(); i++) {
                        var row = all.get(i);
                        // Grid of 4 columns at a 350 pitch and rows at a 124 pitch; i = 5 gives x
                        // = left + 378 and y = top + 442.
                        float x = left + 28 + (i % 4) * 350;
                        float y = top + 318 + (i / 4) * 124;
                        float ww = 334;
                        float hh = 112;
                        boolean add_card = row == newShop;
                        // The add card never takes a card-wide hit. Its button uses pillSlot
                        // instead, and disabled or slotless shops stay inert.
                        boolean hit = !add_card && row.slot() >= 0 && row.enabled();
                        try (var cardLift = lift(g, hit ? row.slot() : -1, x, y, ww, hh, mouseX, mouseY, true)) {
                            refCard(g, x, y, ww, hh, cardLift.glow);
                            if (add_card) {
                                refIcon(g, "plus", x + 24, y + 20, 22, 0xa6eee4d9);
                                refText(g, "새 상점", x + 58, y + 20, 250, 19, 0xfff8f5ef, false);
                                float pill_w = ui.width(row.pill(), 16, false) + 40;
                                refText(g, row.desc(), x + 24, y + 68, ww - pill_w - 56, 14, 0xa6eee4d9, false);
                                refButton(g, row.pill(), row.pillSlot(), x + ww - 24 - pill_w,
                                        y + hh - 52, pill_w, 38, true, row.pillSlot() >= 0,
                                        mouseX, mouseY);
                            } else {
                                refIcon(g, "shop", x + 24, y + 20, 22, 0xffeed4a6);
                                refText(g, row.name(), x + 58, y + 20, 250, 19, 0xfff8f5ef, false);
                                refText(g, row.desc(), x + 24, y + 54, 286, 14, 0xa6eee4d9, false);
                                refText(g, "관리 ›", x + 24, y + 80, 286, 14, 0xc8e9dcc5, false);
                            }
                        }
                        if (hit) hit(row.slot(), x, y, ww, hh, true);
                    }
                }
            } else {
                // Without an intro block the shop rows are shown as a plain list over the whole
                // area.
                refList(g, list, left, top, 1440, 710, mouseX, mouseY);
            }
            return;
        }
        // Any segment not handled above, or segment 1 without an upgrades block on a non-land map,
        // ends here.
        referenceFallback(g, left, top, 1440, 710, mouseX, mouseY);
    }

    /*
     * Draws several reference pages of a tabbed screen in fixed layouts 1440 units wide: a vault
     * history table, an upgrades page with a vault card and upgrade cards, a village directory, and a
     * shop page. Each method finds TabsView blocks by key, type or style through refFirst and
     * refBlocks, and passes the drawing to shared helpers such as refText, refCard, refPill and
     * refField. Panels sit inside try-with-resources on Lift, so any pose push, fade or entering wave
     * that lift applied is undone in a fixed order when the block ends, even if drawing throws.
     * Clickable directory rows register their hit areas after their lift has closed.
     */

    /**
     * The table has a header of three columns and a divider, then one line per row. Rows share the
     * height left after 122 units of header, card margin and pager, with at most 58 units each.
     */
    void referenceVaultHistory(GuiGraphics g, TabsView.Block block, float x, float y, float h, double mx, double my) {
        scroll = 0;
        contentHeight = 0;
        refCard(g, x, y, 1440, h - 58, false);
        refText(g, "\uc774\ub984", x + 24, y + 18, 330, 16, -1494293287, false);
        refText(g, "\ub0b4\uc5ed \u00b7 \uc77c\uc2dc", x + 380, y + 18, 660, 16, -1494293287, false);
        ui.right(g, "\uae08\uc561", x + 1416, y + 18, 16, -1494293287, false);
        GoUi.rectRaw(g, x + 20, y + 47, 1400, 1, 419430399);
        List<TabsView.Row> rows = safe(block.rows);
        // Example: with h = 700 and 10 rows, (700 - 122) / 10 = 57.8, so rows are 57.8 high; with
        // 5 rows 115.6 is capped to 58. An empty list divides by 1, and the loop does not run.
        float rowH = Math.min(58, (h - 122) / Math.max(1, rows.size()));
        for (int i = 0; i < rows.size(); i++) {
            TabsView.Row row = rows.get(i);
            float rowY = y + 54 + i * rowH;
            refText(g, row.name(), x + 24, rowY + (rowH - 19) / 2, 330, 19, -461329, false);
            refText(g, row.desc(), x + 380, rowY + (rowH - 17) / 2, 660, 17, -1494293287, false);
            ui.right(g, row.value(), x + 1416, rowY + (rowH - 19) / 2, 19, rgb(row.valueColor(), -461329), false);
            // A separator is drawn between rows only, never under the last one.
            if (i + 1 < rows.size()) {
                GoUi.rectRaw(g, x + 24, rowY + rowH - 1, 1392, 1, 234881023);
            }
        }
        // With no rows, the block's value text is centred in the card instead.
        if (rows.isEmpty()) {
            refCenter(g, block.value, x, y + (h - 58) / 2, 1440, 20, -1494293287, false);
        }
        // The pager is the first block anywhere on the page that has a pill whose label contains
        // the fixed escaped text. It may be null, and is centred on the table's midpoint, x + 720.
        TabsView.Block pager = refBlocks().stream()
                .filter(candidate -> safe(candidate.pills).stream().anyMatch(pill -> pill.label().contains("\ub2e4\uc74c")))
                .findFirst().orElse(null);
        pagerCenter(g, pager, x + 720, y + h - 40, mx, my);
    }

    /**
     * Lays out an optional chip row, a vault card 236 high, and then up to five upgrade cards in
     * one row.
     */
    void referenceUpgrades(GuiGraphics g, float x, float y, double mx, double my) {
        TabsView.Block tabs = refFirst("reference_upgrade_tabs");
        float contentY = y;
        if (tabs != null) {
            List<TabsView.Pill> pills = safe(tabs.pills);
            refChips(g, pills, x, y, 1440, mx, my);
        } else {
            // With no tab chips, contentY moves up by 62, so the vault card, drawn at contentY +
            // 62, starts exactly at y.
            contentY = y - 62;
        }
        float vaultH = 236;
        TabsView.Block vault = refFirst("reference_vault");
        if (vault != null) {
            try (Lift ignored = lift(g, -1, x, contentY + 62, 1440, vaultH, mx, my, true)) {
                titledCard(g, vault.label, x, contentY + 62, 1440, vaultH, 480);
                float btnY = titleTool(contentY + 62);
                if (!nz(vault.right).isBlank()) {
                    refButton(g, vault.right, vault.rightSlot, x + 348, btnY, 164, 44, false, vault.rightSlot >= 0, mx, my);
                }
                refText(g, vault.value, x + 28, contentY + 130, 480, 36, -461329, true);
                List<String> lines = ui.wrap(nz(vault.sub), 480, 15, false);
                for (int i = 0; i < Math.min(2, lines.size()); i++) {
                    refText(g, lines.get(i), x + 28, contentY + 200 + i * 24, 480, 15, -1494293287, false);
                }
                List<TabsView.Pill> pills = safe(vault.pills);
                // Pills are 120 wide with 12 between them, right-aligned to x + 1412. Example: 3
                // pills need 3*120 + 2*12 = 384, so the field gets 852 - 384 - 16 = 452 and the
                // pills start at x + 1028. With no pills the field gets 836.
                float needed = pills.size() * 120 + Math.max(0, pills.size() - 1) * 12;
                float fieldW = 852 - needed - 16;
                if (!safe(vault.fields).isEmpty()) {
                    refField(g, vault.fields.getFirst(), x + 560, btnY, fieldW, 44, mx, my);
                }
                float px = x + 1412 - needed;
                for (int i = 0; i < pills.size(); i++) {
                    // The step of 132 is pill width plus gap, so the last pill ends exactly at x +
                    // 1412.
                    refPill(g, pills.get(i), px + i * 132, btnY, 120, 44, mx, my);
                }
                List<TabsView.Row> rows = safe(vault.rows);
                if (rows.isEmpty()) {
                    refText(g, "\uc544\uc9c1 \uae08\uace0 \uae30\ub85d\uc774 \uc5c6\uc2b5\ub2c8\ub2e4.", x + 560, contentY + 160, 852, 15, -1494293287, false);
                }
                // At most four history rows are shown, and a divider goes only between the shown
                // rows.
                for (int i = 0; i < Math.min(4, rows.size()); i++) {
                    TabsView.Row row = rows.get(i);
                    float rowY = contentY + 152 + i * 34;
                    refText(g, row.name(), x + 560, rowY, 230, 16, -461329, false);
                    refText(g, row.desc(), x + 800, rowY + 1, 420, 14, -1494293287, false);
                    ui.right(g, row.value(), x + 1412, rowY, 16, rgb(row.valueColor(), -461329), false);
                    if (i < Math.min(4, rows.size()) - 1) GoUi.rectRaw(g, x + 560, rowY + 27, 852, 1, 201326591);
                }
            }
        }
        TabsView.Block apply = refFirst("reference_upgrades");
        List<TabsView.Row> rows = apply == null ? List.of() : safe(apply.rows);
        // The card count is the row count clamped to 1..5. Example: 3 rows give cardW = (1440 -
        // 2*24) / 3 = 464. Zero rows still give 1, but the loop also checks rows.size(), so no
        // card is drawn.
        int active = Math.max(1, Math.min(5, rows.size()));
        float gap = 24;
        float cardW = (1440 - gap * (active - 1)) / active;
        float cardH = 388;
        // cardY always leaves room for the vault height, even when no vault block exists.
        float cardY = contentY + vaultH + 86;
        for (int i = 0; i < active && i < rows.size(); i++) {
            TabsView.Row row = rows.get(i);
            float cardX = x + i * (cardW + gap);
            try (Lift ignored = lift(g, -1, cardX, cardY, cardW, cardH, mx, my, true)) {
                refCard(g, cardX, cardY, cardW, cardH, false);
                // An empty icon name falls back to "sparkles".
                refIcon(g, nz(row.icon()).isEmpty() ? "sparkles" : row.icon(), cardX + 28, cardY + 28, 26, -1125210);
                refText(g, row.name(), cardX + 66, cardY + 30, cardW - 170, 20, -461329, true);
                if (!nz(row.badge()).isEmpty()) {
                    ui.right(g, row.badge(), cardX + cardW - 28, cardY + 33, 14, -1494293287, false);
                }
                List<String> desc = ui.wrap(nz(row.desc()), cardW - 56, 14, false);
                for (int i2 = 0; i2 < Math.min(2, desc.size()); i2++) {
                    refText(g, desc.get(i2), cardX + 28, cardY + 78 + i2 * 22, cardW - 56, 14, -1494293287, false);
                }
                refText(g, row.value(), cardX + 28, cardY + 146, cardW - 56, 26, -461329, true);
                if (!nz(row.valueLabel()).isEmpty()) {
                    refText(g, row.valueLabel(), cardX + 28, cardY + 192, cardW - 56, 15, -806296371, false);
                }
                // A badge such as "3 / 5" is drawn as a segmented progress bar.
                Matcher progress = Pattern
                        .compile("(\\d+)\\s*/\\s*(\\d+)").matcher(nz(row.badge()));
                // Example: badge "3 / 5" gives level 3 and total 5. On a 464-wide card each
                // segment is (408 - 24) / 5 = 76.8 wide, and the first three use the filled
                // colour. A total of 0 is raised to 1, and a level above the total fills every
                // segment.
                if (progress.find()) {
                    int level = Integer.parseInt(progress.group(1));
                    int total = Math.max(1, Integer.parseInt(progress.group(2)));
                    float segmentGap = 6;
                    float segmentW = (cardW - 56 - segmentGap * (total - 1)) / total;
                    for (int segment = 0; segment < total; segment++) {
                        float segmentX = cardX + 28 + segment * (segmentW + segmentGap);
                        GoUi.roundRaw(g, segmentX, cardY + 236, segmentW, 6, 3,
                                segment < level ? -521877611 : 602329515);
                    }
                }
                // The action button sits 72 above the card's bottom edge and is enabled only when
                // the row has a non-negative pill slot.
                if (!nz(row.pill()).isEmpty()) {
                    refButton(g, row.pill(), row.pillSlot(), cardX + 28, cardY + cardH - 72, cardW - 56, 44, row.primary(), row.pillSlot() >= 0, mx, my);
                }
            }
        }
    }

    /**
     * The "alliance" style draws a village table with a detail panel and returns early; any other
     * style is handed to RefVillage.finder. The chips and the optional search field are drawn in
     * both cases.
     */
    void referenceDirectory(GuiGraphics g, TabsView.Block block, float x, float y, double mx, double my) {
        List<TabsView.Pill> filters = safe(block.pills);
        refChips(g, filters, x, y, 1440, mx, my);
        TabsView.Block search = refFirst("input");
        if (search != null && !safe(search.fields).isEmpty()) {
            refField(g, search.fields.getFirst(), x, y + 66, 420, 44, mx, my);
        }
        if ("alliance".equals(block.style)) {
            // Table rows come from the first block of type "list" on the page.
            TabsView.Block team = refBlocks().stream().filter(b -> "list".equals(b.type)).findFirst().orElse(null);
            List<TabsView.Row> rows = team == null ? List.of() : safe(team.rows);
            if (team != null) {
                try (Lift ignored = lift(g, -1, x + 445, y + 81, 400, 16, mx, my, true)) {
                    refText(g, team.label, x + 445, y + 81, 400, 16, -1494293287, false);
                }
            }
            float tableY = y + 132;
            float tableH = 584;
            // Column offsets and widths for the two value columns; each header label and a row's
            // first two spans are centred in the same cell.
            float[] column = {600, 780};
            float[] valueWidth = {160, 160};
            String[] labels = {"\ub9c8\uc744\uc6d0", "\ub545"};
            try (Lift ignored = lift(g, -1, x, tableY, 972, tableH, mx, my, true)) {
                refCard(g, x, tableY, 972, tableH, false);
                refText(g, "\ub9c8\uc744", x + 24, tableY + 16, 250, 14, -1494293287, false);
                refText(g, "\uc0c1\ud0dc", x + 280, tableY + 16, 270, 14, -1494293287, false);
                for (int i = 0; i < labels.length; i++) {
                    refCenter(g, labels[i], x + column[i], tableY + 16, valueWidth[i], 14, -1494293287, false);
                }
                for (int i = 0; i < rows.size(); i++) {
                    TabsView.Row row = rows.get(i);
                    // Rows are 68 high, starting 44 below the table top under the header line.
                    float rowY = tableY + 44 + i * 68;
                    // Local hover test, used only for rows without a slot, because those get no
                    // glow from lift.
                    boolean hovered = mx >= x && mx < x + 972 && my >= rowY && my < rowY + 68;
                    String tag = nz(row.tag());
                    try (Lift hover = lift(g, row.slot() >= 0 ? row.slot() : -1, x, rowY, 972, 68, mx, my, false, false)) {
                        // The selection highlight animates on a spring keyed by row name, towards
                        // 1 when the tag contains "selected". Hover glow for rows without a slot
                        // uses a spring keyed by index.
                        float selected = springs.to("village:pick:" + row.name(), tag.contains("selected") ? 1.0F : 0.0F, Springs.GLOW);
                        float glow = row.slot() >= 0 ? hover.glow : springs.to("village:" + i, hovered ? 1.0F : 0.0F, Springs.GLOW);
                        // Overlays are skipped once the springs fall to 0.01 or below, so settled
                        // rows draw nothing extra.
                        if (selected > 0.01F) {
                            GoUi.roundRaw(g, x + 1, rowY, 970, 68, 0, faded(418373055, selected));
                        }
                        if (glow > 0.01F) {
                            GoUi.roundRaw(g, x + 1, rowY, 970, 68, 0, faded(218103807, glow));
                        }
                        refText(g, row.name(), x + 24, rowY + 10, 240, 21, -461329, false);
                        refText(g, row.desc(), x + 24, rowY + 39, 240, 14, -1494293287, false);
                        // Rows whose tag contains "request" draw their status text in the
                        // highlight colour.
                        boolean request = tag.contains("request");
                        refText(g, nz(row.valueLabel()), x + 280, rowY + 25, 270, 16,
                                request ? -1125210 : -420288553, false);
                        List<TabsView.Span> spans = safe(row.spans());
                        for (int i2 = 0; i2 < 2 && i2 < spans.size(); i2++) {
                            refCenter(g, spans.get(i2).text(), x + column[i2], rowY + 24,
                                    valueWidth[i2], 18, -461329, false);
                        }
                        GoUi.rectRaw(g, x + 1, rowY + 67, 970, 1, 201326591);
                    }
                    // The hit area is registered after the row's Lift has closed, and only for
                    // rows with a slot.
                    if (row.slot() >= 0) {
                        hit(row.slot(), x, rowY, 972, 68, true);
                    }
                }
                // The empty-list message sits near the vertical middle of the 584-high table.
                if (rows.isEmpty()) {
                    refCenter(g, "\ub3d9\ub9f9 \ub9c8\uc744\uc774 \uc5c6\uc2b5\ub2c8\ub2e4.", x, tableY + 268, 972, 16, -1494293287, false);
                }
                // Here the pager is found by the "reference-pager" style and placed at the table's
                // horizontal centre, 532 below its top.
                TabsView.Block pager = refBlocks().stream()
                        .filter(candidate -> "reference-pager".equals(candidate.style))
                        .findFirst().orElse(null);
                pagerCenter(g, pager, x + 486, tableY + 532, mx, my);
            }
            try (Lift ignored = lift(g, -1, x + 1000, tableY, 440, tableH, mx, my, true)) {
                refCard(g, x + 1000, tableY, 440, tableH, false);
                TabsView.Block detail = refFirst("reference_village_detail");
                if (detail != null) {
                    refText(g, detail.label, x + 1028, tableY + 28, 384, 28, -461329, false);
                    refText(g, detail.sub, x + 1028, tableY + 72, 384, 15, -1494293287, false);
                    if (!nz(detail.right).isEmpty()) {
                        refText(g, detail.right, x + 1028, tableY + 100, 384, 15, -806296371, false);
                    }
                    // An empty description is replaced by a fixed placeholder, drawn in a dimmer
                    // colour than real text; at most two wrapped lines are shown.
                    List<String> info = ui.wrap(nz(detail.value).isEmpty() ? "\uc18c\uac1c \uc5c6\uc74c" : detail.value, 384, 16, false);
                    for (int i = 0; i < Math.min(2, info.size()); i++) {
                        refText(g, info.get(i), x + 1028, tableY + 136 + i * 24, 384, 16,
                                nz(detail.value).isEmpty() ? -2132157243 : -420288553, false);
                    }
                    RefVillage.buttons(this, g, detail, x + 1028, tableY + 518, 384, 54, mx, my);
                }
            }
            return;
        }
        RefVillage.finder(this, g, x, y, mx, my);
    }

    /**
     * Draws the shop's item list and, when the shop block has fields, a management panel on the
     * left that the list moves over for.
     */
    void referenceShopPage(GuiGraphics g, float x, float y, double mx, double my) {
        TabsView.Block shop = refFirst("reference_shop");
        List<TabsView.Pill> pills = safe(shop.pills);
        boolean master = !safe(shop.fields).isEmpty();
        TabsView.Pill cancel = null;
        TabsView.Pill custom = null;
        TabsView.Pill reset = null;
        TabsView.Pill delete = null;
        // Pills are sorted by role in priority order: danger means delete, otherwise primary means
        // reset, otherwise a label containing the fixed escaped text means cancel, and anything
        // else is custom. A later pill of the same role replaces an earlier one.
        for (TabsView.Pill pill : pills) {
            if (pill.danger()) {
                delete = pill;
            } else if (pill.primary()) {
                reset = pill;
            } else if (pill.label().contains("\uc774\ub984")) {
                cancel = pill;
            } else {
                custom = pill;
            }
        }
        // In master mode the 440-wide panel and a 24 gap take 464 units, leaving 1440 - 464 = 976
        // for the list.
        float listX = master ? x + 464 : x;
        float listW = master ? 976 : 1440;
        if (master) {
            try (Lift ignored = lift(g, -1, x, y, 440, 710, mx, my, true)) {
                titledCard(g, "\uc0c1\uc810 \uc774\ub984", x, y, 440, 710, 384);
                refField(g, shop.fields.getFirst(), x + 28, y + 70, 264, 44, mx, my);
                if (cancel != null) {
                    refPill(g, cancel, x + 304, y + 70, 108, 44, mx, my);
                }
                refText(g, "\ube44\uc6b0\uba74 \uae30\ubcf8 \uc774\ub984\uc73c\ub85c \ub3cc\uc544\uac11\ub2c8\ub2e4.", x + 28, y + 130, 384, 14, -1494293287, false);
                GoUi.rectRaw(g, x + 28, y + 176, 384, 1, 352321535);
                refHeading(g, "NPC \uc790\ub9ac", x + 28, y + 200, 384);
                refText(g, nz(shop.sub).isEmpty() ? "\uc790\ub9ac\ub97c \uc544\uc9c1 \ubaa8\ub985\ub2c8\ub2e4." : shop.sub, x + 28, y + 238, 384, 15, -1494293287, false);
                if (custom != null) {
                    refPill(g, custom, x + 28, y + 276, 384, 44, mx, my);
                }
                refText(g, "\uc9c0\uae08 \uc11c \uc788\ub294 \uc790\ub9ac\ub85c NPC\ub97c \uc62e\uae41\ub2c8\ub2e4.", x + 28, y + 332, 384, 14, -1494293287, false);
                if (delete != null) {
                    // A delete pill with no slot cannot be used, so an explanation is drawn above
                    // it.
                    if (delete.slot() < 0) {
                        refText(g, "\uc9c4\uc5f4\uc774 \uc5c6\uc744 \ub54c\ub9cc \uc9c0\uc6b8 \uc218 \uc788\uc2b5\ub2c8\ub2e4.", x + 28, y + 606, 384, 14, -1494293287, false);
                    }
                    refPill(g, delete, x + 28, y + 638, 384, 44, mx, my);
                }
            }
        }
        try (Lift ignored = lift(g, -1, listX, y, listW, 710, mx, my, true)) {
            titledCard(g, shop.label, listX, y, listW, 710, 400);
            if (!nz(shop.value).isEmpty()) {
                // The value text follows the title, placed after the title's measured width at
                // size 22 plus 44.
                refText(g, shop.value, listX + 44 + ui.width(shop.label, 22, true), y + 33, 300, 15, -1494293287, false);
            }
            if (reset != null) {
                // The reset pill is sized to its label plus 60 and right-aligned 28 inside the
                // card, on the title's tool line.
                float width = ui.width(reset.label(), 16, false) + 60;
                refPill(g, reset, listX + listW - 28 - width, titleTool(y), width, 44, mx, my);
            }
            List<TabsView.Row> rows = refRows();
            if (rows.isEmpty()) {
                // The empty-list message differs between master mode and a visitor view.
                refCenter(g, master ? "[\ubb3c\ud488 \ub4f1\ub85d]\uc73c\ub85c \uccab \ubb3c\ud488\uc744 \uc62c\ub824 \ubcf4\uc138\uc694." : "\uc544\uc9c1 \uc9c4\uc5f4\ud55c \ubb3c\ud488\uc774 \uc5c6\uc2b5\ub2c8\ub2e4.",
                        listX + 28, y + 340, listW - 56, 17, -1494293287, false);
            }
            for (int i = 0; i < rows.size(); i++) {
                // Rows are 66 high and start 88 below the card top; nothing here limits their
                // count to the card height.
                refRow(g, rows.get(i), listX + 28, y + 88 + i * 66, listW - 56, 66, mx, my);
            }
            // Unlike the vault history pager, this one must also be a block of type "pills".
            TabsView.Block pager = refBlocks().stream()
                    .filter(candidate -> "pills".equals(candidate.type)
                            && safe(candidate.pills).stream().anyMatch(pill -> pill.label().contains("\ub2e4\uc74c")))
                    .findFirst().orElse(null);
            if (pager != null) {
                // The width is each label's width plus 42, less 8. Example: labels 40 and 50 wide
                // give -8 + 82 + 92 = 166, so the pager starts at listX + (listW - 166) / 2 and is
                // given 167.
                float pagerWidth = -8;
                for (TabsView.Pill pill : pager.pills) {
                    pagerWidth += ui.width(pill.label(), 16, false) + 42;
                }
                refPager(g, pager, listX + (listW - pagerWidth) / 2, y + 652, pagerWidth + 1, mx, my);
            }
        }
    }

    /*
     * Draws a rewards reference panel in one of four layouts, picked by view.segment(): rows of reward
     * cards, an attendance calendar with today's reward and streak bonuses, a stage banner above a
     * seven-column step track, or a pass grid of level cards with a footer. Every card is drawn inside
     * a try-with-resources Lift, so the pose, fade and entry-wave state it changed are undone in
     * reverse order when its block ends. Hit areas and tooltips are registered only after that block
     * has closed. The shared state involved is view, fade, entering and the springs animator. The
     * static area helper adds one four-corner shape to the GUI vertex buffer.
     */

    /**
     * Each segment branch ends with a return, so exactly one layout is drawn per call. Segments 0,
     * 1 and 2 have their own branches, and every other value, negatives included, falls through to
     * the pass layout at the end. mx and my are the mouse position, used for hover.
     */
    void referenceRewards(GuiGraphics g, float x, float y, double mx, double my) {
        if (view.segment() == 0) {
            // Section blocks with a non-empty value become row headers, matched to rows by index.
            // Rows beyond the header count get no header, and extra headers are never drawn.
            List<TabsView.Block> tracks = refBlocks().stream()
                    .filter(b -> "section".equals(b.type) && !nz(b.value).isEmpty()).toList();
            // The TreeMap is keyed by each tray's at[1], so rows come out sorted top to bottom.
            // Trays with the same key merge into one row, and a tray with a null at goes to key 0.
            TreeMap<Float, List<TabsView.Node>> rows = new TreeMap<>();
            for (TabsView.Block b : refBlocks()) {
                if ("tray".equals(b.type))
                    rows.computeIfAbsent(b.at == null ? 0f : b.at[1], k -> new ArrayList<>())
                            .addAll(safe(b.nodes));
            }
            // The widest row sets the column pitch for every row. With no trays, orElse(1) keeps
            // the division defined.
            int width = rows.values().stream().mapToInt(List::size).max().orElse(1);
            // For example, a widest row of 5 nodes gives w = 290.8 and card = 276.8, which leaves
            // a 14 px gap between cards.
            float w = 1454f / Math.max(1, width);
            float card = w - 14f;
            int trackCount = 0;
            for (List<TabsView.Node> nodes : rows.values()) {
                // Each row takes 280 px: the header at tx, then a 216 px card starting 36 px
                // lower, then 28 px of space.
                float tx = y + trackCount * 280;
                if (trackCount < tracks.size()) {
                    TabsView.Block track = tracks.get(trackCount);
                    // The value is measured with the same size and flag it is drawn with, so the
                    // label starts 16 px after it.
                    float rw = ui.width(track.value, 20f, true);
                    refText(g, track.value, x + 6f, tx, 600f, 20f, 0xFFF8F5EF, true);
                    refText(g, track.label, x + 6f + rw + 16f, tx, 400f, 20f, 0xFFF8F5EF, false);
                    ui.right(g, nz(track.right), x + 1434f, tx + 3f, 16f, 0xA6EEE4D9, false);
                }
                for (int i = 0; i < nodes.size(); i++) {
                    TabsView.Node n = nodes.get(i);
                    float cx = x + i * w;
                    float cy = tx + 36f;
                    String state = nz(n.state());
                    boolean done = "done".equals(state);
                    boolean ready = "ready".equals(state);
                    boolean gated = "gated".equals(state);
                    // Nodes with a slot pass their encoded slot and variant as the lift id. Nodes
                    // without one pass -1.
                    try (Lift lift = lift(g, n.slot() >= 0 ? enc(n.slot(), n.variant()) : -1, cx, cy,
                            card, 216f, mx, my, true)) {
                        refCard(g, cx, cy, card, 216f, lift.glow);
                        if (ready) {
                            GoUi.roundRaw(g, cx, cy, card, 216f, 22f, 0x26E4C795);
                            GoUi.ringRaw(g, cx, cy, card, 216f, 22f, 2f, 0xE0E4C795);
                        } else if (done) {
                            GoUi.roundRaw(g, cx, cy, card, 216f, 22f, 0x38000000);
                        }
                        // The label is bright only for the ready or gated states and dimmer for
                        // done and any other state.
                        refCenter(g, n.label(), cx + 8f, cy + 17f, card - 16f, 17f,
                                ready || gated ? 0xFFF8F5EF : 0x99E9DCC5, false);
                        refPic(g, n.pic(), cx + (card - 62f) / 2f, cy + 62f, 62f);
                        refCenterLines(g, n.sub(), cx + 10f, cy + 153f, card - 20f, 14f, 18f,
                                !ready && !gated ? (done ? 0x8CE9DCC5 : 0xB0E9DCC5)
                                        : 0xFFF8F5EF, true);
                        // The caption and its colour are picked in the same order: done, ready,
                        // gated, then a default for any other state. The last flag is true only
                        // when the node is ready.
                        refCenter(g, done ? "\uc218\ub839 \uc644\ub8cc" : ready ? "\ubc1b\uae30"
                                        : gated ? "\ucd94\ucc9c \ud6c4 \uc218\ub839" : "\uc811\uc18d \ub300\uae30",
                                cx + 10f, cy + 183f, card - 20f, 13f,
                                ready ? 0xFFEED4A6 : done ? 0xFF8FCB9B
                                        : gated ? 0xD8E4C795 : 0x80E9DCC5, ready);
                        if (done) {
                            // Raise the check mark above the card.
                            g.pose().pushPose();
                            // The check mark gets its own push and pop, so the pose is back to the
                            // lift's level before the lift pops its own.
                            g.pose().translate(0f, 0f, 250f);
                            dot(g, cx + card - 17f, cy + 17f, 10f, 0xF04FA36A);
                            refIcon(g, "check", cx + card - 24f, cy + 10f, 14f, 0xFFFFFFFF);
                            g.pose().popPose();
                        }
                    }
                    // This runs after the lift has closed, so the hit box uses the card's layout
                    // position rather than the raised pose. A node with no slot but with a picture
                    // gets a tooltip only, and a node with neither gets nothing.
                    if (n.slot() >= 0) hit(enc(n.slot(), n.variant()), cx, cy, card, 216f, true);
                    else if (n.pic() != null) tipOnly(n.pic().slot(), cx, cy, card, 216f);
                }
                trackCount++;
            }
            // y2 sits directly below the last track row. It stays at y when there are no trays.
            float y2 = y + trackCount * 280;
            List<TabsView.Row> goals = refRows();
            List<TabsView.Pill> evolutions = refPills();
            if (!goals.isEmpty()) {
                // Only the first goal row is shown, as a fixed 1440 by 118 card.
                try (Lift t = lift(g, -1, x, y2, 1440f, 118f, mx, my, true)) {
                    refCard(g, x, y2, 1440f, 118f, false);
                    TabsView.Row row = goals.getFirst();
                    refText(g, "\ucd94\ucc9c \ubcf4\uc0c1", x + 28f, y2 + 22f, 260f, 15f, 0xA6EEE4D9, false);
                    refText(g, row.name() + " · " + row.value(), x + 28f, y2 + 57f, 260f, 19f,
                            row.valueColor() != 0 ? rgb(row.valueColor(), 0xFFF8F5EF) : 0xFFF8F5EF, false);
                }
            }
            // Pills are laid out right to left in one line.
            float left = x + (goals.isEmpty() ? 1440 : 1412);
            // With a goal card, the pills sit inside it, 28 px in from its right edge, and 37 +
            // 44/2 = 59 puts them at its vertical middle. Without one, they start at y2, flush
            // with x+1440.
            float upperY = goals.isEmpty() ? y2 : y2 + 37f;
            // Walking backwards puts the last pill rightmost. For example, with label widths 60
            // and 80 and right edge L, the last pill spans L-132 to L and the one before spans
            // L-256 to L-144.
            for (int i = evolutions.size() - 1; i >= 0; i--) {
                TabsView.Pill pill = evolutions.get(i);
                float bw = ui.width(pill.label(), 16f, false) + 52f;
                refPill(g, pill, left - bw, upperY, bw, 44f, mx, my);
                left -= bw + 12f;
            }
            return;
        }
        if (view.segment() == 1) {
            // If the calendar block is missing, the generic fallback is drawn instead.
            TabsView.Block calendar = refFirst("calendar");
            if (calendar == null) {
                referenceFallback(g, x, y, 1440f, 710f, mx, my);
                return;
            }
            try (Lift t = lift(g, -1, x, y, 920f, 710f, mx, my, true)) {
                titledCard(g, calendar.label.isEmpty() ? "출석부" : calendar.label, x, y, 920f, 710f,
                        864f);
                for (TabsView.Day day : safe(calendar.days)) {
                    // Day numbers are 1-based and fill 6 columns, 145.5 px apart and 117 px down
                    // per row. For example, day 8 gives i = 7: column 1 and row 1, so dx = x+173.5
                    // and dy = y+197.
                    int i = day.day() - 1;
                    float dx = x + 28f + (i % 6) * 145.5f;
                    float dy = y + 80f + (i / 6) * 117f;
                    String state = nz(day.state());
                    boolean done = "done".equals(state);
                    boolean todayReady = "today_ready".equals(state);
                    boolean missed = "missed".equals(state);
                    boolean future = "future".equals(state);
                    // Today is found by comparing the calendar value with the day number as text,
                    // whatever the day's state is.
                    boolean today = Integer.toString(day.day()).equals(nz(calendar.value));
                    try (Lift cell = lift(g, day.slot() >= 0 ? day.slot() : -1, dx, dy, 136.5f, 108f,
                            mx, my, false)) {
                        refCard(g, dx, dy, 136.5f, 108f, cell.glow);
                        // Done days get a darker overlay than missed or future days.
                        if (done || missed || future)
                            GoUi.roundRaw(g, dx, dy, 136.5f, 108f, 17f,
                                    done ? 0x40000000 : 0x24000000);
                        // The ring is thicker and brighter when today's reward can be claimed.
                        if (today) GoUi.ringRaw(g, dx, dy, 136.5f, 108f, 17f, todayReady ? 2f : 1f,
                                todayReady ? 0xE0E4C795 : 0xA3E4C795);
                        refText(g, day.day() + "일차", dx + 12f, dy + 10f, 80f, 14f,
                                today ? 0xFFF8F5EF : 0xA6EEE4D9, false);
                        // Done, missed and future days get a dimmed picture. The offset 45.75
                        // centres the 45 px picture in the 136.5 px cell: (136.5 - 45) / 2.
                        refPic(g, new TabsView.Pic(day.item(), "", 1, done || missed || future ? "dim"
                                : "", ""), dx + 45.75f, dy + 27f, 45f);
                        // Done days get no badge. The last text covers any state not named here.
                        String badge = done ? "" : todayReady ? "받기" : missed ? "미수령" : future ? "예정"
                                : "추천 후 수령";
                        if (!badge.isEmpty())
                            ui.right(g, badge, dx + 136.5f - 10f, dy + 11f, 11f,
                                    todayReady ? 0xFFEED4A6 : 0xA6EEE4D9, todayReady);
                        refCenterLines(g, day.name(), dx + 4f, dy + 89f, 128.5f, 11f, 13f,
                                today ? 0xFFF8F5EF : done ? 0x8CE9DCC5 : 0xB0E9DCC5, true);
                        if (done) refIcon(g, "check", dx + 136.5f - 26f, dy + 10f, 14f, 0xFF8FCB9B);
                    }
                    // Calendar cells use the raw day slot as their hit id, without enc, unlike the
                    // node cards.
                    if (day.slot() >= 0) hit(day.slot(), dx, dy, 136.5f, 108f, true);
                    else tipOnly(day.item(), dx, dy, 136.5f, 108f);
                }
            }
            try (Lift t = lift(g, -1, x + 944f, y, 496f, 361f, mx, my, true)) {
                titledCard(g, "오늘의 보상", x + 944f, y, 496f, 361f, 440f);
                // The first day whose state starts with "today" is used. If none does, the day
                // whose number equals the parsed calendar value is used. A non-numeric value
                // parses as 0, which only a day numbered 0 would match.
                TabsView.Day today = safe(calendar.days).stream()
                        .filter(d -> nz(d.state()).startsWith("today")).findFirst().orElse(null);
                int currentDay;
                try {
                    currentDay = Integer.parseInt(nz(calendar.value));
                } catch (NumberFormatException ignored) {
                    currentDay = 0;
                }
                if (today == null) {
                    final int lookup = currentDay;
                    today = safe(calendar.days).stream().filter(d -> d.day() == lookup).findFirst()
                            .orElse(null);
                }
                if (today != null) {
                    tipOnly(today.item(), x + 972f, y + 80f, 96f, 96f);
                    GoUi.roundRaw(g, x + 972f, y + 80f, 96f, 96f, 20f, 0x1AEFE2CB);
                    refPic(g, new TabsView.Pic(today.item(), "", 1, "done".equals(today.state()) ? "done" : "", ""),
                            x + 986f, y + 94f, 68f);
                    // A negative item gives an empty name, and the lore loop below is skipped.
                    String nameOfReward = today.item() >= 0 ? stack(today.item()).getHoverName().getString()
                            : "";
                    refText(g, today.day() + "일차 보상", x + 1090f, y + 92f, 322f, 15f, 0xA6EEE4D9, false);
                    refText(g, nameOfReward, x + 1090f, y + 116f, 322f, 20f, 0xFFF8F5EF, false);
                    float by = y + 146f;
                    // Only lore lines starting with "+ " are drawn, 20 px apart from y+146. The by
                    // > y+206 check allows at most four (at 146, 166, 186, 206). The loop keeps
                    // iterating but draws nothing more.
                    if (today.item() >= 0)
                        for (Component line : stack(today.item()).getOrDefault(DataComponents.LORE, ItemLore.EMPTY).lines()) {
                            String text = line.getString();
                            if (!text.startsWith("+ ") || by > y + 206f)
                                continue;
                            refText(g, text, x + 1090f, by, 322f, 15f, 0xD8E9DCC5, false);
                            by += 20f;
                        }
                    String state = nz(today.state());
                    // The status text is empty for any other state. Its colour still falls back to
                    // the last value.
                    refText(g, state.equals("done") ? "받음" : state.equals("today_ready") ? "받을 수 있음"
                                    : state.equals("today_vote") ? "추천 후 수령" : "", x + 1090f, by + 4f, 322f, 15f,
                            state.equals("done") ? 0xFF8FCB9B : state.equals("today_ready") ? 0xFFEED4A6 : 0xD8E4C795,
                            false);
                }
                List<TabsView.Pill> pills = refPills();
                if (!pills.isEmpty()) {
                    // Only the last pill is shown here. It is at least 180 px wide, right-aligned
                    // to x+1412, and ends at y+333, inside the 361 px card.
                    TabsView.Pill pill = pills.getLast();
                    float width = Math.max(180f, ui.width(pill.label(), 16f, false) + 52f);
                    refPill(g, pill, x + 1412f - width, y + 289f, width, 44f, mx, my);
                }
            }
            try (Lift t = lift(g, -1, x + 944f, y + 381f, 496f, 329f, mx, my, true)) {
                titledCard(g, "연속 출석 보너스", x + 944f, y + 381f, 496f, 329f, 440f);
                // Tray and text blocks are paired by index. Note i supplies the "now" text for
                // bonus row i. At most three rows are drawn, 86 px apart from y+460.
                List<TabsView.Block> tracks = refBlocks().stream()
                        .filter(b -> "tray".equals(b.type)).toList();
                List<TabsView.Block> notes = refBlocks().stream()
                        .filter(b -> "text".equals(b.type)).toList();
                for (int i = 0; i < Math.min(3, tracks.size()); i++) {
                    List<TabsView.Node> slots = safe(tracks.get(i).nodes);
                    if (slots.isEmpty()) continue;
                    // Only the first node of each tray is shown. Empty trays are skipped but still
                    // use up their row position.
                    TabsView.Node n = slots.getFirst();
                    float by = y + 460f + i * 86;
                    String state = nz(n.state());
                    GoUi.roundRaw(g, x + 972f, by, 64f, 64f, 16f,
                            "ready".equals(state) ? 0x30E4C795 : 0x1AEFE2CB);
                    if ("ready".equals(state))
                        GoUi.ringRaw(g, x + 972f, by, 64f, 64f, 16f, 2f, 0xE0E4C795);
                    refPic(g, n.pic(), x + 982f, by + 10f, 44f);
                    refText(g, (i == 0 ? "연속 " : "개근 ") + n.label(), x + 1052f, by + 8f, 250f, 18f,
                            0xFFF8F5EF, false);
                    // The current text is fitted to 200 px, and the next text starts right after
                    // its measured width. The separator appears only when both texts are present.
                    String current = ui.fit(nz(n.sub()), 200f, 15f, true);
                    String next = i < notes.size() && !nz(notes.get(i).value).isEmpty()
                            ? "지금 " + notes.get(i).value : "";
                    refText(g, current, x + 1052f, by + 35f, 200f, 15f, 0xFFF8F5EF, true);
                    refText(g, !current.isEmpty() && !next.isEmpty() ? " · " + next : next,
                            x + 1052f + ui.width(current, 15f, true), by + 36f,
                            250f - ui.width(current, 15f, true), 14f, 0xA6EEE4D9, false);
                    String tip = nz(n.tip());
                    if (!tip.isEmpty())
                        ui.right(g, tip, x + 1412f, by + 22f, 15f,
                                "받음".equals(tip) ? 0xFF8FCB9B : "받기".equals(tip) ? 0xFFEED4A6
                                        : 0xD8E4C795, false);
                    // The hit box covers the whole 440 px row, while the tooltip-only fallback
                    // covers just the 64 px icon.
                    if (n.slot() >= 0) hit(enc(n.slot(), n.variant()), x + 972f, by, 440f, 64f, true);
                    else if (n.pic() != null) tipOnly(n.pic().slot(), x + 972f, by, 64f, 64f);
                }
            }
            return;
        }
        if (view.segment() == 2) {
            TabsView.Block wild = refFirst("stage");
            if (wild == null) {
                referenceFallback(g, x, y, 1440f, 710f, mx, my);
                return;
            }
            try (Lift t = lift(g, -1, x, y, 956f, 346f, mx, my, true)) {
                // Any icon name containing "wild" is replaced by one fixed photo path. Other names
                // are used as they are.
                refPhoto(g, wild.icon.contains("wild") ? "reference/forest-stage" : wild.icon, x, y, 956f, 346f, 23f);
                try (Theme.Photo sample = Theme.photo()) {
                    GoUi.refGradient(g, x, y, 956f, 346f, 23f, 0xC4101A12, 0x9E101A12,
                            0x24101A12, 0x00101A12);
                    refText(g, wild.label, x + 32f, y + 30f, 860f, 15f, 0xD6F5EACF, false);
                    refText(g, wild.value, x + 32f, y + 76f, 860f, 35f, 0xFFF8F5EF, true);
                    refText(g, wild.sub, x + 32f, y + 140f, 860f, 16f, 0xA6EEE4D9, false);
                    // The fill is animated under the key "bar:rewards" from 0 toward the clamped
                    // bar value. Math.max on the next line keeps the drawn width from going
                    // negative.
                    float fill = springs.to("bar:rewards", 0f, clamp(wild.bar), Springs.FILL);
                    GoUi.roundRaw(g, x + 32f, y + 184f, 360f, 6f, 3f, 0x33E6D1AB);
                    GoUi.roundRaw(g, x + 32f, y + 184f, 360f * Math.max(0f, fill), 6f, 3f, 0xE0E4C795);
                    refText(g, wild.barText, x + 408f, y + 177f, 200f, 17f, 0xFFF8F5EF, false);
                    List<String> notes = new ArrayList<>();
                    // Icons are 35 px with a 48 px pitch. Their non-empty tips are collected and
                    // joined into one line placed after the last icon.
                    for (int i = 0; i < safe(wild.art).size(); i++) {
                        TabsView.Pic icon = wild.art.get(i);
                        refPic(g, icon, x + 32f + i * 48, y + 212f, 35f);
                        tipOnly(icon.slot(), x + 32f + i * 48, y + 212f, 35f, 35f);
                        if (!nz(icon.tip()).isEmpty()) notes.add(icon.tip());
                    }
                    // For example, three icons give tipLeft = x+178 and a text width of 924 - 178
                    // = 746 px.
                    float tipLeft = x + 34f + safe(wild.art).size() * 48;
                    refText(g, String.join(" · ", notes), tipLeft, y + 220f, x + 924f - tipLeft, 16f,
                            0xFFF8F5EF, true);
                    if (!safe(wild.pills).isEmpty())
                        refPill(g, wild.pills.getFirst(), x + 32f, y + 270f, 240f, 44f, mx, my);
                }
            }
            refList(g, refRows(), x + 980f, y, 460f, 346f, mx, my);
            refHeading(g, "\uae38\ub77c\uc7a1\uc774", x, y + 374f, 1440f);
            TabsView.Block track = refFirst("track");
            if (track != null) {
                List<TabsView.Node> nodes = safe(track.nodes);
                // The pitch is 207.14, so seven columns span 6 × 207.14 + 197.14 ≈ 1440 px, the
                // full panel width.
                float w = 197.14f;
                boolean longTip = false;
                // Tips are measured only when there are at most 28 nodes, which is four rows. If
                // any tip is wider than its text area (122 px next to a picture, otherwise w -
                // 28), every card switches to the taller 72 px wrapped layout.
                if (nodes.size() <= 28)
                    for (TabsView.Node stop : nodes)
                        if (ui.width(nz(stop.tip()), 15f, false) > (stop.pic() != null ? 122f : w - 28f) + 0.01f) {
                            longTip = true;
                            break;
                        }
                float h = longTip ? 72f : 63f;
                for (int i = 0; i < nodes.size(); i++) {
                    TabsView.Node n = nodes.get(i);
                    float dx = x + (i % 7) * 207.14f;
                    // The row pitch follows the card height, so the rows are 73 or 82 px apart.
                    float dy = y + 421f + (i / 7) * (h + 10f);
                    String state = nz(n.state());
                    boolean done = "done".equals(state);
                    boolean now = "now".equals(state);
                    try (Lift t = lift(g, n.slot() >= 0 ? enc(n.slot(), n.variant()) : -1, dx, dy, w, h,
                            mx, my, true)) {
                        refCard(g, dx, dy, w, h, t.glow);
                        if (done)
                            GoUi.roundRaw(g, dx, dy, w, h, 18f, 0x2E000000);
                        if (now) {
                            GoUi.roundRaw(g, dx, dy, w, h, 18f, 0x1CE4C795);
                            GoUi.ringRaw(g, dx, dy, w, h, 18f, 2f, 0xD0E4C795);
                        }
                        boolean pic = n.pic() != null;
                        float ew = pic ? 122f : w - 28f;
                        int color = done ? 0x8CE9DCC5 : now ? 0xFFF8F5EF : 0xC8E9DCC5;
                        String head = (i + 1) + "\ub2e8\uacc4" + (now ? " · \uc9c4\ud589 \uc911" : "");
                        refText(g, head, dx + 14f, dy + 10f, ew, 12f, now ? 0xFFEED4A6 : 0xA6EEE4D9, false);
                        // Done cards stop 14 px further left to leave room for the check mark.
                        float rightAt = dx + w - (done ? 28f : 14f);
                        // subCap is the space between the end of the heading (plus a 10 px gap)
                        // and the right edge. The sub text is drawn only if more than 20 px
                        // remain.
                        float subCap = rightAt - (dx + 14f + ui.width(head, 12f, false) + 10f);
                        if (subCap > 20f)
                            ui.right(g, ui.fit(nz(n.sub()), subCap, 11f, true), rightAt, dy + 10.5f,
                                    11f, now ? 0xFFF8F5EF : done ? 0x8CE9DCC5 : 0xB0E9DCC5, true);
                        // At most two wrapped lines are drawn. The second gets an ellipsis when
                        // the wrap produced more.
                        List<String> lines = longTip ? ui.wrap(nz(n.tip()), ew, 15f, false)
                                : List.of(nz(n.tip()));
                        if (lines.size() >= 2) {
                            refText(g, lines.get(0), dx + 14f, dy + 30f, ew, 15f, color, false);
                            refText(g, lines.size() > 2 ? lines.get(1) + "…" : lines.get(1), dx + 14f, dy + 48f, ew, 15f, color, false);
                        } else refText(g, nz(n.tip()), dx + 14f, dy + (longTip ? 30 : 31), ew, 15f,
                                color, false);
                        if (pic)
                            refPic(g, withTint(n.pic(), done ? "done" : now ? "" : "future"),
                                    dx + w - 48f, dy + h - 42f, 34f);
                        if (done) {
                            // Raise the check mark above the card.
                            g.pose().pushPose();
                            g.pose().translate(0f, 0f, 250f);
                            dot(g, dx + w - 12f, dy + 12f, 9f, 0xF04FA36A);
                            refIcon(g, "check", dx + w - 18f, dy + 6f, 12f, 0xFFFFFFFF);
                            g.pose().popPose();
                        }
                    }
                    // Track nodes without a slot get no tipOnly fallback. Their detail tooltip
                    // comes from the hover check below.
                    if (n.slot() >= 0) hit(enc(n.slot(), n.variant()), dx, dy, w, h, true);
                    List<TabsView.Stat> details = safe(n.lines());
                    // The first stat's name becomes the tooltip title, and the remaining stats
                    // become its lines.
                    if (!details.isEmpty() && over(mx, my, dx, dy, w, h))
                        textTip(details.getFirst().name(), details.subList(1, details.size()));
                }
            }
            return;
        }
        // Any other segment: the pass.
        TabsView.Block pass = refFirst("pass");
        if (pass == null) {
            referenceFallback(g, x, y, 1440f, 710f, mx, my);
            return;
        }
        // The first section supplies the season header. The second, if present, supplies the
        // caption above the progress bar.
        List<TabsView.Block> sections = refBlocks().stream()
                .filter(b -> "section".equals(b.type)).toList();
        TabsView.Block bar = refFirst("progress");
        try (Lift t = lift(g, -1, x, y, 1440f, 118f, mx, my, true)) {
            refCard(g, x, y, 1440f, 118f, false);
            if (!sections.isEmpty()) {
                TabsView.Block season = sections.getFirst();
                refText(g, season.label, x + 28f, y + 24f, 640f, 26f, 0xFFF8F5EF, true);
                refText(g, timed(season.value, season.until), x + 28f, y + 68f, 640f, 15f,
                        0xA6EEE4D9, false);
                if (!nz(season.right).isEmpty())
                    ui.right(g, season.right, x + 1412f, y + 24f, 22f, 0xFFF8F5EF, true);
            } else refHeading(g, view.meta(), x + 28f, y + 28f, 1384f);
            if (sections.size() > 1) {
                TabsView.Block season = sections.get(1);
                float barX = x + 860f;
                float w = 552f;
                refText(g, season.label + "  " + season.value, barX, y + 64f, w, 14f, 0xA6EEE4D9, false);
                // A missing progress block gives a bar target of 0.
                float to = springs.to("bar:pass", 0f, clamp(bar == null ? 0f : bar.bar), Springs.FILL);
                GoUi.roundRaw(g, barX, y + 90f, w, 6f, 3f, 0x23E6D1AB);
                GoUi.roundRaw(g, barX, y + 90f, w * Math.max(0f, to), 6f, 3f, 0xE0E4C795);
            }
        }
        List<TabsView.Node> levels = safe(pass.nodes);
        // Columns is at least 1. w is the column pitch, and h, the card width, is the pitch minus
        // the 12 px gap. For example, 7 columns give a pitch of 184 and cards 172 wide. Rows are
        // 212 apart from y+145, starting at x+164 to leave room for the row labels.
        int columns = Math.max(1, pass.cols);
        float gap = 12f;
        float w = (1276f + gap) / columns;
        for (int i = 0; i < levels.size(); i++) {
            TabsView.Node n = levels.get(i);
            int row = i / columns;
            float dx = x + 164f + (i % columns) * w;
            float dy = y + 145f + row * 212;
            float h = w - gap;
            String state = nz(n.state());
            boolean done = "done".equals(state);
            boolean ready = "ready".equals(state);
            boolean lock = "lock".equals(state);
            boolean future = "future".equals(state);
            try (Lift t = lift(g, n.slot() >= 0 ? enc(n.slot(), n.variant()) : -1, dx, dy, h, 192f,
                    mx, my, true)) {
                refCard(g, dx, dy, h, 192f, t.glow);
                if (ready) {
                    GoUi.roundRaw(g, dx, dy, h, 192f, 22f, 0x26E4C795);
                    GoUi.ringRaw(g, dx, dy, h, 192f, 22f, 2f, 0xE0E4C795);
                } else if (done || lock)
                    GoUi.roundRaw(g, dx, dy, h, 192f, 22f, 0x38000000);
                refCenter(g, n.label(), dx + 5f, dy + 12f, h - 10f, 16f,
                        future ? 0x80E9DCC5 : 0xA6EEE4D9, false);
                refPic(g, withTint(n.pic(), done ? "done" : lock ? "dim" : future ? "future" : ""),
                        dx + (h - 70f) / 2f, dy + 49f, 70f);
                refCenterLines(g, n.sub(), dx + 5f, dy + 140f, h - 10f, 13f, 16f,
                        ready ? 0xFFF8F5EF : !done && !future ? 0xB0E9DCC5 : 0x8CE9DCC5, true);
                String badge = ready ? "받기" : done ? "받음" : lock ? "잠김" : "";
                if (!badge.isEmpty())
                    refCenter(g, badge, dx + 5f, dy + 164f, h - 10f, 14f,
                            ready ? 0xFFEED4A6 : done ? 0xFF8FCB9B : 0x99E9DCC5, ready);
                // Raise the check mark and lock above the card.
                g.pose().pushPose();
                // This push always happens, even when neither the check nor the lock is drawn. The
                // matching pop keeps the lift's pose balanced.
                g.pose().translate(0f, 0f, 250f);
                if (done) {
                    dot(g, dx + h - 17f, dy + 17f, 10f, 0xF04FA36A);
                    refIcon(g, "check", dx + h - 24f, dy + 10f, 14f, 0xFFFFFFFF);
                } else if (lock)
                    refIcon(g, "lock", dx + h - 28f, dy + 8f, 18f, 0xC8E9DCC5);
                g.pose().popPose();
            }
            if (n.slot() >= 0) hit(enc(n.slot(), n.variant()), dx, dy, h, 192f, true);
            else if (n.pic() != null) tipOnly(n.pic().slot(), dx, dy, h, 192f);
        }
        // The two row labels sit 80 px below their rows' tops: 145 + 80 = 225 and 145 + 212 + 80 =
        // 437.
        try (Lift t = lift(g, -1, x + 24f, y + 225f, 126f, 20f, mx, my, true)) {
            refText(g, "\uae30\ubcf8", x + 24f, y + 225f, 126f, 20f, 0xFFF8F5EF, false);
        }
        try (Lift t = lift(g, -1, x + 24f, y + 437f, 126f, 20f, mx, my, true)) {
            refText(g, "\ud504\ub9ac\ubbf8\uc5c4", x + 24f, y + 437f, 126f, 20f, 0xFFEED4A6, false);
        }
        // The footer card starts at y+574, below the two rows of level cards.
        try (Lift t = lift(g, -1, x, y + 574f, 1440f, 120f, mx, my, true)) {
            refCard(g, x, y + 574f, 1440f, 120f, false);
            List<TabsView.Row> goals = refRows();
            float right = x + 1412f;
            List<TabsView.Pill> actions = new ArrayList<>();
            TabsView.Row goal = goals.isEmpty() ? null : goals.getFirst();
            // The goal's own button joins the shared pills. Its last argument is true only when
            // pillSlot is non-negative.
            if (goal != null && !nz(goal.pill()).isEmpty())
                actions.add(new TabsView.Pill(goal.pill(), goal.pillSlot(), goal.primary(), goal.pillSlot() >= 0));
            actions.addAll(refPills());
            // List.sort is stable, so pills with equal primary keep their order. Because the loop
            // below walks backwards, the greatest primary values end up rightmost.
            actions.sort(Comparator.comparing(TabsView.Pill::primary));
            for (int i = actions.size() - 1; i >= 0; i--) {
                TabsView.Pill pill = actions.get(i);
                float bw = ui.width(pill.label(), 16f, false) + 52f;
                refPill(g, pill, right - bw, y + 612f, bw, 44f, mx, my);
                right -= bw + 12f;
            }
            if (goal != null) {
                // A goal with no icon falls back to the crown icon.
                refIcon(g, nz(goal.icon()).isEmpty() ? "crown" : goal.icon(), x + 28f, y + 620f, 26f, 0xFFEED4A6);
                refText(g, goal.name(), x + 70f, y + 602f, 360f, 20f, 0xFFF8F5EF, false);
                refText(g, goal.value(), x + 70f, y + 636f, 360f, 15f,
                        goal.valueColor() != 0 ? rgb(goal.valueColor(), 0xA6EEE4D9) : 0xA6EEE4D9, false);
            }
            // The pager appears only when the pass has right text. It is built from that text
            // together with the pass's slot and rightSlot.
            if (!nz(pass.right).isEmpty())
                refPager(g, TabsView.Block.of("pager").label(pass.right).slot(pass.slot).rightSlot(pass.rightSlot),
                        x + 570f, y + 612f, 300f, mx, my);
        }
    }

    /**
     * Adds a four-corner shape to the GUI buffer: left-top, left-bottom, right-bottom, right-top.
     * Because the two tops can differ, the top edge can slope. Corners are transformed by the
     * current pose matrix at z 0, and nothing is flushed here.
     */
    static void area(GuiGraphics g, float left, float leftTop, float right, float rightTop, float bottom, int color) {
        VertexConsumer lines = g.bufferSource().getBuffer(RenderType.gui());
        Matrix4f m = g.pose().last().pose();
        lines.addVertex(m, left, leftTop, 0f).setColor(color);
        lines.addVertex(m, left, bottom, 0f).setColor(color);
        lines.addVertex(m, right, bottom, 0f).setColor(color);
        lines.addVertex(m, right, rightTop, 0f).setColor(color);
    }
}

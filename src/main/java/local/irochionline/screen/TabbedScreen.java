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

import java.net.URI;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import local.irochionline.screen.lifecycle.client.UiClient;
import local.irochionline.screen.lifecycle.client.UiClosing;
import local.irochionline.screen.lifecycle.client.UiPreviewClient;
import local.irochionline.screen.lifecycle.client.UiPreviewScreen;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

public final class TabbedScreen extends GoScreen {
    /**
     * Not final because inheritPresentation replaces it with the previous screen's map, so both
     * screens share and mutate one instance.
     */
    Map<String, Slide> slides = new HashMap<>();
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
    List<ItemStack> lastFrameStacks = List.of();
    List<ItemStack> backdropStacks = List.of();
    float scroll;
    float contentHeight;
    float areaTop;
    float areaBottom;
    float scrollViewportHeight = -1f;
    /**
     * Insertion-ordered so inputs keep the order in which they were added.
     */
    final Map<Integer, UiTextField> inputs = new LinkedHashMap<>();
    final Map<Integer, String> sentValues = new HashMap<>();
    final Map<Integer, float[]> fieldBoxes = new HashMap<>();
    int activeKey = -1;

    record SliderBox(float x, float y, float w, float h, float trackX, float trackW, long min, long max) {}

    final Map<Integer, SliderBox> sliderBoxes = new HashMap<>();
    int draggingSlider = -1;
    ScrollBar scrollBar;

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

    float barGrab = -1f;
    final RefBlocks blocks = new RefBlocks(this);
    String refTip;
    float refTipX;
    float refTipY;
    float refTipK = 0.5f;
    int primaryHit = -1;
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
        double x(double px) {
            return (px - ax) * ps;
        }

        double y(double py) {
            return (py - ay) * ps;
        }

        float cx(float px) {
            return ax + px / ps;
        }

        float cy(float py) {
            return ay + py / ps;
        }

        /**
         * Scales by 1/ps so content drawn in panel units lands on canvas units, the inverse of x
         * and y.
         */
        void push(GuiGraphics graphics, float z) {
            graphics.pose().pushPose();
            graphics.pose().translate(ax, ay, z);
            graphics.pose().scale(1f / ps, 1f / ps, 1f);
        }

        /**
         * Rewrites hits added since from into canvas coordinates. A negative radius stays -1.
         */
        void hits(List<GoScreen.Hit> list, int from) {
            for (int i = from; i < list.size(); i++) {
                GoScreen.Hit hit = list.get(i);
                list.set(i,
                        new GoScreen.Hit(hit.slot(), cx(hit.x()), cy(hit.y()), hit.w() / ps, hit.h() / ps,
                        hit.enabled(), hit.r() < 0f ? -1f : hit.r() / ps));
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

    boolean drawingBackdrop;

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

}

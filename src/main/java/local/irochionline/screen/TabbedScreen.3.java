/*
 * Routes mouse, wheel and keyboard input through a fixed order of modes before handing it to the
 * parent screen: preview display, open sheet, pending link choice, scroll bar, map, sliders, then
 * the focused text field. Each frame, draw draws either a sheet or the reference layout. At the
 * start of every draw it clears the field boxes, slider boxes, map boxes, scroll bar and primary
 * hit, so input handlers only test geometry registered during the latest frame. Drag state is set
 * on click, advanced on drag and cleared on release. The static fade value is shared by all
 * drawing and is saved and restored through pop and its Lift.
 */
package local.irochionline.screen;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.lwjgl.glfw.GLFW;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;

public final class TabbedScreen extends GoScreen {
    /** Link choice awaiting Esc (dismiss) or Enter (set). */
    TabsView.Pill pendingLink;
    /**
     * When non-null, all input is diverted: left clicks only test its close and tab areas, drags
     * and typed characters are swallowed, and the wheel is forwarded to it.
     */
    TabbedScreen previewDisplay;
    MenuMotion motion = new MenuMotion();
    TabsView view;
    /**
     * View drawn behind a confirm sheet; draw swaps it into view temporarily, and stack() then
     * reads backdropStacks instead of the menu.
     */
    TabsView backdrop;

    /**
     * Copies of the chest slots' items, taken at the end of each frame except backdrop passes and
     * confirm sheets.
     */
    List<ItemStack> lastFrameStacks = List.of();
    List<ItemStack> backdropStacks = List.of();
    /**
     * True only while draw renders the backdrop; it suppresses the tooltip and entrance pops and
     * redirects stack().
     */
    boolean drawingBackdrop;
    /**
     * Layout-space offset; the wheel clamps it to 0..contentHeight minus the visible height, and
     * the bar to 0..the bar's max.
     */
    float scroll;
    float contentHeight;
    float areaTop;
    float areaBottom;
    /**
     * Reset to -1 every draw; while negative, wheel scrolling uses areaBottom - areaTop as the
     * visible height.
     */
    float scrollViewportHeight = -1F;
    /**
     * Insertion order is kept so Tab and Shift+Tab cycle fields in a stable order.
     */
    final Map<Integer, UiTextField> inputs = new LinkedHashMap<>();
    final Map<Integer, float[]> fieldBoxes = new HashMap<>();
    /**
     * -1 means no field has focus; every focused-field branch checks activeKey >= 0.
     */
    int activeKey = -1;

    /**
     * The x/y/w/h box is the hit area; trackX and trackW map the pointer to a 0..1 fraction of
     * min..max.
     */
    record SliderBox(float x, float y, float w, float h, float trackX, float trackW, long min, long max) {}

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

        /** Top of the thumb for the given scroll offset. */
        float thumbTop(float scroll) {
            // With y=100, h=200, thumb=50, max=400 and scroll=100, the thumb top is 100 + 150 *
            // 0.25 = 137.5; the 0.001 floor avoids dividing by zero when max is 0.
            return y + (h - thumb) * Math.clamp(scroll / Math.max(0.001F, max), 0F, 1F);
        }
    }

    /** Pointer offset inside the scroll thumb while it is dragged, or -1. */
    float barGrab = -1F;
    final RefBlocks blocks = new RefBlocks(this);
    /**
     * Hover tip text and its anchor, cleared before blocks draw each frame so a tip only shows if
     * set during that frame; refTipK is the pill's scale.
     */
    String refTip; float refTipX, refTipY, refTipK = 0.5F;
    /** Slot the Enter key presses on a sheet, or -1. */
    int primaryHit = -1;
    /** Open time, for the grace period that ignores Enter and the inventory key on timed sheets. */
    final long openedAt = Util.getMillis();
    /**
     * Copied from the static preference when the screen is built, so later changes to it do not
     * affect an open screen.
     */
    boolean expandedLayout = TabbedScreen.expandedLayoutPreference;

    /** Opacity multiplier shared by everything drawn in the current scope. */
    static float fade = 1F;

    /** Undoes what {@link #pop} set up when closed. */
    final class Lift implements AutoCloseable {
        private final GuiGraphics g;
        private final boolean pushed;
        private final boolean faded;
        private final boolean wave;
        private final float before;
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
            // Flushing first draws the batched geometry while the lifted pose and faded alpha are
            // still in force; only then are the pose and fade restored.
            if (faded) g.flush();
            if (pushed) g.pose().popPose();
            if (faded) {
                TabbedScreen.fade = before;
                TabbedScreen.unshade();
            }
            // pop never sets wave, so a Lift built by pop never decrements entering.
            if (wave) TabbedScreen.this.entering--;
        }
    }

    /** Pan and zoom of a map block, with the position it returns to. */
    static final class MapView {
        float x;
        float z;
        float span;
        final float homeX;
        final float homeZ;
        final float homeSpan;
        boolean moved;

        MapView(float homeX, float homeZ, float homeSpan) {
            this.homeX = homeX;
            x = homeX;
            this.homeZ = homeZ;
            z = homeZ;
            this.homeSpan = homeSpan;
            span = homeSpan;
        }

        void home() {
            x = homeX;
            z = homeZ;
            span = homeSpan;
            moved = false;
        }
    }

    /**
     * mapBoxes is refilled each frame; grabX/grabY keep the press point for the drag threshold,
     * and grabLastX/grabLastY the previous pointer for incremental panning.
     */
    final List<MapBox> mapBoxes = new ArrayList<>();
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
}

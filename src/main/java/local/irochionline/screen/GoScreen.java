/*
 * Base class for chest-menu screens that draw their own UI in a fixed design space of imageWidth ×
 * imageHeight, centered and uniformly scaled to fit the window. Each frame, renderThemed clears
 * the hit list and calls the subclass's draw. Helpers such as button, choice, closeButton and hit
 * register rectangular Hits in design coordinates. Mouse clicks and Tab/Enter focus later search
 * those same Hits, so input acts on what was drawn last. Presses go through press, which plays a
 * click, lets RefDrop take dropdown ids, and otherwise calls activate, which sends a vanilla
 * container click. Tooltips, a static toast and a layout audit are built from the same per-frame
 * hits and text bounds.
 */
package local.irochionline.screen;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import local.irochionline.screen.client.UiAudioClient;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemLore;

import org.lwjgl.glfw.GLFW;

/** Scaled screen base for the chest sheets. */
public abstract class GoScreen extends AbstractContainerScreen<ChestMenu> {
    /**
     * Side mouse buttons as GLFW numbers them; handleSideMouseButton routes them to navigateBack
     * and navigateForward.
     */
    protected static final int MOUSE_BACK = 3;
    protected static final int MOUSE_FORWARD = 4;
    protected GoUi ui;
    private final EditBox koreanPatchInput = null;
    /**
     * Controls registered in the current frame, in draw order and design coordinates. The list is
     * cleared at the start of renderThemed and again by sheet, so clicks and focus act on the
     * layout from the last frame. The first registered hit under the mouse wins a click, and list
     * order is also the Tab order.
     */
    protected final List<Hit> hits = new ArrayList<>();
    /**
     * Negative id bases, so any control id built from them fails the slot >= 0 test that
     * renderThemed uses for item tooltips.
     */
    static final int IDS_DROP = -1000;
    static final int IDS_FIELD = -2000;
    /**
     * Key of the open dropdown; empty means none is open. While it is non-empty, renderThemed
     * moves the mouse passed to draw far off-screen so nothing beneath hovers.
     */
    String dropOpen = "";
    final List<String> dropKeys = new ArrayList<>();
    float[] dropShown;
    TabsView.Block dropBlock;
    boolean dropMulti;
    float dropLeft;
    float dropRight;
    float dropBottom;
    int dropScroll;
    int drawFirst;
    /**
     * Real design-space mouse position for this frame, stored even while an open dropdown hides
     * the mouse from draw.
     */
    final double[] dropMouse = new double[2];
    /**
     * Result of GoUi.screenBox for the whole design area, recomputed every frame before draw runs.
     */
    float[] frameAt;
    Springs springs = new Springs();
    /**
     * Keyboard focus as an index into hits, not a slot id, with -1 meaning none. Every mouse click
     * resets it. Because it is an index, it refers to whatever control sits at that position in
     * the next frame's list.
     */
    private int focus = -1;
    /**
     * Copy of the stack hovered last frame; together with hoverSince it makes item tooltips wait
     * until the same stack has been hovered for more than 300 ms.
     */
    private ItemStack lastTooltip = ItemStack.EMPTY;
    private long hoverSince;
    private List<GoUi.TextBounds> frameText = List.of();
    private List<GoUi.AuditBox> frameBoxes = List.of();
    /**
     * Toast state is static, so a notice raised on one screen is still shown after switching to
     * another subclass.
     */
    private static String noticeText = "";
    private static long noticeUntil;
    private static boolean noticeBad;
    static final float TAB_GUI = 0.225F;
    static final int TIP_TOP = 0xFF2E2621;
    static final int TIP_BOTTOM = 0xFF221C18;
    static final int TIP_BODY_INK = 0xD9EEE4D9;
    private static final float TIP_NAME = 14.6F;
    private static final float TIP_BODY = 13.5F;
    private String tipName;

    /** Toast shared by every screen; static so it survives screen changes. */
    public static void notice(String text, boolean bad) {
        // Null or whitespace-only text returns early and leaves any live toast untouched, so an
        // empty message never blanks the current one.
        String clean = text == null ? "" : text.strip();
        if (clean.isEmpty()) return;
        noticeText = clean;
        // The toast lasts four seconds from this call; a newer notice replaces the text and
        // restarts the timer.
        noticeUntil = System.currentTimeMillis() + 4000L;
        noticeBad = bad;
    }

    /**
     * Draws the toast centered near the bottom of the window, with its own scale taken from a
     * 1100×650 reference instead of layoutScale, so its size does not depend on the panel.
     */
    private void drawNotice(GuiGraphics graphics) {
        if (System.currentTimeMillis() >= noticeUntil) return;
        // Example: a 2200×1300 window gives s = min(2, 2) = 2, so the toast is laid out in a
        // 1100×650 space. The 0.05 floor keeps the later divisions finite on tiny windows.
        float s = Math.max(0.05F, Math.min(width / 1100.0F, height / 650.0F));
        float sw = width / s;
        float sh = height / s;
        float size = 16.5F;
        String text = ui.fit(noticeText, sw - 60.0F, size, true);
        float w = ui.width(text, size, false) + 36.0F;
        float h = 34.0F;
        float x = (sw - w) / 2.0F;
        float y = sh - h - 16.0F;
        graphics.pose().pushPose();
        // A z of contentDepth() + 600 puts the toast above tooltips, which draw at contentDepth()
        // + 500.
        graphics.pose().translate(0.0F, 0.0F, contentDepth() + 600);
        graphics.pose().scale(s, s, 1.0F);
        GoUi.roundRaw(graphics, x, y, w, h, h / 2.0F, 0xF02E2621);
        GoUi.ringRaw(graphics, x, y, w, h, h / 2.0F, 0.6F, 0x2EFFFFFF);
        ui.center(graphics, text, x + w / 2.0F, y + 10.0F, size, noticeBad ? 0xFFF2A7A7 : 0xFFF8F5EF, false);
        graphics.pose().popPose();
    }

    /**
     * One clickable rectangle in design coordinates. slot is the id handed to press; r is the
     * corner radius of the focus ring, and -1 means renderThemed derives one from the size.
     */
    protected record Hit(int slot, float x, float y, float w, float h, boolean enabled, float r) {
        protected Hit(int slot, float x, float y, float w, float h, boolean enabled) {
            this(slot, x, y, w, h, enabled, -1.0F);
        }

        /**
         * Half-open bounds, so two hits sharing an edge never both contain a point.
         */
        boolean contains(double px, double py) {
            return px >= x && px < x + w && py >= y && py < y + h;
        }
    }

    /**
     * The width and height passed here become imageWidth and imageHeight, the design size that all
     * layout and hit math use.
     */
    protected GoScreen(ChestMenu menu, Inventory inventory, Component title, int width, int height) {
        super(menu, inventory, title);
        imageWidth = width;
        imageHeight = height;
    }

    @Override
    protected void init() {
        super.init();
        // Vanilla offsets are zeroed because this class centers the panel itself. Mouse positions
        // given to super calls are converted with localX and localY instead.
        leftPos = 0;
        topPos = 0;
        ui = new GoUi(font, true);
        GoOverlay.keepMinimapOut(getClass());
    }

    /**
     * Takes the smaller of a window scale (against a 1020×600 reference) and a fit scale that
     * keeps 6 px of margin per side. Example: a 1920×1080 window with a 900×540 panel gives screen
     * = min(1.882, 1.8) = 1.8 and panel = min(2.12, 1.978) = 1.978, so the scale is 1.8.
     */
    public float layoutScale() {
        float screen = Math.min(width / 1020.0F, height / 600.0F);
        float panel = Math.min((width - 12.0F) / imageWidth, (height - 12.0F) / imageHeight);
        return Math.max(0.05F, Math.min(screen, panel));
    }

    public float originX() {
        // Centers the scaled panel horizontally; with the example above, (1920 - 900 × 1.8) / 2 =
        // 150 px.
        return (width - imageWidth * layoutScale()) / 2.0F;
    }

    /** Converts a raw tabs.lua gui-unit value to design pixels. */
    protected float fromTab(float guiUnits) {
        // Dividing by layoutScale keeps the on-screen size fixed whatever the panel scale.
        // Example: 100 gui units at scale 1.8 become 22.5 / 1.8 = 12.5 design px.
        return guiUnits * 0.225F / layoutScale();
    }

    public float originY() {
        return (height - imageHeight * layoutScale()) / 2.0F;
    }

    /**
     * Inverse of the translate and scale applied in renderThemed. Example: mouseX 330 with origin
     * 150 and scale 1.8 maps to design x 100.
     */
    protected double localX(double mouseX) {
        return (mouseX - originX()) / layoutScale();
    }

    protected double localY(double mouseY) {
        return (mouseY - originY()) / layoutScale();
    }

    /**
     * While this is false, vanilla slot hovering, mouse release and drag forwarding, and key
     * forwarding are all off; subclasses return true to enable them.
     */
    protected boolean inventoryVisible() {
        return false;
    }

    protected boolean carriedVisible() {
        return inventoryVisible();
    }

    /**
     * Start of the vanilla slot scan in renderThemed; that scan runs up to, but not including,
     * slot 90.
     */
    protected int firstInventorySlot() {
        return 54;
    }

    /**
     * Only hit ids below this count can show an item tooltip from a top-container slot.
     */
    protected int topSlotCount() {
        return 54;
    }

    protected String displayName(ItemStack stack) {
        return stack.getHoverName().getString();
    }

    /**
     * Returns only the LORE component lines as plain strings, or an empty list when the stack has
     * none.
     */
    protected List<String> displayLore(ItemStack stack) {
        ItemLore lore = stack.get(DataComponents.LORE);
        return lore == null ? List.of() : lore.lines().stream().map(Component::getString).toList();
    }

    /**
     * When true for a top slot, the tooltip body uses the full vanilla tooltip lines from itemLore
     * instead of the lore alone.
     */
    protected boolean itemTooltipFor(int menuSlot) {
        return false;
    }

    /** Full vanilla tooltip lines past the display name, without the component hint and registry id. */
    private List<String> itemLore(ItemStack stack) {
        try {
            // The item's registry id string, matched exactly below so an id line in the vanilla
            // tooltip is dropped.
            String registryId = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
            // skip(1) drops the name line, since displayName already supplies the tooltip title.
            return getTooltipFromItem(minecraft, stack).stream()
                    .skip(1)
                    .filter(line -> !(line.getContents() instanceof TranslatableContents translatable
                            && "item.components".equals(translatable.getKey())))
                    .map(Component::getString)
                    .filter(text -> !text.isBlank() && !text.equals(registryId))
                    .toList();
        } catch (RuntimeException err) {
            // If building the vanilla tooltip throws, falls back to the lore alone so a hover
            // never breaks the frame.
            return displayLore(stack);
        }
    }

    /**
     * Receives the mouse in design coordinates, already moved off-screen while a dropdown is open.
     * Controls are clickable only if drawn through hit, button and similar helpers, which add to
     * hits.
     */
    protected abstract void draw(GuiGraphics graphics, double mouseX, double mouseY, float partialTick);

    void dim(GuiGraphics graphics) {
        float scale = layoutScale();
        // Covers the whole window in design units: the negative origin divided by the scale maps
        // back to screen pixel 0.
        GoUi.roundRaw(graphics, -originX() / scale, -originY() / scale, width / scale, height / scale, 0.0F, 0x8C0E0B09);
    }

    /**
     * Starts a modal sheet. hits is cleared so only the sheet's controls respond. The flush
     * commits pending draws before the z jump to +800. The pushed pose must be popped with
     * endSheet.
     */
    protected void sheet(GuiGraphics graphics, float x, float y, float w, float h) {
        hits.clear();
        graphics.flush();
        graphics.pose().pushPose();
        graphics.pose().translate(0.0F, 0.0F, 800.0F);
        dim(graphics);
        GoUi.refSheet(graphics, x, y, w, h, 16.0F);
    }

    protected static void endSheet(GuiGraphics graphics) {
        graphics.flush();
        graphics.pose().popPose();
    }

    /**
     * Base z for content; tooltips draw at +500 and the toast at +600 relative to it.
     */
    protected int contentDepth() {
        return 0;
    }

    protected void drawBackdrop(GuiGraphics graphics, float partialTick) {
        GoBackdrop.render(graphics, partialTick);
    }

    /**
     * Empty so the vanilla chest background and labels are not drawn; render supplies everything.
     */
    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /** How the screen is skinned. */
    enum Skin { MENU, PC }

    protected Skin skin() {
        return Skin.MENU;
    }

    final boolean pcSkin() {
        return skin() == Skin.PC;
    }

    /** Muted ink for labels and nav, themed per skin. */
    final int mutedColor() {
        return pcSkin() ? 0xFF707080 : 0xA6EEE4D9;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The PC skin renders without Theme.begin/end. Other skins wrap the frame so Theme.end
        // runs even if drawing throws.
        if (pcSkin()) {
            renderThemed(graphics, mouseX, mouseY, partialTick);
            return;
        }
        Theme.begin();
        try {
            renderThemed(graphics, mouseX, mouseY, partialTick);
        } finally {
            Theme.end();
        }
    }

    private void renderThemed(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        drawBackdrop(graphics, partialTick);
        // Stale controls from the last frame are dropped before draw. hoveredSlot is reset so that
        // only the inventory scan below can set it.
        hits.clear();
        hoveredSlot = null;
        ui.beginFrame();
        // Text hovers last one frame: draw must call textTip again each frame for one to show.
        tipName = null;
        double mx = localX(mouseX);
        double my = localY(mouseY);
        dropMouse[0] = mx;
        dropMouse[1] = my;
        // While a dropdown is open, the mouse is parked at -100000 so no control beneath hovers or
        // matches a tooltip. dropMouse keeps the real position.
        if (!dropOpen.isEmpty()) {
            mx = -100000.0;
            my = -100000.0;
        }
        // Dropdown bounds are reset to the full design area every frame.
        drawFirst = 0;
        dropKeys.clear();
        dropLeft = 0.0F;
        dropRight = imageWidth;
        dropBottom = imageHeight;
        graphics.pose().pushPose();
        // From here until the pose is popped after the carried item, all drawing and mouse math
        // use design coordinates.
        graphics.pose().translate(originX(), originY(), contentDepth());
        graphics.pose().scale(layoutScale(), layoutScale(), 1.0F);
        frameAt = GoUi.screenBox(graphics, 0.0F, 0.0F, imageWidth, imageHeight);
        // With GoUi.AUDIT on, boxes collect into a fresh list. The finally moves it into
        // frameBoxes and clears the static even if draw throws.
        if (GoUi.AUDIT) GoUi.audit = new ArrayList<>();
        try {
            draw(graphics, mx, my, partialTick);
        } finally {
            if (GoUi.AUDIT) {
                frameBoxes = GoUi.audit;
                GoUi.audit = null;
            }
        }
        // Boolean.getBoolean reads a JVM system property. Text bounds are only captured when it is
        // set; otherwise frameText keeps its earlier value, initially empty.
        if (Boolean.getBoolean("psc.visual-test")) frameText = ui.textBounds();
        // The focus ring is drawn after draw so it sits over the control. The bounds check matters
        // because this frame may have fewer hits than when focus was set.
        if (focus >= 0 && focus < hits.size()) {
            Hit hit = hits.get(focus);
            if (hit.enabled) {
                // Uses the hit's explicit radius, or min(12, half the shorter side). Example: a
                // 100×20 hit gets 10; the ring is grown 2 px per side with radius 12.
                float radius = hit.r >= 0.0F ? hit.r : Math.min(12.0F, Math.min(hit.w, hit.h) / 2.0F);
                GoUi.ringRaw(graphics, hit.x - 2.0F, hit.y - 2.0F, hit.w + 4.0F, hit.h + 4.0F, radius + 2.0F, 1.0F, 0x8FDDC097);
            }
        }
        ItemStack tooltip = ItemStack.EMPTY;
        boolean lore = false;
        // The first hit under the mouse that has a top-slot id and passes tooltipFor supplies the
        // stack; itemTooltipFor decides whether the full vanilla lines are used.
        for (Hit hit : hits) {
            if (hit.contains(mx, my) && hit.slot >= 0 && hit.slot < topSlotCount() && tooltipFor(hit.slot)) {
                tooltip = menu.getSlot(hit.slot).getItem();
                lore = itemTooltipFor(hit.slot);
                break;
            }
        }
        // The inventory scan runs second, so a hovered vanilla slot overrides a hit-based tooltip
        // and always uses the full tooltip lines.
        if (inventoryVisible()) {
        for (int i = firstInventorySlot(); i < 90; i++) {
            Slot slot = menu.getSlot(i);
            if (isHovering(slot.x, slot.y, 16, 16, mx, my)) {
                hoveredSlot = slot;
                tooltip = slot.getItem();
                lore = true;
                break;
            }
        }
        }
        // The carried stack is drawn 24 design px wide and centered on the pointer, at +400 so the
        // tooltip stays above it. A count is drawn only when above 1.
        if (carriedVisible() && !menu.getCarried().isEmpty()) {
            graphics.pose().pushPose();
            graphics.pose().translate(0.0F, 0.0F, 400.0F);
            GoUi.item(graphics, menu.getCarried(), (float) mx - 12.0F, (float) my - 12.0F, 24.0F);
            if (menu.getCarried().getCount() > 1) {
                ui.right(graphics, "" + menu.getCarried().getCount(), (float) mx + 13.0F, (float) my + 7.0F, 15.5F, -1, true);
            }
            graphics.pose().popPose();
        }
        graphics.pose().popPose();
        // A copy is stored, so a later change to the live stack counts as a new hover and restarts
        // the delay.
        if (!ItemStack.matches(tooltip, lastTooltip)) {
            lastTooltip = tooltip.copy();
            hoverSince = System.currentTimeMillis();
        }
        // An item tooltip needs an empty cursor and a steady hover of more than 300 ms. Otherwise
        // a textTip hover shows at once, also only with an empty cursor.
        if (menu.getCarried().isEmpty() && !tooltip.isEmpty() && System.currentTimeMillis() - hoverSince > 300L) {
            tooltip(graphics, tooltip, lore, mx, my);
        } else if (tipName != null && menu.getCarried().isEmpty()) {
            tooltip(graphics, tipName, tipBody, mx, my);
        }
        // The toast is drawn last so it overlays everything else in the frame.
        drawNotice(graphics);
    }

    /**
     * Per-slot opt-out for item tooltips on hits; defaults to allowing every top slot.
     */
    protected boolean tooltipFor(int slot) {
        return true;
    }

    /** Scale of tooltip units relative to design pixels. */
    protected float tipUnit() {
        return 1.0F;
    }

    /** Tooltip body text size. */
    protected float tipBody() {
        return 13.5F;
    }

    protected float tipName() {
        return 14.6F;
    }

    private void tooltip(GuiGraphics graphics, ItemStack stack, boolean lore, double mx, double my) {
        // The mouse is converted back to screen pixels for PokemonCardTooltip.renderHover. When it
        // returns true, it has taken over and the standard tooltip is skipped.
        if (PokemonCardTooltip.renderHover(graphics, stack, originX() + mx * layoutScale(),
                originY() + my * layoutScale(), width, height, contentDepth() + 500)) return;
        ArrayList<TabsView.Stat> body = new ArrayList<>();
        // Each lore line becomes a Stat with no value and color 0, so it wraps and uses the
        // default ink.
        for (String line : lore ? itemLore(stack) : displayLore(stack)) {
            body.add(new TabsView.Stat(line, "", 0));
        }
        tooltip(graphics, displayName(stack), body, mx, my);
    }

    /** Body of the pending text hover, set through textTip. */
    private List<TabsView.Stat> tipBody = List.of();
    /**
     * Same 32 px diameter that closeButton uses.
     */
    protected static final float CLOSE = 32.0F;

    /**
     * Call during draw each frame, since renderThemed clears tipName before draw. A null body
     * becomes an empty list.
     */
    protected void textTip(String name, List<TabsView.Stat> body) {
        tipName = name;
        tipBody = body == null ? List.of() : body;
    }

    private void tooltip(GuiGraphics graphics, String title, List<TabsView.Stat> body, double mx, double my) {
        float nameSize = tipName();
        float bodySize = tipBody();
        // All spacing scales by bodySize / 13.5, so the base values apply at the default size.
        // Example: a body size of 18 gives factor 1.333 and a wrap width of 360.
        float factor = bodySize / 13.5F;
        float wrapWidth = 270.0F * factor;
        float padX = 14.0F * factor;
        float padTop = 11.0F * factor;
        float padBot = 12.0F * factor;
        float nameLead = nameSize * 1.3F;
        float bodyLead = bodySize * 1.34F;
        float gap = 5.0F * factor;
        float valueColumn = 24.0F * factor;
        List<String> nameLines = ui.wrap(title, wrapWidth, nameSize, true);
        ArrayList<TabsView.Stat> lines = new ArrayList<>();
        for (TabsView.Stat stat : body) {
            String name = stat.name() == null ? "" : stat.name();
            String value = stat.value() == null ? "" : stat.value();
            // Rows without a value wrap into several rows that keep the color. Rows with a value
            // stay on one line, name on the left and value on the right.
            if (value.isEmpty()) {
                for (String line : ui.wrap(name, wrapWidth, bodySize, false)) {
                    lines.add(new TabsView.Stat(line, "", stat.color()));
                }
            } else {
                lines.add(new TabsView.Stat(name, value, stat.color()));
            }
        }
        // Title lines and body rows together are capped at 24. Example: a two-line title leaves 22
        // body rows, and the rest are dropped.
        int maxLines = Math.max(0, 24 - nameLines.size());
        if (lines.size() > maxLines) lines.subList(maxLines, lines.size()).clear();
        // The panel is at least 60 units wide even for very short text.
        float content = 60.0F;
        for (String line : nameLines) content = Math.max(content, ui.width(line, nameSize, true));
        for (TabsView.Stat stat : lines) {
            content = Math.max(content, ui.width(stat.name(), bodySize, false)
                    + (stat.value().isEmpty() ? 0.0F : valueColumn + ui.width(stat.value(), bodySize, false)));
        }
        float panelWidth = content + padX * 2.0F;
        // The first line takes its font size and each extra line adds a lead. Example: two title
        // lines at 14.6 give 14.6 + 18.98 = 33.58.
        float nameBlock = nameSize + (nameLines.size() - 1) * nameLead;
        float bodyBlock = lines.isEmpty() ? 0.0F : bodySize + (lines.size() - 1) * bodyLead;
        float contentHeight = padTop + nameBlock + (lines.isEmpty() ? 0.0F : gap + bodyBlock) + padBot;
        float tipUnit = tipUnit();
        // The panel sits 16 × factor right of the cursor. It is pulled left to keep 6 units from
        // the window's right edge, but never starts less than 4 units from the panel origin.
        float tx = (float) Math.max(4.0, Math.min(mx / tipUnit + 16.0F * factor,
                (width - originX()) / layoutScale() / tipUnit - panelWidth - 6.0F));
        float ty = (float) Math.max(4.0, Math.min(my / tipUnit + 14.0F * factor,
                (height - originY()) / layoutScale() / tipUnit - contentHeight - 6.0F));
        graphics.pose().pushPose();
        graphics.pose().translate(originX(), originY(), contentDepth() + 500);
        graphics.pose().scale(layoutScale() * tipUnit, layoutScale() * tipUnit, 1.0F);
        // The radius is capped at half the height, so a short tooltip becomes a pill.
        float radius = Math.min(12.0F * factor, contentHeight / 2.0F);
        GoUi.roundGradient(graphics, tx, ty, panelWidth, contentHeight, radius, 0xFF2E2621, 0xFF221C18);
        GoUi.ringRaw(graphics, tx, ty, panelWidth, contentHeight, radius, 0.6F, 0x2EFFFFFF);
        float y = ty + padTop;
        for (int i = 0; i < nameLines.size(); i++) {
            ui.text(graphics, nameLines.get(i), tx + padX, y + i * nameLead, nameSize, 0xFFF8F5EF, true);
        }
        y += nameBlock + gap;
        for (int i = 0; i < lines.size(); i++) {
            TabsView.Stat stat = lines.get(i);
            float rowY = y + i * bodyLead;
            // Color 0 means the default ink; any other value has its alpha forced opaque, so
            // colors are given as 0xRRGGBB.
            int ink = stat.color() == 0 ? 0xD9EEE4D9 : 0xFF000000 | stat.color();
            if (stat.value().isEmpty()) {
                ui.text(graphics, stat.name(), tx + padX, rowY, bodySize, ink, false);
            } else {
                // In value rows the name always uses the default ink; only the value takes the
                // stat's color.
                ui.text(graphics, stat.name(), tx + padX, rowY, bodySize, 0xD9EEE4D9, false);
                ui.right(graphics, stat.value(), tx + panelWidth - padX, rowY, bodySize, ink, false);
            }
        }
        graphics.pose().popPose();
    }

    protected void hit(int slot, float x, float y, float w, float h, boolean enabled) {
        hits.add(new Hit(slot, x, y, w, h, enabled));
    }

    Touch touch(GuiGraphics graphics, int slot, float x, float y, float w, float h, double mx, double my) {
        // Uses the same half-open test as Hit.contains; glow is 1 or 0, and with no motion,
        // closing the Touch does nothing.
        boolean hot = mx >= x && mx < x + w && my >= y && my < y + h;
        return new Touch(null, hot ? 1.0F : 0.0F);
    }

    /**
     * Meant for try-with-resources. A checked exception from closing the motion is rethrown
     * wrapped in IllegalStateException.
     */
    record Touch(AutoCloseable motion, float glow) implements AutoCloseable {
        @Override
        public void close() {
            if (motion != null) {
                try {
                    motion.close();
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    void refText(GuiGraphics graphics, String text, float x, float y, float width, float size, int color, boolean shadow) {
        // Null text becomes empty and a negative width is clamped to 0 before fitting.
        ui.text(graphics, ui.fit(text == null ? "" : text, Math.max(0.0F, width), size, shadow), x, y, size, color, shadow);
    }

    void refIcon(GuiGraphics graphics, String icon, float x, float y, float size, int color) {
        int ink = Theme.ink(color);
        // Icon alpha comes from the top byte of the themed ink and is later multiplied by inkFade.
        float alpha = (ink >>> 24) / 255.0F;
        float fade = inkFade();
        // Tier icons draw as plain textures with a white tint carrying only the fade, ignoring the
        // ink.
        if (icon != null && icon.startsWith("tier/")) {
            graphics.flush();
            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, fade);
            TabbedScreen.texture(graphics, icon, x, y, size, size);
            graphics.flush();
            return;
        }
        // Flushing before the tint change keeps earlier batched geometry from being colored.
        graphics.flush();
        // Line icons are tinted with the full ink color; other icons keep their own colors and
        // take only the alpha.
        if (lineIcon(icon)) {
            RenderSystem.setShaderColor((ink >> 16 & 255) / 255.0F, (ink >> 8 & 255) / 255.0F, (ink & 255) / 255.0F, alpha * fade);
        } else {
            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, alpha * fade);
        }
        try {
            GoUi.icon(graphics, icon, x, y, size);
            graphics.flush();
        } finally {
            // Resets the tint to white at the fade alpha even if drawing throws, so later draws
            // are not colored by the ink.
            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, fade);
        }
    }

    static boolean lineIcon(String icon) {
        // gem and won are never line icons. An icon with a dark texture counts as a line icon.
        // Otherwise it is one unless the ui_ item texture exists or the path fails to parse.
        if ("gem".equals(icon) || "won".equals(icon)) return false;
        ResourceLocation dark = ResourceLocation.tryParse("irochionline:textures/dark/" + icon + ".png");
        if (dark != null && UiImages.exists(dark)) return true;
        ResourceLocation ui = ResourceLocation.tryParse("pixelmon_server:textures/item/ui_" + icon + ".png");
        return ui == null || !UiImages.exists(ui);
    }

    float inkFade() {
        // Multiplied into icon alpha in refIcon; 1 leaves icons at full opacity.
        return 1.0F;
    }

    protected void hit(int slot, float x, float y, float w, float h, float r, boolean enabled) {
        // Same as the other hit overload, but with an explicit focus-ring radius.
        hits.add(new Hit(slot, x, y, w, h, enabled, r));
    }

    /** Flat floating surface. */
    protected static void frame(GuiGraphics graphics, float x, float y, float w, float h, float r) {
        GoUi.refFrame(graphics, x, y, w, h, r);
    }

    /** Card panel with an optional active highlight. */
    protected static void panel(GuiGraphics graphics, float x, float y, float w, float h, float r, boolean active) {
        GoUi.refPanel(graphics, x, y, w, h, r, active ? 1.0F : 0.0F);
    }

    /** Small rounded chip, brighter when active. */
    protected static void chip(GuiGraphics graphics, float x, float y, float w, float h, float r, boolean active) {
        GoUi.shape(graphics, x, y, w, h, 0);
        GoUi.roundRaw(graphics, x, y, w, h, r, active ? 0x1AEFE2CB : 0x0EEDE2CD);
        GoUi.ringRaw(graphics, x, y, w, h, r, 0.45F, active ? 0x1BFFFFFF : 0x21FFFFFF);
    }

    /** Highlighted surface with a bright ring. */
    protected static void marked(GuiGraphics graphics, float x, float y, float w, float h, float r) {
        GoUi.shape(graphics, x, y, w, h, 0);
        GoUi.roundRaw(graphics, x, y, w, h, r, 0x29EFE2CB);
        GoUi.ringRaw(graphics, x, y, w, h, r, 1.1F, 0x8FDDC097);
    }

    /** Field well, ringed brighter when active. */
    protected static void field(GuiGraphics graphics, float x, float y, float w, float h, float r, boolean active) {
        GoUi.shape(graphics, x, y, w, h, 0);
        GoUi.roundRaw(graphics, x, y, w, h, r, 0x5C1A1512);
        GoUi.ringRaw(graphics, x, y, w, h, r, 1.0F, active ? 0x8FDDC097 : 0x21FFFFFF);
    }

    /** Text input with a placeholder, drawn in design coordinates. */
    protected void input(GuiGraphics graphics, UiTextField field, String placeholder, float x, float y,
            float w, float h, float pad, float textW, float size) {
        boolean pc = pcSkin();
        GoUi.shape(graphics, x, y, w, h, 0);
        if (pc) {
            PcSkin.panel(graphics, x, y, w, h, field.isFocused());
        } else {
            GoUi.roundRaw(graphics, x, y, w, h, h / 2.0F, 0x25292219);
            GoUi.ringRaw(graphics, x, y, w, h, h / 2.0F, 1.0F,
                    field.isFocused() ? 0x80F1C9A9 : 0x1BFFFFFF);
        }
        if (field.getValue().isEmpty() && !field.isFocused()) {
            ui.text(graphics, ui.fit(placeholder, textW, size, false), pad, y + (h - size) / 2.0F, size,
                    pc ? 0xFF707080 : 0x83E9DCC5, false);
        } else if (pc) {
            field.draw(ui, graphics, pad, y, textW, h, size, false, false, 0xFF383848, 0x668FF08F);
        } else {
            field.draw(ui, graphics, pad, y, textW, h, size, false, false);
        }
    }

    /** Rounded hairline ring. */
    protected static void ring(GuiGraphics graphics, float x, float y, float w, float h, float r, int color) {
        GoUi.ringRaw(graphics, x, y, w, h, r, 1.0F, color);
    }

    /** Panel with a hairline ring. */
    protected static void ringed(GuiGraphics graphics, float x, float y, float w, float h, float r, int ring, boolean active) {
        panel(graphics, x, y, w, h, r, active);
        ring(graphics, x, y, w, h, r, ring);
    }

    protected static void line(GuiGraphics graphics, float x, float y, float w, float h, int color) {
        GoUi.rectRaw(graphics, x, y, w, h, color);
    }

    protected static void dot(GuiGraphics graphics, float x, float y, float r, int color) {
        GoUi.roundRaw(graphics, x - r, y - r, r * 2.0F, r * 2.0F, r, color);
    }

    /** Rounded horizontal slider track with a round knob. */
    protected static void slider(GuiGraphics graphics, float x, float y, float w, float progress, boolean live) {
        // The fill is at least 2 units, so zero progress still shows a stub.
        float fill = Math.max(2.0F, w * progress);
        float knobX = x + w * progress;
        if (live) {
            GoUi.roundRaw(graphics, x, y, w, 4.0F, 2.0F, 0x29EFE2CB);
            GoUi.roundRaw(graphics, x, y, fill, 4.0F, 2.0F, 0xFFEBC4AE);
        } else {
            // When not live, the track is two outlined segments with a 6-unit gap each side of the
            // knob, each drawn only if at least 4 wide. Example: x = 0, w = 100, progress 0.5 puts
            // the knob at 50 with both segments 44 wide.
            float gap = 6.0F;
            float left = knobX - gap - x;
            float right = x + w - (knobX + gap);
            if (left >= 4.0F) GoUi.ringRaw(graphics, x, y, left, 4.0F, 2.0F, 1.0F, 0x21FFFFFF);
            if (right >= 4.0F) GoUi.ringRaw(graphics, knobX + gap, y, right, 4.0F, 2.0F, 1.0F, 0x21FFFFFF);
        }
        dot(graphics, knobX, y + 2.0F, 6.0F, live ? 0xFFFFF7E9 : 0x68E9DCC5);
    }

    /** Toggle key: a lit pill when selected; on the PC skin it becomes a held key. */
    protected void choice(GuiGraphics graphics, int slot, float x, float y, float w, float h, String label,
            float size, boolean selected, boolean enabled, double mx, double my) {
        // On non-PC skins, a selected choice draws a lit pill with its own hit and returns.
        // Otherwise it becomes a button with lock = selected, which the PC skin draws as a held
        // key.
        if (selected && !pcSkin()) {
            hits.add(new Hit(slot, x, y, w, h, enabled, h / 2.0F));
            GoUi.shape(graphics, x, y, w, h, 1);
            GoUi.picked(graphics, x, y, w, h, h / 2.0F, 1.0F);
            ui.center(graphics, ui.fit(label, Math.max(0.0F, w - 24.0F), size, false),
                    x + w / 2.0F, y + (h - size) / 2.0F - 1.0F, size, 0xFFFFD5A0, false);
            return;
        }
        button(graphics, slot, x, y, w, h, label, size, false, selected, enabled, mx, my);
    }

    /** Rounded button with a hover wash. */
    protected void button(GuiGraphics graphics, int slot, float x, float y, float w, float h, String label,
            float size, boolean danger, boolean enabled, double mx, double my) {
        button(graphics, slot, x, y, w, h, label, size, danger, false, enabled, mx, my);
    }

    /** Shared button body; {@code lock} draws the key as held on the PC skin. */
    private void button(GuiGraphics graphics, int slot, float x, float y, float w, float h, String label,
            float size, boolean danger, boolean lock, boolean enabled, double mx, double my) {
        // The hit is registered even when disabled, so mouseClicked still consumes a click on a
        // disabled button instead of passing it on.
        Hit hit = new Hit(slot, x, y, w, h, enabled, h / 2.0F);
        hits.add(hit);
        boolean hot = enabled && hit.contains(mx, my);
        float r = h / 2.0F;
        GoUi.shape(graphics, x, y, w, h, 1);
        // Single-code-point labels, including surrogate pairs, skip fitting so a lone glyph is
        // never shortened. Other labels get the width minus 24 units.
        boolean pinned = label.codePointCount(0, label.length()) == 1;
        String text = pinned ? label : ui.fit(label, Math.max(0.0F, w - 24.0F), size, false);
        if (pcSkin()) {
            PcSkin.key(graphics, x, y, w, h, lock, hot);
            ui.center(graphics, text, x + w / 2.0F, y + (h - size) / 2.0F - 1.0F, size,
                    !enabled ? 0xFF707080 : 0xFF383848, false);
            return;
        }
        GoUi.roundRaw(graphics, x, y, w, h, r, RefKit.buttonFill(danger, enabled, hot ? 1.0F : 0.0F));
        // Enabled danger buttons are drawn without the hairline ring.
        if (!danger || !enabled) {
            GoUi.ringRaw(graphics, x, y, w, h, r, 0.6F, 0x1BFFFFFF);
        }
        ui.center(graphics, text, x + w / 2.0F, y + (h - size) / 2.0F - 1.0F, size,
                !enabled ? 0x68E9DCC5 : 0xFFF8F5EF, false);
    }

    /** Circular close control with an X glyph, right-aligned to {@code rightEdge}. */
    protected void closeButton(GuiGraphics graphics, int slot, float rightEdge, float centerY, double mx, double my) {
        float size = 32.0F;
        float x = rightEdge - size;
        float y = centerY - size / 2.0F;
        Hit hit = new Hit(slot, x, y, size, size, true, size / 2.0F);
        hits.add(hit);
        boolean hot = hit.contains(mx, my);
        GoUi.roundRaw(graphics, x, y, size, size, size / 2.0F, hot ? 0x30EFE2CB : 0x1AEFE2CB);
        GoUi.ringRaw(graphics, x, y, size, size, size / 2.0F, 0.6F, 0x1BFFFFFF);
        // Each arm reaches 32 × 0.36 / 2 × 0.7071 ≈ 4.07 from the center, so each diagonal is
        // about 11.5 units, 36% of the size. The stroke is max(1.3, 1.76) = 1.76.
        float reach = size * 0.36F / 2.0F * 0.7071F;
        float stroke = Math.max(1.3F, size * 0.055F);
        float cx = x + size / 2.0F;
        float cy = y + size / 2.0F;
        GoUi.line(graphics, cx - reach, cy - reach, cx + reach, cy + reach, stroke, 0xFFF8F5EF);
        GoUi.line(graphics, cx - reach, cy + reach, cx + reach, cy - reach, stroke, 0xFFF8F5EF);
    }

    /** Single dispatch point for control presses: click sound, dropdowns, then activate. */
    protected final void press(int slot, int mouseButton, boolean shiftHeld) {
        // The sound plays before RefDrop, so dropdown controls click too.
        if (clickSoundControl(slot)) {
            playClick();
        }
        // When RefDrop handles the id, activate is skipped.
        if (RefDrop.activate(this, slot)) return;
        activate(slot, mouseButton, shiftHeld);
    }

    protected boolean clickSoundControl(int slot) {
        return true;
    }

    /** Whether this screen acts on a right click for a slot; off by default. */
    protected boolean rightClick(int slot) {
        return false;
    }

    protected final void playClick() {
        UiAudioClient.click();
    }

    protected void activate(int slot, int mouseButton, boolean shiftHeld) {
        // Id -100 closes the screen. Any other id is sent as a vanilla container click: QUICK_MOVE
        // with Shift, otherwise PICKUP. Nothing happens when the client, game mode or player is
        // absent.
        if (slot == -100) {
            onClose();
        } else if (minecraft != null && minecraft.gameMode != null && minecraft.player != null) {
            minecraft.gameMode.handleInventoryMouseClick(menu.containerId, slot, mouseButton,
                    shiftHeld ? ClickType.QUICK_MOVE : ClickType.PICKUP, minecraft.player);
        }
    }

    protected boolean navigateBack() {
        return false;
    }

    protected boolean navigateForward() {
        return false;
    }

    /**
     * Returns whether navigation happened; mouseClicked consumes the click only in that case.
     */
    protected final boolean handleSideMouseButton(int mouseButton) {
        if (mouseButton == MOUSE_BACK) return navigateBack();
        if (mouseButton == MOUSE_FORWARD) return navigateForward();
        return false;
    }

    /** Center of a registered hit in screen pixels. */
    public double[] buttonCenter(int slot) {
        // Searches only the current frame's hits; the first hit with that id wins, mapped from
        // design to screen pixels.
        for (Hit hit : hits) {
            if (hit.slot == slot) {
                return new double[]{originX() + (hit.x + hit.w / 2.0F) * layoutScale(),
                        originY() + (hit.y + hit.h / 2.0F) * layoutScale()};
            }
        }
        // Throws when no control with that id was registered in the last frame.
        throw new IllegalArgumentException("No control " + slot);
    }

    /** Screen-space layout of this frame's controls, text and boxes, with any overflow errors. */
    public Map<String, Object> layoutAudit() {
        // Controls are checked in screen pixels against the viewport with a 0.1 px tolerance.
        // frameText is filled only when the visual-test property is set, and frameBoxes only with
        // GoUi.AUDIT.
        float scale = layoutScale();
        List<Object> controls = new ArrayList<>();
        List<Object> violations = new ArrayList<>();
        for (Hit hit : hits) {
            float x = originX() + hit.x * scale;
            float y = originY() + hit.y * scale;
            float w = hit.w * scale;
            float h = hit.h * scale;
            controls.add(Map.of("slot", hit.slot, "x", x, "y", y, "w", w, "h", h, "enabled", hit.enabled));
            if (x < -0.1 || y < -0.1 || x + w > width + 0.1 || y + h > height + 0.1) {
                violations.add("control outside viewport: " + hit.slot);
            }
            for (GoUi.TextBounds text : frameText) {
                // A text belongs to a control when its center lies inside it. It is flagged only
                // if an edge then overflows the control by more than 0.25 px.
                if (text.x() + text.w() / 2.0F >= x && text.x() + text.w() / 2.0F < x + w
                        && text.y() + text.h() / 2.0F >= y && text.y() + text.h() / 2.0F < y + h
                        && (text.x() < x - 0.25 || text.x() + text.w() > x + w + 0.25
                        || text.y() < y - 0.25 || text.y() + text.h() > y + h + 0.25)) {
                    violations.add("text outside control " + hit.slot + ": " + text.text());
                }
            }
        }
        for (GoUi.TextBounds text : frameText) {
            if (text.x() < -0.25 || text.y() < -0.25 || text.x() + text.w() > width + 0.25
                    || text.y() + text.h() > height + 0.25) {
                violations.add("text outside viewport: " + text.text());
            }
        }
        List<Object> boxes = new ArrayList<>();
        for (GoUi.AuditBox box : frameBoxes) {
            boxes.add(Map.of("x", box.x0(), "y", box.y0(), "w", box.x1() - box.x0(), "h",
                    box.y1() - box.y0(), "kind", box.kind() == 1 ? "ink" : "box", "clipped",
                    box.clipped(), "z", box.z(), "scale", box.scale(), "at", box.at()));
        }
        return Map.of("controls", controls, "text", frameText, "boxes", boxes,
                "errors", violations, "designWidth", imageWidth,
                "designHeight", imageHeight);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int mouseButton) {
        if (handleSideMouseButton(mouseButton)) {
            return true;
        }
        // Any click clears keyboard focus, so Tab restarts from no focus.
        focus = -1;
        double mx = localX(mouseX);
        double my = localY(mouseY);
        // The first hit containing the point consumes the click, even when disabled or when the
        // button is ignored, so clicks never fall through to vanilla under a control. A right
        // click presses only if rightClick allows that id.
        for (Hit hit : hits) {
            if (hit.contains(mx, my)) {
                if (hit.enabled && (mouseButton == 0 || (mouseButton == 1 && rightClick(hit.slot)))) {
                    press(hit.slot, mouseButton, hasShiftDown());
                }
                return true;
            }
        }
        // Outside all hits, vanilla handles the click only when the inventory is visible, using
        // design coordinates since the vanilla offsets are zero; otherwise the click is swallowed.
        return inventoryVisible() ? super.mouseClicked(mx, my, mouseButton) : true;
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int mouseButton) {
        // Releases and drags are swallowed unless the inventory is visible. Drag deltas are
        // divided by the scale to match design coordinates.
        return !inventoryVisible() || super.mouseReleased(localX(mouseX), localY(mouseY), mouseButton);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int mouseButton, double dragX, double dragY) {
        return !inventoryVisible() || super.mouseDragged(localX(mouseX), localY(mouseY),
                mouseButton, dragX / layoutScale(), dragY / layoutScale());
    }

    @Override
    protected boolean isHovering(int slotX, int slotY, int width, int height, double mouseX, double mouseY) {
        // 16×16 slot tests are widened to a 44-unit square centered on the slot, from 14 before to
        // 30 past its corner.
        if (inventoryVisible() && width == 16 && height == 16) {
            return mouseX >= slotX - 14 && mouseX < slotX + 30 && mouseY >= slotY - 14 && mouseY < slotY + 30;
        }
        return super.isHovering(slotX, slotY, width, height, mouseX, mouseY);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Escape or the inventory key always closes the screen, with a click.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE || minecraft.options.keyInventory.matches(keyCode, scanCode)) {
            playClick();
            onClose();
            return true;
        }
        // Tab moves focus forward, or back with Shift, wrapping with floorMod and skipping
        // disabled hits. At most hits.size() steps are taken, so an all-disabled list stops.
        // Example: with 5 hits and no focus, Shift+Tab lands on index 3.
        if (keyCode == GLFW.GLFW_KEY_TAB && !hits.isEmpty()) {
            for (int index = 0; index < hits.size(); index++) {
                focus = Math.floorMod(focus + (hasShiftDown() ? -1 : 1), hits.size());
                if (hits.get(focus).enabled) break;
            }
            return true;
        }
        // Enter, keypad Enter or Space presses the focused hit as a left click with the current
        // Shift state. The key is consumed even if that hit is disabled.
        if ((keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER || keyCode == GLFW.GLFW_KEY_SPACE)
                && focus >= 0 && focus < hits.size()) {
            Hit hit = hits.get(focus);
            if (hit.enabled) press(hit.slot, 0, hasShiftDown());
            return true;
        }
        // Other keys reach vanilla only when the inventory is visible; otherwise they are reported
        // as unhandled.
        return inventoryVisible() && super.keyPressed(keyCode, scanCode, modifiers);
    }
}

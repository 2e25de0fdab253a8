/*
 * Redraws a server-sent chest menu as a card-based screen when its title matches one of a fixed
 * set of Korean or English keywords. detect and rows decide whether a chest menu qualifies, and
 * the constructor takes the family and row count. On each frame, the top slots are split into
 * decorative filler, control buttons (matched by label) and content cards. Content cards go into a
 * scrollable grid and control buttons into a footer. AddonMenuProbe is asked at init and after
 * each click whether slots are clickable; a null answer means unknown and falls back to item-based
 * checks.
 */
package local.irochionline.screen;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemLore;

public final class AddonChestScreen extends GoScreen {
    private final Family family;
    private final int rows;
    /**
     * First visible grid row in scroll mode; mouseScrolled changes it, and drawEntries clamps it
     * and resets it to 0 when six or fewer cards fit.
     */
    private int scrollRow;

    public enum Family { TITANS }

    public AddonChestScreen(ChestMenu menu, Inventory inventory, Component title,
                            Family family, int rows) {
        super(menu, inventory, title, 640, 628);
        this.family = family;
        this.rows = rows;
    }

    @Override
    protected void init() {
        super.init();
        // Runs after the base init, keyed by this menu's containerId, so clickable answers can be
        // looked up per slot later.
        AddonMenuProbe.request(menu.containerId);
    }

    /**
     * Returns null for menus that are not 9-wide chests, or whose cleaned title contains none of
     * the keywords. English keywords are matched against the lower-cased title and Korean ones
     * against the cleaned source as is.
     */
    public static Family detect(Component title, MenuType<?> type) {
        if (rows(type) < 1) return null;
        String source = AddonUiText.clean(title.getString());
        String lower = source.toLowerCase(Locale.ROOT);
        if (!lower.contains("titan") && !source.contains("타이탄") && !source.contains("월드보스")
                && !source.contains("보스 격파 순위") && !source.contains("누적 피해량 순위")
                && !source.contains("첫 타격 순위") && !source.contains("구매 확인")
                && !source.contains("선물 대상 선택") && !source.contains("선물 받을 플레이어 선택")
                && !source.contains("파티 현황") && !lower.contains("boss kills")
                && !lower.contains("bosses fought") && !lower.contains("damage dealt")
                && !lower.contains("damage log") && !lower.contains("first hits")
                && !lower.contains("party overview") && !lower.contains("invader status") && !source.contains("침공 상태")
                && !lower.contains("shard shop") && !lower.contains("gift recipient")
                && !lower.contains("confirm purchase")) return null;
        return Family.TITANS;
    }

    /**
     * Maps the six generic chest menu types to their row count; any other type gives -1, which
     * detect treats as not eligible.
     */
    public static int rows(MenuType<?> type) {
        if (type == MenuType.GENERIC_9x1) return 1;
        if (type == MenuType.GENERIC_9x2) return 2;
        if (type == MenuType.GENERIC_9x3) return 3;
        if (type == MenuType.GENERIC_9x4) return 4;
        if (type == MenuType.GENERIC_9x5) return 5;
        if (type == MenuType.GENERIC_9x6) return 6;
        return -1;
    }

    /**
     * Only the chest's own rows count, so slot indexes from 0 up to this bound are the container's
     * top slots.
     */
    @Override protected int topSlotCount() { return rows * 9; }

    @Override protected String displayName(ItemStack stack) {
        return AddonUiText.translate(stack.getHoverName().getString());
    }

    /**
     * Each lore line is translated and blank results are dropped, so a stack with only empty lore
     * lines yields an empty list, just like one with no lore.
     */
    @Override protected List<String> displayLore(ItemStack stack) {
        ItemLore lore = stack.get(DataComponents.LORE);
        if (lore == null) return List.of();
        return lore.lines().stream().map(Component::getString).map(AddonUiText::translate)
                .filter(value -> !value.isBlank()).toList();
    }

    private String titleText() {
        String translated = AddonUiText.translate(title.getString());
        // Falls back to a fixed heading when translation leaves nothing to show.
        return translated.isBlank() ? "월드보스" : translated;
    }

    private ItemStack stack(int slot) {
        // Out-of-range slots, including the -100 sentinel, give the empty stack instead of
        // indexing the menu.
        return slot >= 0 && slot < topSlotCount() ? menu.getSlot(slot).getItem() : ItemStack.EMPTY;
    }

    private String name(int slot) { return displayName(stack(slot)); }

    private List<String> lore(int slot) { return displayLore(stack(slot)); }

    private String itemPath(ItemStack stack) {
        return BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath();
    }

    /**
     * Empty slots and unnamed items are filler. Stained glass panes also count as filler when
     * their raw name has the bar glyph or their cleaned name is at most one character. For
     * example, a pane named "-" is skipped while a pane named "Info" is kept.
     */
    private boolean decorative(ItemStack stack) {
        if (stack.isEmpty()) return true;
        String raw = stack.getHoverName().getString();
        String clean = AddonUiText.clean(raw);
        if (itemPath(stack).endsWith("stained_glass_pane")
                && (raw.contains("▊") || clean.isBlank() || clean.equals("▊") || clean.length() <= 1)) {
            return true;
        }
        return clean.isBlank();
    }

    private boolean control(String label) {
        return label.equals("닫기") || label.equals("뒤로") || label.equals("새로고침")
                || pageControl(label) || label.equals("취소") || label.equals("확인");
    }

    /**
     * Decides whether a footer button is drawn as active. The close label is always active. For
     * TITANS, a probe answer of false wins, then page controls whose raw name starts with a gray
     * or dark gray format code are inactive, then a probe answer of true wins. Otherwise, only
     * page controls shown as gray or light gray dye are inactive.
     */
    private boolean enabled(int slot) {
        String path = itemPath(stack(slot));
        String label = name(slot);
        String raw = stack(slot).getHoverName().getString();
        if (label.equals("닫기")) return true;
        if (family == Family.TITANS) {
            Boolean known = AddonMenuProbe.clickable(menu.containerId, slot);
            if (known != null && !known) return false;
            if (pageControl(label) && (raw.startsWith("§7") || raw.startsWith("§8"))) return false;
            if (known != null) return true;
        }
        return !pageControl(label) || (!path.equals("gray_dye") && !path.equals("light_gray_dye"));
    }

    private boolean pageControl(String label) {
        return label.contains("이전 쪽") || label.contains("다음 쪽")
                || label.contains("이전 페이지") || label.contains("다음 페이지");
    }

    /**
     * Keeps slot order, so cards appear in container order; control labels never become cards.
     */
    private List<Integer> contentSlots() {
        ArrayList<Integer> result = new ArrayList<>();
        for (int slot = 0; slot < topSlotCount(); slot++) {
            if (decorative(stack(slot))) continue;
            String label = name(slot);
            if (control(label)) continue;
            result.add(slot);
        }
        return result;
    }

    /**
     * Unlike enabled, this ignores item looks: only an explicit probe answer can disable a card,
     * and unknown means clickable.
     */
    private boolean clickable(int slot) {
        if (family == Family.TITANS) {
            Boolean known = AddonMenuProbe.clickable(menu.containerId, slot);
            if (known != null) return known;
        }
        return true;
    }

    private List<Integer> controlSlots() {
        ArrayList<Integer> result = new ArrayList<>();
        for (int slot = 0; slot < topSlotCount(); slot++) {
            if (decorative(stack(slot))) continue;
            if (control(name(slot))) result.add(slot);
        }
        // Sorts by the fixed label rank, with ties kept in slot order, so two back buttons stay in
        // container order.
        result.sort(Comparator.comparingInt(this::controlOrder)
                .thenComparingInt(Integer::intValue));
        return result;
    }

    private int controlOrder(int slot) {
        String label = name(slot);
        if (label.equals("뒤로")) return 0;
        if (label.contains("이전 쪽") || label.contains("이전 페이지")) return 1;
        if (label.equals("새로고침")) return 2;
        if (label.contains("다음 쪽") || label.contains("다음 페이지")) return 3;
        if (label.equals("확인")) return 4;
        if (label.equals("취소")) return 5;
        if (label.equals("닫기")) return 6;
        return 7;
    }

    private void header(GuiGraphics g, int close, double mx, double my) {
        panel(g, 23, 20, 44, 44, 12, false);
        GoUi.icon(g, "swords", 33, 30, 24);
        ui.text(g, ui.fit(titleText(), 489, 22.5f, true), 80, 32, 22.5f, -461329, true);
        closeButton(g, close, 617, 42, mx, my);
    }

    /**
     * Six or fewer cards use 196-pixel rows of three: four cards take 18 + 2*196 + 8 = 418. More
     * cards use a fixed 460-pixel scroll area, and no cards use a 96-pixel empty panel.
     */
    private int contentHeight() {
        int count = contentSlots().size();
        if (count == 0) return 96;
        if (count <= 6) return 18 + ((count + 2) / 3) * 196 + 8;
        return 460;
    }

    @Override public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Height is set before the base render so the layout matches this frame's slot contents:
        // header 98, content, a 12 gap and the 58-pixel footer. With four cards that is 586.
        imageHeight = 98 + contentHeight() + 12 + 58;
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    @Override protected boolean tooltipFor(int slot) { return false; }

    @Override
    protected void draw(GuiGraphics g, double mx, double my, float pt) {
        ArrayList<Integer> controls = new ArrayList<>(controlSlots());
        // -100 means no close slot; the header button then closes the screen directly
        int close = -100;
        for (int slot : controls) {
            if (name(slot).equals("닫기")) { close = slot; break; }
        }
        // The close slot is drawn as the header button, so it is removed to avoid a duplicate
        // footer button.
        if (close != -100) controls.remove(Integer.valueOf(close));
        header(g, close, mx, my);
        int contentHeight = contentHeight();
        List<Integer> slots = contentSlots();
        if (slots.isEmpty()) {
            panel(g, 0, 98, 640, contentHeight, 12, false);
            ui.center(g, "비어 있음", 320, 98 + contentHeight / 2f - 6, 18, -1494293287, false);
        } else {
            frame(g, 0, 98, 640, contentHeight, 16);
            drawEntries(g, slots, mx, my);
        }
        drawFooter(g, controls, 98 + contentHeight + 12, mx, my);
    }

    /**
     * Up to six cards use large 180-pixel cards, three per row. Beyond that there is a four-row
     * window, with three columns up to 18 cards and five columns above 18.
     */
    private void drawEntries(GuiGraphics g, List<Integer> slots, double mx, double my) {
        int size = slots.size();
        if (size <= 6) {
            scrollRow = 0;
            for (int i = 0; i < size; i++) largeCard(g, slots.get(i), 34 + i % 3 * 196,
                    116 + i / 3 * 196, mx, my);
            return;
        }
        boolean compact = size > 18;
        int columns = compact ? 5 : 3, visibleRows = 4;
        float startX = 24, startY = 114;
        float width = compact ? 108 : 188, height = 96;
        float xStep = compact ? 120 : 204, yStep = 106;
        // For example, 14 cards give 3 columns, 5 rows and maxRow 1, while 20 cards give 5
        // columns, 4 rows and maxRow 0, so no scrolling.
        int totalRows = (size + columns - 1) / columns;
        int maxRow = Math.max(0, totalRows - visibleRows);
        scrollRow = Math.max(0, Math.min(scrollRow, maxRow));
        int start = scrollRow * columns;
        int end = Math.min(size, start + columns * visibleRows);
        for (int index = start; index < end; index++) {
            int localIndex = index - start;
            smallCard(g, slots.get(index), startX + localIndex % columns * xStep,
                    startY + localIndex / columns * yStep, width, height, compact, mx, my);
        }
        if (maxRow > 0) {
            float trackY = 118, trackH = 416;
            GoUi.roundRaw(g, 621, trackY, 5, trackH, 2.5f, 821027531);
            // The thumb is in proportion to the visible share of rows, with a minimum of 42
            // pixels. With 5 rows, it is 416*4/5 = 332.8.
            float thumbH = Math.max(42, trackH * visibleRows / totalRows);
            float thumbY = trackY + (trackH - thumbH) * (scrollRow / (float) maxRow);
            GoUi.roundRaw(g, 621, thumbY, 5, thumbH, 2.5f, -1325906);
            ui.right(g, "휠로 더 보기", 614, 535, 12.5f, 1760156869, false);
        }
    }

    private void largeCard(GuiGraphics g, int slot, float x, float y, double mx, double my) {
        float width = 180, height = 180;
        boolean enabled = clickable(slot);
        boolean hovered = enabled && mx >= x && mx < x + width && my >= y && my < y + height;
        // Glinting items get the marked style only when clickable; otherwise the plain panel is
        // used, with a hover overlay.
        if (enabled && stack(slot).hasFoil()) marked(g, x, y, width, height, 12);
        else {
            panel(g, x, y, width, height, 12, false);
            if (hovered) panel(g, x + 1, y + 1, width - 2, height - 2, 11, true);
        }
        panel(g, x + 66, y + 24, 48, 48, 12, true);
        GoUi.symbol(g, stack(slot), x + 76, y + 34, 28);
        ui.center(g, ui.fit(name(slot), width - 24, 19, true), x + width / 2, y + 91, 19,
                -461329, true);
        List<String> lines = lore(slot);
        String summary = lines.isEmpty() ? "" : String.join(" · ", lines);
        List<String> wrapped = ui.wrap(summary, width - 30, 14, false);
        // At most three wrapped lore lines are shown, and the third gets an ellipsis when more
        // text follows.
        for (int line = 0; line < Math.min(3, wrapped.size()); line++) {
            ui.center(g, line == 2 && wrapped.size() > 3
                    ? ui.fit(wrapped.get(line) + "…", width - 30, 14, false) : wrapped.get(line),
                    x + width / 2, y + 119 + line * 14, 14, -1494293287, false);
        }
        // The hit area is registered even for disabled cards, with the enabled flag passed along.
        hit(slot, x, y, width, height, enabled);
    }

    private void smallCard(GuiGraphics g, int slot, float x, float y, float width, float height,
                           boolean compact, double mx, double my) {
        boolean enabled = clickable(slot);
        boolean hovered = enabled && mx >= x && mx < x + width && my >= y && my < y + height;
        if (enabled && stack(slot).hasFoil()) marked(g, x, y, width, height, 10);
        else panel(g, x, y, width, height, 10, hovered);
        // Five-column compact cards show only the first lore line under a centred icon;
        // three-column cards show the joined lore as a paragraph of up to three lines beside the
        // icon.
        if (compact) {
            GoUi.symbol(g, stack(slot), x + (width - 30) / 2, y + 10, 30);
            ui.center(g, ui.fit(name(slot), width - 12, 14, true), x + width / 2, y + 50, 14,
                    -461329, true);
            List<String> lines = lore(slot);
            if (!lines.isEmpty()) ui.center(g, ui.fit(lines.getFirst(), width - 12, 12.5f, false),
                    x + width / 2, y + 69, 12.5f, -1494293287, false);
        } else {
            GoUi.symbol(g, stack(slot), x + 14, y + 18, 30);
            ui.text(g, ui.fit(name(slot), width - 66, 15.5f, true), x + 54, y + 14, 15.5f,
                    -461329, true);
            List<String> lines = lore(slot);
            String summary = lines.isEmpty() ? "" : String.join(" · ", lines);
            ui.paragraph(g, summary, x + 54, y + 37, width - 68, 13.5f, -1494293287, 3);
        }
        hit(slot, x, y, width, height, enabled);
    }

    private void drawFooter(GuiGraphics g, List<Integer> controls, float y,
                            double mx, double my) {
        // With no controls, no footer panel is drawn, though render still reserves its height.
        if (controls.isEmpty()) return;
        panel(g, 0, y, 640, 58, 12, false);
        float inset = 18, gap = 8, height = 32, top = y + 13, width = 640 - inset * 2;
        int count = controls.size();
        // Buttons share the 604-pixel inner width equally: three controls give (604 - 16) / 3 =
        // 196 pixels each.
        float buttonWidth = (width - gap * (count - 1)) / count;
        int index = 0;
        for (int slot : controls) {
            String label = footerLabel(slot);
            button(g, slot, inset + index * (buttonWidth + gap), top, buttonWidth, height,
                    ui.fit(label, buttonWidth - 14, count >= 6 ? 13.5f : 15.5f, true), 15.5f,
                    name(slot).equals("확인"), enabled(slot), mx, my);
            index++;
        }
    }

    /**
     * Back and page labels get uniform arrow text, whichever of the page wordings the server used;
     * other labels pass through as is.
     */
    private String footerLabel(int slot) {
        String label = name(slot);
        if (label.equals("뒤로")) return "‹ 뒤로";
        if (label.contains("이전 쪽") || label.contains("이전 페이지")) return "‹ 이전 페이지";
        if (label.contains("다음 쪽") || label.contains("다음 페이지")) return "다음 페이지 ›";
        return label;
    }

    /**
     * Presses the first active back control in footer order as a plain left click; returns false
     * when none exists or it is inactive.
     */
    @Override protected boolean navigateBack() {
        for (int slot : controlSlots()) {
            if (name(slot).equals("뒤로") && enabled(slot)) {
                press(slot, 0, false);
                return true;
            }
        }
        return false;
    }

    /**
     * Must use the same column and four-row rules as drawEntries, or scrolling would go out of
     * step with what is drawn. Scroll events are consumed even when there is nothing to scroll.
     */
    @Override public boolean mouseScrolled(double mouseX, double mouseY, double horizontal, double vertical) {
        List<Integer> slots = contentSlots();
        int columns = slots.size() > 18 ? 5 : 3;
        int maxRow = Math.max(0, (slots.size() + columns - 1) / columns - 4);
        if (maxRow <= 0) return true;
        if (vertical < 0) scrollRow = Math.min(maxRow, scrollRow + 1);
        else if (vertical > 0) scrollRow = Math.max(0, scrollRow - 1);
        return true;
    }

    /**
     * Rejects negative ids such as the -100 header sentinel.
     */
    @Override protected boolean rightClick(int slot) { return slot >= 0; }

    /**
     * Both the -100 sentinel and a slot labelled close shut the screen locally, without sending a
     * click. Other clicks go to the base class, and then the probe is refreshed so its clickable
     * answers follow the server's new state.
     */
    @Override protected void activate(int slot, int button, boolean shift) {
        if (slot == -100) {
            onClose();
            return;
        }
        if (slot >= 0 && slot < topSlotCount() && name(slot).equals("닫기")) {
            onClose();
            return;
        }
        super.activate(slot, button, shift);
        AddonMenuProbe.refresh(menu.containerId);
    }
}

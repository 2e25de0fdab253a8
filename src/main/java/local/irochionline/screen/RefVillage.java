/*
 * Draws the village pages that TabbedScreen hands over in a fixed 1440-wide layout: the settings
 * segment (a card of fields and choice chips beside a card of option rows and actions), the button
 * row of a village's detail panel, and the village finder (cards of villages under the directory's
 * chips and search field). Everything is found in the view's blocks; presses go through the screen's
 * hit areas, registered after each lift has closed, under the slots the server sent.
 */
package local.irochionline.screen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;

/** 마을 설정·상세 버튼·마을 찾기 레이아웃. */
final class RefVillage {
    private static final int INK = RefBlocks.INK, MUTED = RefBlocks.MUTED, FAINT = RefBlocks.FAINT;
    private static final float CARD_W = 464f, CARD_H = 150f, PITCH_X = 488f, PITCH_Y = 174f;

    private RefVillage() {
    }

    /**
     * Settings: the left card holds every input field under its label, then each chip row with its label;
     * the right card holds the option rows, with the remaining (non-chip) pills as buttons along its bottom.
     * The first two section blocks title the cards.
     */
    static void settings(TabbedScreen s, GuiGraphics g, float left, float top, double mx, double my) {
        List<String> titles = new ArrayList<>();
        List<TabsView.Field> fields = new ArrayList<>();
        List<TabsView.Block> chips = new ArrayList<>();
        List<TabsView.Pill> buttons = new ArrayList<>();
        for (TabsView.Block b : s.refBlocks()) {
            if ("section".equals(b.type) && !TabbedScreen.nz(b.label).isEmpty()) titles.add(b.label);
            if ("input".equals(b.type)) fields.addAll(TabbedScreen.safe(b.fields));
            if ("pills".equals(b.type) && TabbedScreen.safe(b.pills).stream().anyMatch(TabsView.Pill::chip)) chips.add(b);
            else if (!"dropdown".equals(b.type)) for (TabsView.Pill p : TabbedScreen.safe(b.pills)) if (!p.chip()) buttons.add(p);
        }
        try (var lift = s.lift(g, -1, left, top, 708, 710, mx, my, true)) {
            s.titledCard(g, titles.isEmpty() ? "마을 정보" : titles.get(0), left, top, 708, 710, 652);
            float y = top + 80;
            for (TabsView.Field f : fields) {
                s.refText(g, f.label(), left + 28, y, 652, 15, MUTED, false);
                s.refField(g, f, left + 28, y + 26, 652, 44, mx, my);
                y += 92;
            }
            for (TabsView.Block b : chips) {
                s.refText(g, b.label, left + 28, y, 652, 15, MUTED, false);
                y += 26 + s.refChips(g, TabbedScreen.safe(b.pills), left + 28, y + 26, 652, mx, my) + 22;
            }
        }
        try (var lift = s.lift(g, -1, left + 732, top, 708, 710, mx, my, true)) {
            s.titledCard(g, titles.size() > 1 ? titles.get(1) : "마을 관리", left + 732, top, 708, 710, 652);
            List<TabsView.Row> rows = s.refRows();
            for (int i = 0; i < rows.size(); i++) s.refRow(g, rows.get(i), left + 752, top + 80 + i * 56, 668, 56, mx, my);
            // Buttons are placed right to left along the card's bottom, the last one at the right edge.
            float right = left + 1412;
            for (int i = buttons.size() - 1; i >= 0; i--) {
                TabsView.Pill p = buttons.get(i);
                float pw = Math.max(120, s.ui.width(p.label(), 16, false) + 52);
                s.refPill(g, p, right - pw, top + 710 - 28 - 44, pw, 44, mx, my);
                right -= pw + 12;
            }
        }
    }

    /** The detail panel's pills shared evenly across w, 12 apart. */
    static void buttons(TabbedScreen s, GuiGraphics g, TabsView.Block detail, float x, float y, float w, float h, double mx, double my) {
        List<TabsView.Pill> pills = TabbedScreen.safe(detail.pills);
        if (pills.isEmpty()) return;
        float pw = (w - 12 * (pills.size() - 1)) / pills.size();
        for (int i = 0; i < pills.size(); i++) s.refPill(g, pills.get(i), x + i * (pw + 12), y, pw, h, mx, my);
    }

    /**
     * Finder: the first list's rows as village cards, three to a row under the chips and search field: name,
     * status, description, the spans as one line and the row's pill as its button; a card with a slot opens
     * the village. The list label counts the results, and the pager sits under the cards.
     */
    static void finder(TabbedScreen s, GuiGraphics g, float x, float y, double mx, double my) {
        TabsView.Block list = s.refFirst("list");
        List<TabsView.Row> rows = list == null ? List.of() : TabbedScreen.safe(list.rows);
        if (list != null) try (var lift = s.lift(g, -1, x + 445, y + 81, 400, 16, mx, my, true)) {
            s.refText(g, list.label, x + 445, y + 81, 400, 16, MUTED, false);
        }
        float top = y + 132;
        if (rows.isEmpty()) {
            try (var lift = s.lift(g, -1, x, top, 1440, 498, mx, my, true)) {
                s.refCard(g, x, top, 1440, 498, false);
                s.refIcon(g, "compass", x + 700, top + 200, 40, 0x80E9DCC5);
                s.refCenter(g, "찾은 마을이 없습니다.", x, top + 256, 1440, 16, MUTED, false);
            }
        }
        for (int i = 0; i < Math.min(9, rows.size()); i++) {
            TabsView.Row r = rows.get(i);
            float cx = x + (i % 3) * PITCH_X, cy = top + (i / 3) * PITCH_Y;
            boolean live = r.slot() >= 0 && r.enabled();
            boolean picked = TabbedScreen.nz(r.tag()).contains("selected");
            try (var lift = s.lift(g, live ? r.slot() : -1, cx, cy, CARD_W, CARD_H, mx, my, true)) {
                s.refCard(g, cx, cy, CARD_W, CARD_H, live ? lift.glow : 0f);
                if (picked) GoUi.ringRaw(g, cx, cy, CARD_W, CARD_H, 24, 2, RefBlocks.GOLD);
                String status = TabbedScreen.nz(r.valueLabel()).isEmpty() ? TabbedScreen.nz(r.value()) : r.valueLabel();
                float sw = status.isEmpty() ? 0 : Math.min(180, s.ui.width(status, 14, false)) + 12;
                s.refText(g, r.name(), cx + 24, cy + 20, CARD_W - 48 - sw, 21, INK, true);
                if (sw > 0) s.ui.right(g, s.ui.fit(status, 180, 14, false), cx + CARD_W - 24, cy + 25, 14,
                        TabbedScreen.nz(r.tag()).contains("request") ? RefBlocks.GOLD : MUTED, false);
                s.refText(g, r.desc(), cx + 24, cy + 56, CARD_W - 48, 14, MUTED, false);
                List<String> parts = new ArrayList<>();
                for (TabsView.Span sp : TabbedScreen.safe(r.spans())) parts.add(TabbedScreen.nz(sp.text()));
                float pw = TabbedScreen.nz(r.pill()).isEmpty() ? 0 : s.ui.width(r.pill(), 16, false) + 40;
                s.refText(g, String.join(" · ", parts), cx + 24, cy + CARD_H - 42, CARD_W - 60 - pw, 15, FAINT, false);
                if (pw > 0) s.refButton(g, r.pill(), r.pillSlot(), cx + CARD_W - 24 - pw, cy + CARD_H - 56, pw, 38,
                        r.primary(), r.pillSlot() >= 0, mx, my);
            }
            if (live) s.hit(r.slot(), cx, cy, CARD_W, CARD_H, true);
        }
        TabsView.Block pager = s.refBlocks().stream()
                .filter(b -> "pager".equals(b.type) || "reference-pager".equals(b.style)).findFirst().orElse(null);
        s.pagerCenter(g, pager, x + 720, top + 532, mx, my);
    }
}

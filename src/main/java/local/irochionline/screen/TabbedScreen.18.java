/*
 * Draws a rewards reference panel in one of four layouts, picked by view.segment(): rows of reward
 * cards, an attendance calendar with today's reward and streak bonuses, a stage banner above a
 * seven-column step track, or a pass grid of level cards with a footer. Every card is drawn inside
 * a try-with-resources Lift, so the pose, fade and entry-wave state it changed are undone in
 * reverse order when its block ends. Hit areas and tooltips are registered only after that block
 * has closed. The shared state involved is view, fade, entering and the springs animator. The
 * static area helper adds one four-corner shape to the GUI vertex buffer.
 */
package local.irochionline.screen;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.component.ItemLore;

import org.joml.Matrix4f;

public final class TabbedScreen extends GoScreen {

    /** Undoes a lift on close: pops the pose, restores the fade and ends the entry wave. */
    final class Lift implements AutoCloseable {
        private final GuiGraphics g;
        private final boolean pushed;
        private final boolean faded;
        private final boolean wave;
        /**
         * The fade value saved when the lift began. close writes it back only when faded is set.
         */
        private final float before;
        /** Glow handed to the card drawn inside the lift. */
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
            // Flushing first makes everything batched inside the lift draw while the lifted pose
            // and fade still apply, before either one is restored below.
            if (faded) g.flush();
            if (pushed) g.pose().popPose();
            if (faded) {
                fade = before;
                unshade();
            }
            // entering is a counter. Each lift that raised it lowers it by one here, so nested
            // wave lifts balance out.
            if (wave) entering--;
        }
    }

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

    /**
     * Supplies the segment, the blocks' source and meta text, and is read on every draw. It must
     * be set before referenceRewards runs, or view.segment() throws a NullPointerException.
     */
    TabsView view;

}

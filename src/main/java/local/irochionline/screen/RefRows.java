/*
 * Measures and draws the reference-style blocks: padded cards of rows, plain lists, summary cards,
 * tables and stat grids. Each entry point takes a fixed height (`fixH`, 0 or less meaning natural
 * size) and a `draw` flag, and returns the height it takes, so callers can measure first and then
 * draw. Most of them call the private `run` or `stats` helpers twice: once with `draw` false to
 * size the content, then again to paint after the card background. `RefBlocks.carded` and `dialog`
 * switch nested lists and stats to bare drawing without their own card. `TabbedScreen.primaryHit`
 * and two weak caches keyed by `Block` hold state across calls and frames.
 */
package local.irochionline.screen;

import static local.irochionline.screen.TabbedScreen.nz;
import static local.irochionline.screen.TabbedScreen.safe;
import static local.irochionline.screen.TabbedScreen.timed;

import java.util.Map;

import local.irochionline.capture.PokemonTags;
import local.irochionline.screen.TabsView.Block;
import local.irochionline.screen.TabsView.Pic;
import local.irochionline.screen.TabsView.Row;
import local.irochionline.screen.TabsView.Stat;

import net.minecraft.client.gui.GuiGraphics;

final class RefRows {
  /**
   * Horizontal inset of row content from the card edge; `side()` and `row()` also use it to place
   * the chevron.
   */
  static final float PAD = 24f;
  static final float ROWS_PAD = 16f;
  static final float ROW = 56f;
  /**
   * Natural height of a row that has a description; `run` also uses it as the ceiling when
   * stretching rows.
   */
  static final float ROW_DESC = 68f;
  /**
   * Lower bound for a block-defined cell height, and the leftover below which `list` centres its
   * rows.
   */
  static final float ROW_MIN = 48f;
  /**
   * Rows squeezed below this height drop their description line.
   */
  static final float DESC_MIN = 46f;
  static final float ROW_FLAT = 44f;
  static final float ROWS_PAD_MIN = 6f;
  /**
   * Height of one stat pair (name and value); `PAIR_PITCH` is the default step between grid rows.
   */
  static final float PAIR_H = 45f;
  static final float PAIR_PITCH = 64f;

  private RefRows() {}

  /**
   * Draws rows inside a padded card. With a positive `fixH` the rows are shrunk to fit the space
   * left inside the padding. An empty row list still yields `fixH`, and gets an empty card when
   * that is positive.
   */
  static float rows(
      RefBlocks b,
      GuiGraphics g,
      Block block,
      float x,
      float top,
      float w,
      float fixH,
      double mx,
      double my,
      boolean draw) {
    var rows = safe(block.rows);
    // Space left for rows after top and bottom padding, e.g. fixH 200 gives 168. It is floored at
    // 1 so `run` still scales; 0 means no fitting.
    float fitRow = fixH > 0f ? Math.max(1f, fixH - ROWS_PAD * 2f) : 0f;
    // When `fixH` is positive this comes out as `fixH`: either the rows were scaled down to
    // exactly `fitRow`, or they are shorter and `fixH` wins. The one exception is `fixH` under 33,
    // where the floor of 1 gives 33.
    float height =
        rows.isEmpty()
            ? Math.max(0f, fixH)
            : Math.max(
                fixH,
                run(b, g, block, rows, x + PAD, top + ROWS_PAD, w - PAD * 2f, fitRow, ROW, false, false, mx, my, false)
                    + ROWS_PAD * 2f);
    // The height is returned even when nothing is painted, so layout continues for measure passes
    // and off-screen cards.
    if (height <= 0f || !draw || !b.s.visible(top, height)) {
      return height;
    }
    b.s.refCard(g, x, top, w, height, false);
    if (!rows.isEmpty()) {
      run(b, g, block, rows, x + PAD, top + ROWS_PAD, w - PAD * 2f, fitRow, ROW, false, false, mx, my, true);
    }
    return height;
  }

  /**
   * Draws a list of rows. Inside a dialog or a card the rows go bare at full width. Otherwise they
   * sit in their own card, either at natural height or fitted and stretched into `fixH`.
   */
  static float list(
      RefBlocks b,
      GuiGraphics g,
      Block block,
      float x,
      float top,
      float w,
      float fixH,
      double mx,
      double my,
      boolean draw) {
    var rows = safe(block.rows);
    if (rows.isEmpty()) {
      return Math.max(0f, fixH);
    }
    // The enclosing card or dialog already supplies background and padding, so the rows only fit
    // into `fixH` without stretching.
    if (b.dialog || b.carded > 0) {
      return Math.max(fixH, run(b, g, block, rows, x, top, w, Math.max(0f, fixH), ROW, false, false, mx, my, draw));
    }
    boolean switches = switches(rows);
    // Switch-only lists and plain text lists use the flatter 44-px rows; any other list uses 56.
    boolean oneLine = switches || info(rows);
    float defaultH = oneLine ? ROW_FLAT : ROW;
    if (fixH <= 0f) {
      // Wide screens show a list of switches at half width.
      float panelW = switches && !b.nested() && w >= 1000f ? (w - PAD) / 2f : w;
      float height =
          run(b, g, block, rows, x + PAD, top + ROWS_PAD, panelW - PAD * 2f, 0f, defaultH, false, false, mx, my, false)
              + ROWS_PAD * 2f;
      if (!draw || !b.s.visible(top, height)) {
        return height;
      }
      b.s.refCard(g, x, top, panelW, height, false);
      run(b, g, block, rows, x + PAD, top + ROWS_PAD, panelW - PAD * 2f, 0f, defaultH, false, false, mx, my, true);
      return height;
    }
    if (!draw || !b.s.visible(top, fixH)) {
      return fixH;
    }
    // Natural height of the rows; `top` has no effect on a measure pass.
    float space = fixH
        - run(b, g, block, rows, x + PAD, top, w - PAD * 2f, 0f, defaultH, false, false, mx, my, false);
    // Half the free space, clamped to 6..16. For example, fixH 150 with natural rows of 132 gives
    // space 18, pad 9 and fitH 132.
    float pad = Math.max(ROWS_PAD_MIN, Math.min(ROWS_PAD, space / 2f));
    float fitH = Math.max(1f, fixH - 2f * pad);
    // Measured again with stretching on, so rows may grow to fill `fitH` but none beyond
    // `ROW_DESC`.
    float rowH =
        run(b, g, block, rows, x + PAD, top, w - PAD * 2f, fitH, defaultH, true, false, mx, my, false);
    // A small leftover (under `ROW_MIN`) is split above and below the rows; a larger one stays at
    // the bottom.
    float leftover = Math.max(0f, fitH - rowH);
    b.s.refCard(g, x, top, w, fixH, false);
    // When the padding had to shrink below `ROWS_PAD`, the last row's divider is dropped so it
    // does not sit against the card edge.
    run(
        b,
        g,
        block,
        rows,
        x + PAD,
        top + pad + (leftover < ROW_MIN ? leftover / 2f : 0f),
        w - PAD * 2f,
        fitH,
        defaultH,
        true,
        pad < ROWS_PAD - 0.5f,
        mx,
        my,
        true);
    return fixH;
  }

  /**
   * Only a toggle value of exactly "on" or "off" makes a row a switch; a null toggle yields false
   * here.
   */
  private static boolean toggle(Row row) {
    var press = row.toggle();
    return "on".equals(press) || "off".equals(press);
  }

  /**
   * True when no row has a slot, item, switch, pill, pics or value label, i.e. every row is plain
   * text. An empty list counts as true.
   */
  private static boolean info(java.util.List<Row> rows) {
    for (var row : rows) {
      if (row.slot() >= 0
          || row.item() > 0
          || toggle(row)
          || !nz(row.pill()).isEmpty()
          || !nz(row.pill2()).isEmpty()
          || !safe(row.pics()).isEmpty()
          || !nz(row.valueLabel()).isEmpty()) {
        return false;
      }
    }
    return true;
  }

  /**
   * True only when at least one row is a switch and no row has an item, pill, badge or pics.
   * Non-switch rows are allowed alongside.
   */
  private static boolean switches(java.util.List<Row> rows) {
    boolean any = false;
    for (var row : rows) {
      if (row.item() > 0
          || !nz(row.pill()).isEmpty()
          || !nz(row.pill2()).isEmpty()
          || !nz(row.badge()).isEmpty()
          || !safe(row.pics()).isEmpty()) {
        return false;
      }
      any |= toggle(row);
    }
    return any;
  }

  /**
   * A chevron is shown for enabled clickable rows that are neither switches nor locked. A row with
   * a pill gets one only if it sets `chevron()`.
   */
  static boolean chev(Row row) {
    return row.slot() >= 0
        && row.enabled()
        && !toggle(row)
        && !row.lock()
        && (nz(row.pill()).isEmpty() || row.chevron());
  }

  /**
   * Lead width before the name: 56 for an item whose stack resolves, 38 for an icon name other
   * than "none", else 0. `run` takes the maximum over all rows so names line up.
   */
  private static float indent(TabbedScreen s, Row row) {
    String pic = nz(row.icon());
    return row.item() > 0 && !s.stack(row.item()).isEmpty() ? 56f
        : !pic.isEmpty() && !pic.equals("none") ? 38f : 0f;
  }

  /**
   * When a chevron is drawn, a trailing "›" in the value is removed to avoid showing two; e.g.
   * "Open ›" becomes "Open".
   */
  static String value(Row row, boolean chev) {
    String value = timed(row.value(), row.until());
    return chev && value.endsWith("›") ? value.substring(0, value.length() - 1).stripTrailing() : value;
  }

  /**
   * A block-defined cell height overrides everything; otherwise rows with a description take
   * `ROW_DESC` and others the list default.
   */
  private static float height(Row row, float cellH, float defH) {
    return cellH > 0f ? cellH : nz(row.desc()).isEmpty() ? defH : ROW_DESC;
  }

  /**
   * Sizes rows and, when `draw` is set, paints them top-down. Returns the total height after
   * scaling, which is the same for both passes given the same arguments.
   */
  private static float run(
      RefBlocks b,
      GuiGraphics g,
      Block block,
      java.util.List<Row> rows,
      float x,
      float top,
      float w,
      float fitH,
      float defH,
      boolean stretch,
      boolean dropLast,
      double mx,
      double my,
      boolean draw) {
    // `block.cell[1]` scaled by `b.ky` and floored at `ROW_MIN`, e.g. 40 with ky 1 becomes 48.
    // Without it each row uses its own natural height.
    float cellH =
        block.cell != null && block.cell.length > 1 && block.cell[1] > 0f
            ? Math.max(ROW_MIN, block.cell[1] * b.ky)
            : 0f;
    float total = 0f;
    float maxH = 1f;
    for (var row : rows) {
      float natural = height(row, cellH, defH);
      total += natural;
      maxH = Math.max(maxH, natural);
    }
    // Rows shrink proportionally when they exceed `fitH`. With `stretch` they grow to fill it,
    // capped so the tallest reaches at most `ROW_DESC`, and never below 1. Example: two 44-px rows
    // (total 88) and fitH 132 give min(1.5, 68/44) = 1.5, filling 132.
    float scale = fitH > 0f && total > fitH
        ? fitH / total
        : fitH > 0f && stretch && total > 0f
            ? Math.max(1f, Math.min(fitH / total, ROW_DESC / maxH))
            : 1f;
    // The measure pass returns here, before any drawing or hit registration.
    if (!draw) {
      return total * scale;
    }
    // `valued` and `chevPill` are list-wide, so every row reserves chevron space and the
    // right-hand values line up across rows.
    boolean valued = false;
    boolean chevPill = false;
    for (var row : rows) {
      boolean rowChev = chev(row);
      valued |= rowChev
          && (!value(row, true).isEmpty()
              || !safe(row.valueSpans()).isEmpty()
              || !safe(row.pics()).isEmpty());
      chevPill |= row.chevron() && row.slot() >= 0 && !nz(row.pill()).isEmpty();
    }
    float indent = 0f;
    for (var row : rows) {
      indent = Math.max(indent, indent(b.s, row));
    }
    float y = top;
    for (int i = 0; i < rows.size(); i++) {
      var row = rows.get(i);
      float h = height(row, cellH, defH) * scale;
      // A row reserves chevron space when any row has a chevron pill, or when a valued chevron row
      // exists and this row is locked or has no switch or pills.
      boolean chevRow = chevPill
          || valued
              && (row.lock()
                  || !toggle(row) && nz(row.pill()).isEmpty() && nz(row.pill2()).isEmpty());
      // Off-screen rows are skipped, but `y` still advances so later rows keep their positions.
      if (b.s.visible(y, h)) {
        row(b, g, row, x, y, w, h, chevRow, indent, !dropLast || i < rows.size() - 1, mx, my);
      }
      y += h;
    }
    return total * scale;
  }

  /**
   * Two specific RGB values (alpha ignored) map to fixed colours; any other goes through
   * `RefBlocks.color` with the default muted colour. `row()`'s fast path tests against that
   * default.
   */
  private static int tone(int argb) {
    int rgb = argb & 0xFFFFFF;
    return rgb == 0xF4C76A
        ? -461329
        : rgb == 0x4ADE80 ? -7353445 : RefBlocks.color(argb, -1494293287);
  }

  /**
   * Tag words that are never printed as tag text.
   */
  private static final java.util.Set<String> MARKERS =
      java.util.Set.of(
          "selected",
          "unselected",
          "starred",
          "mine",
          "request",
          "head",
          "land",
          "physical",
          "special",
          "status",
          "members",
          "crops",
          "buff");

  /**
   * True only for a non-empty tag made entirely of marker words; empty words from repeated spaces
   * are ignored. "mine starred" is true, "mine new" is false.
   */
  private static boolean marker(String text) {
    if (text.isEmpty()) {
      return false;
    }
    for (var word : text.split(" ")) {
      if (!word.isEmpty() && !MARKERS.contains(word)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Right-hand layout of one row: `edge` is where controls start leftward, `right` is the limit
   * for name text, and the widths let `row()` place the controls at the same spots.
   */
  private record Side(
      boolean chev,
      float edge,
      float right,
      float pillW,
      float pill2W,
      float cell,
      int shown,
      float valueW,
      boolean sub) {}

  /**
   * Walks left from the right edge, reserving space for the switch, pills, item pics and value in
   * that order. For a row at x 0 and 400 wide with no chevron, `rightEdge` is 400 - 24 + 16 = 392.
   */
  private static Side side(TabbedScreen s, Row row, float x, float w, float h, boolean chev) {
    var ui = s.ui;
    boolean lock = row.lock();
    boolean toggle = toggle(row);
    boolean chevron = chev(row);
    boolean stack = false;
    String pill = lock ? "" : nz(row.pill());
    String pill2 = lock ? "" : nz(row.pill2());
    String valueSub = nz(row.valueLabel());
    String value = value(row, chevron);
    float rightEdge = x + w - PAD + 16f - (chevron || chev ? ui.width("›", 18f, false) + 12f : 0f);
    float cursor = rightEdge;
    // Values never take more than 45% of the row width.
    float cap = w * 0.45f;
    // Pic slots are at most 44 px and leave 4 px above and below within short rows.
    float cell = Math.min(44f, h - 8f);
    float valueW = 0f;
    float pillW = pill.isEmpty() ? 0f : ui.width(pill, 16f, false) + 32f;
    float pill2W = pill2.isEmpty() ? 0f : ui.width(pill2, 16f, false) + 32f;
    int shown = 0;
    float right;
    // Locked rows show only the value and a lock icon; the switch, pills and pics take no space.
    if (lock) {
      valueW = value.isEmpty() ? 0f : Math.min(ui.width(value, 16f, false), cap);
      // Value, 9 gap, 18 lock icon and 16 margin to the name.
      right = cursor - (valueW + (valueW > 0f ? 9f : 0f) + 18f + 16f);
    } else {
      if (toggle) {
        // 59 px for the switch: `row()` draws it 47 px left of the cursor and leaves 12 px of gap.
        cursor -= 59f;
      }
      right = cursor - ((pill2W > 0f ? pill2W + 10f : 0f) + (pillW > 0f ? pillW + 12f : 0f));
      // Only pics whose stacks resolve take space; each takes `cell` + 6, plus 6 more once.
      for (int item : safe(row.pics())) {
        if (!s.stack(item).isEmpty()) {
          shown++;
        }
      }
      if (shown > 0) {
        right -= shown * (cell + 6f) + 6f;
      }
      // Styled value spans win over the plain value, and their summed width is capped like the
      // plain value.
      var values = safe(row.valueSpans());
      if (!values.isEmpty()) {
        for (var part : values) {
          valueW += ui.width(part.text(), 16f, part.bold());
        }
        valueW = Math.min(valueW, cap);
      } else if (!value.isEmpty()) {
        // With a value label the label sits above the value, so the wider of the two sets the
        // width.
        stack = !valueSub.isEmpty();
        valueW =
            Math.min(
                stack
                    ? Math.max(ui.width(value, 16f, false), ui.width(valueSub, 12f, false))
                    : ui.width(value, 16f, false),
                cap);
      }
      if (valueW > 0f) {
        right -= valueW + 16f;
      }
    }
    return new Side(chevron, rightEdge, right, pillW, pill2W, cell, shown, valueW, stack);
  }

  /**
   * Paints one row, either through the shared `refRow` fast path or piece by piece, then registers
   * its hit areas and tooltips.
   */
  private static void row(
      RefBlocks b,
      GuiGraphics g,
      Row row,
      float x,
      float y,
      float w,
      float h,
      boolean chev,
      float indent,
      boolean divider,
      double mx,
      double my) {
    var s = b.s;
    var ui = s.ui;
    var side = side(s, row, x, w, h, chev);
    // A blocked row stays visible but is inactive and shows the view's blocked tooltip.
    boolean busy = s.blocked(row.travel());
    boolean clickable = row.slot() >= 0 && row.enabled();
    boolean active = clickable && !busy;
    boolean lock = row.lock();
    boolean toggle = toggle(row);
    String tag = nz(row.tag());
    String pill = lock ? "" : nz(row.pill());
    String pill2 = lock ? "" : nz(row.pill2());
    String badge = nz(row.badge());
    String pic = nz(row.icon());
    String sub = nz(row.valueLabel());
    String value = value(row, side.chev());
    // "selected" and "unselected" tags become a radio ring instead of text, and marker tags are
    // hidden.
    boolean marked = tag.equals("selected");
    boolean star = marked || tag.equals("unselected");
    if (star || marker(tag)) {
      tag = "";
    }
    boolean chevron = side.chev();
    boolean two = side.sub();
    boolean icon = row.item() > 0 && !s.stack(row.item()).isEmpty();
    boolean glyph = !icon && !pic.isEmpty() && !pic.equals("none");
    // A non-negative `pillSlot` is used as given, -2 gives the pill no action, and any other value
    // falls back to the row's own slot.
    int pillSlot = row.pillSlot() >= 0 ? row.pillSlot() : row.pillSlot() == -2 ? -1 : row.slot();
    boolean pillActive = row.enabled() && pillSlot >= 0 && !busy;
    boolean pill2Active = row.enabled() && row.pill2Slot() >= 0 && !busy;
    // Only the first primary, actionable pill painted while `primaryHit` is unset claims it; later
    // rows leave it unchanged.
    if (!pill.isEmpty() && row.primary() && pillActive && s.primaryHit < 0) {
      s.primaryHit = pillSlot;
    }
    if (busy) {
      b.tip(s.view.blocked(), mx, my, x, y, w, h);
    }
    float edge = side.edge();
    float right = side.right();
    float cap = w * 0.45f;
    float cell = side.cell();
    float valueW = side.valueW();
    float pillW = side.pillW();
    float pill2W = side.pill2W();
    int shown = side.shown();
    var values = safe(row.valueSpans());
    // The description is shown only when the row is at least `DESC_MIN` tall, so squeezed rows
    // hide it.
    boolean desc = !nz(row.desc()).isEmpty() && h >= DESC_MIN;
    float lead = icon ? 56f : glyph ? 38f : 0f;
    float lead2 = Math.max(lead, indent);
    float half = x + w * 0.49f;
    float badgeW = badge.isEmpty() ? 0f : ui.width(badge, 13f, false) + 24f;
    // Plain rows that fit the left half use the shared row renderer.
    boolean cheap =
        divider
            && lead == lead2
            && badgeW == 0f
            && !chevron
            && !chev
            && !star
            && tag.isEmpty()
            && shown == 0
            && !two
            && safe(row.spans()).isEmpty()
            && row.enabled()
            && !pic.equals("none")
            && (row.item() <= 0 || icon)
            && row.pillSlot() != -2
            && (nz(row.toggle()).isEmpty() || lock || toggle && pillW + pill2W + valueW == 0f)
            && (!busy || pill2.isEmpty())
            && (desc || nz(row.desc()).isEmpty())
            && tone(row.valueColor()) == -1494293287
            && values.stream().allMatch(part -> part.color() == 0)
            && valueW < cap
            && half <= right
            && ui.width(nz(row.name()), 19f, false)
                <= half - x - 8f - lead2
            && ui.width(timed(row.desc(), row.until()), 14f, false)
                <= half - x - 8f - lead2;
    // The fast path returns before any of the drawing, hit registration or tips below.
    if (cheap) {
      s.refRow(g, row, x, y, w, h, mx, my);
      return;
    }
    // Active rows get their hover glow from `lift`. Other rows use a spring keyed by their
    // position, so they still glow under the mouse.
    try (var anim = s.lift(g, active ? row.slot() : -1, x, y, w, h, mx, my, false, false)) {
      float glow =
          active
              ? anim.glow
              : s.springs.to(
                  "row:" + x + ":" + y,
                  mx >= x && mx < x + w && my >= y && my < y + h ? 1f : 0f,
                  Springs.GLOW);
      if (glow > 0.01f) {
        GoUi.roundRaw(g, x, y, w, h, 12f, TabbedScreen.faded(218103807, glow));
      }
      float left = x + 8f;
      // The cursor moves left in the same order and by the same amounts as in `side()`, so
      // controls land in the space reserved there.
      float cursor = edge;
      float textX = left + lead2;
      if (icon) {
        s.refPic(g, new Pic(row.item(), "", 1, "", ""), left, y + (h - 40f) / 2f, 40f);
      } else if (glyph) {
        // When the shared indent is wider than this row's glyph lead, the glyph moves 9 px right,
        // half of 56 − 38.
        s.refIcon(g, pic, left + (lead2 > lead ? 9f : 0f), y + (h - 22f) / 2f, 22f, -1494293287);
      }
      // The inner dot fades in through a spring keyed by slot and name, and the name moves 30 px
      // right of the ring.
      if (star) {
        float material =
            s.springs.to("radio:" + row.slot() + ":" + row.name(), marked ? 1f : 0f, Springs.GLOW);
        float cy = y + (h - 18f) / 2f;
        GoUi.ringRaw(g, textX, cy, 18f, 18f, 9f, 1.5f, TabbedScreen.blend(1743379653, -1917321, material));
        if (material > 0.01f) {
          GoUi.roundRaw(g, textX + 5f, cy + 5f, 8f, 8f, 4f, TabbedScreen.faded(-521877611, material));
        }
        textX += 30f;
      }
      if (chevron) {
        int color = busy ? 1760156869 : TabbedScreen.blend(-1494293287, -461329, glow);
        ui.right(g, "›", x + w - PAD + 16f, y + (h - 18f) / 2f, 18f, color, false);
      }
      // Value right-aligned at the cursor, with the lock icon to its left, matching the widths
      // reserved in `side()`.
      if (lock) {
        if (valueW > 0f) {
          ui.right(
              g, ui.fit(value, valueW + 1f, 16f, false), cursor, y + (h - 16f) / 2f, 16f, 1945035993, false);
        }
        s.refIcon(g, "lock", cursor - valueW - (valueW > 0f ? 9f : 0f) - 18f, y + (h - 18f) / 2f, 18f, 1945035993);
      } else {
        if (toggle) {
          s.refSwitch(g, row, cursor - 47f, y + (h - 27f) / 2f, mx, my);
          cursor -= 59f;
        }
        // Buttons are at most 36 px tall and keep 4 px clear in short rows.
        float button = Math.min(36f, h - 8f);
        if (pill2W > 0f) {
          s.refButton(
              g,
              pill2,
              pill2Active ? row.pill2Slot() : -1,
              cursor - pill2W,
              y + (h - button) / 2f,
              pill2W,
              button,
              false,
              pill2Active,
              mx,
              my);
          cursor -= pill2W + 10f;
        }
        if (pillW > 0f) {
          s.refButton(
              g,
              pill,
              pillActive ? pillSlot : -1,
              cursor - pillW,
              y + (h - button) / 2f,
              pillW,
              button,
              row.primary(),
              pillActive,
              mx,
              my);
          cursor -= pillW + 12f;
        }
        if (shown > 0) {
          var pics = row.pics();
          // Pics are placed right to left, so iterating backwards keeps list order reading left to
          // right; unresolved stacks are skipped as in `side()`.
          for (int i = pics.size() - 1; i >= 0; i--) {
            int item = pics.get(i);
            var stack = s.stack(item);
            if (stack.isEmpty()) {
              continue;
            }
            float slot = cursor - cell;
            float slotY = y + (h - cell) / 2f;
            GoUi.roundRaw(g, slot, slotY, cell, cell, 12f, 589437459);
            GoUi.ringRaw(g, slot, slotY, cell, cell, 12f, 1f, 234881023);
            s.refPic(g, new Pic(item, "", 1, "", ""), slot + 4f, slotY + 4f, cell - 8f);
            b.tip(stack.getHoverName().getString(), mx, my, slot, slotY, cell, cell);
            cursor -= cell + 6f;
          }
          cursor -= 6f;
        }
        // Spans run left to right from `cursor - valueW`; each is fitted into what remains, and
        // the loop stops once the right end is reached.
        if (!values.isEmpty()) {
          float textRight = cursor + 1f;
          float textLeft = cursor - valueW;
          for (var part : values) {
            var text = ui.fit(part.text(), Math.max(0f, textRight - textLeft), 16f, part.bold());
            ui.text(g, text, textLeft, y + (h - 16f) / 2f, 16f, RefBlocks.color(part.color(), -1494293287), part.bold());
            textLeft += ui.width(text, 16f, part.bold());
            if (textLeft >= textRight) {
              break;
            }
          }
        } else if (two) {
          // A 32-px block is centred vertically: the 12-px label on top and the 16-px value below.
          float top = y + (h - 32f) / 2f;
          ui.right(
              g, ui.fit(sub, valueW + 1f, 12f, false), cursor, top, 12f, -1494293287, false);
          ui.right(
              g,
              ui.fit(value, valueW + 1f, 16f, false),
              cursor,
              top + 16f,
              16f,
              RefBlocks.color(row.valueColor(), -461329),
              false);
        } else if (valueW > 0f) {
          ui.right(
              g, ui.fit(value, valueW + 1f, 16f, false), cursor, y + (h - 16f) / 2f, 16f, tone(row.valueColor()), false);
        }
      }
      // With a description, a 42-px block (name plus description) is centred; otherwise the 19-px
      // name alone.
      float nameY = y + (h - (desc ? 42 : 19)) / 2f;
      // Name space runs up to `right`, minus the tag and badge, but never less than 40 px, even if
      // that overlaps the controls.
      float nameW =
          Math.max(40f, right - textX - (tag.isEmpty() ? 0f : ui.width(tag, 13f, true) + 10f) - (badgeW > 0f ? badgeW + 10f : 0f));
      // Locked rows use the lock colour; disabled rows that would otherwise be interactive are
      // muted; all others use the default name colour.
      int nameColor =
          lock ? 1945035993 : !row.enabled() && (row.slot() >= 0 || toggle || !pill.isEmpty() || !pill2.isEmpty()) ? -1494293287 : -461329;
      float nameRight;
      if (!safe(row.spans()).isEmpty()) {
        float sx = textX;
        float limit = textX + nameW;
        for (var part : row.spans()) {
          var text = ui.fit(part.text(), Math.max(0f, limit - sx), 19f, part.bold());
          ui.text(g, text, sx, nameY, 19f, lock ? 1945035993 : RefBlocks.color(part.color(), nameColor), part.bold());
          sx += ui.width(text, 19f, part.bold());
          if (sx >= limit) {
            break;
          }
        }
        nameRight = sx;
      } else {
        var text = ui.fit(nz(row.name()), nameW, 19f, false);
        ui.text(g, text, textX, nameY, 19f, nameColor, false);
        nameRight = textX + ui.width(text, 19f, false);
      }
      if (!tag.isEmpty()) {
        // The tag is fitted into whatever space remains before `right`, and drawn only if some
        // text survives.
        var text = ui.fit(tag, right - nameRight - 9f, 13f, true);
        if (!text.isEmpty()) {
          ui.text(g, text, nameRight + 10f, nameY + 3f, 13f, -1125210, true);
          nameRight += ui.width(text, 13f, true) + 10f;
        }
      }
      if (badgeW > 0f) {
        float badgeX = nameRight + 10f;
        float badgeY = nameY - 4.5f;
        // The badge pill is cut at `right`; its text is then fitted inside the 24-px padding, and
        // nothing is drawn if it fits to empty.
        float shown2 = Math.min(badgeW, right - badgeX + 1f);
        String text = shown2 >= badgeW ? badge : ui.fit(badge, shown2 - 24f, 13f, false);
        if (!text.isEmpty()) {
          GoUi.roundRaw(g, badgeX, badgeY, shown2, 28f, 14f, 552523433);
          ui.center(g, text, badgeX + shown2 / 2f, badgeY + 7.5f, 13f, -1583956, false);
        }
      }
      if (desc) {
        s.refText(g, timed(row.desc(), row.until()), textX, y + h / 2f + 7f, right - textX, 14f, -1494293287, false);
      }
      if (row.struck()) {
        // The strike line runs from the name to the final cursor, i.e. to the left of the
        // right-hand controls.
        GoUi.rectRaw(g, textX, y + h / 2f - 1f, cursor - textX, 2f, -1494293287);
      }
      if (divider) {
        GoUi.rectRaw(g, x + 6f, y + h - 1f, w - 12f, 1f, 234881023);
      }
    }
    if (clickable) {
      // The row's hit area leaves out the switch and buttons, which register their own.
      float toggleEdge = edge - (toggle && !lock ? 59 : 0);
      // Example: with edge 392, a switch gives toggleEdge 333, and an 80-px pill gives boundary
      // 333 − 92 = 241. The row then registers x..241 (at least 40 wide) and 333..row end, leaving
      // the pill area to `refButton`.
      float boundary =
          toggleEdge - (pill2W > 0f ? pill2W + 10f : 0f) - (pillW > 0f ? pillW + 12f : 0f);
      if (boundary < toggleEdge) {
        s.hit(row.slot(), x, y, Math.max(40f, boundary - x), h, active);
        // The second area is added only when more than 9 px lie between `toggleEdge` and the row's
        // right end.
        if (toggleEdge < x + w - 9f) {
          s.hit(row.slot(), toggleEdge, y, x + w - toggleEdge, h, active);
        }
      } else {
        s.hit(row.slot(), x, y, w, h, active);
      }
    }
    s.rowTips(row, x, y, w, h, mx, my);
  }

  /**
   * Draws a summary card sized by `body`, with a lift glow and a hit area when the block has an
   * enabled slot. `carded` is raised for the whole call so nested lists and stats draw bare. The
   * `finally` restores it even if drawing throws.
   */
  static float card(
      RefBlocks b,
      GuiGraphics g,
      Block block,
      float x,
      float y,
      float w,
      float fixH,
      double mx,
      double my,
      boolean draw) {
    b.carded++;
    try {
      // Body measured without drawing; the card is at least `fixH` tall.
      float height = Math.max(fixH, body(b, g, block, x, y, w, mx, my, false));
      if (!draw || !b.s.visible(y, height)) {
        return height;
      }
      var s = b.s;
      boolean active = block.slot >= 0 && block.enabled;
      try (var anim = s.lift(g, active ? block.slot : -1, x, y, w, height, mx, my, false)) {
        s.refCard(g, x, y, w, height, active ? anim.glow : 0f);
        body(b, g, block, x, y, w, mx, my, true);
      }
      if (active) {
        s.hit(block.slot, x, y, w, height, true);
      }
      return height;
    } finally {
      b.carded--;
    }
  }

  /**
   * Weak cache of the two child blocks built for a card's fields and pills, so later calls reuse
   * the same instances. They are built from the block's fields, cols and pills at first use, and
   * the entry goes once the block is only weakly reachable.
   */
  private static final Map<Block, Block[]> PARTS = new java.util.WeakHashMap<>();

  private static Block[] parts(Block block) {
    return PARTS.computeIfAbsent(
        block,
        key -> new Block[] {
          Block.of("input").fields(key.fields).cols(key.cols),
          Block.of("pills").pills(key.pills)
        });
  }

  /**
   * Weak cache of each block's depth-first index in the view; it feeds the bar animation key.
   */
  private static final Map<Block, Integer> ORDER = new java.util.WeakHashMap<>();
  static final float TABLE_NAME = 18f;
  static final float TABLE_VALUE = 20.25f;
  static final float TABLE_HEAD = 19.5f;
  static final float TABLE_LINK = 16.5f;
  static final float TABLE_ICON = 21f;
  static final float STACK_NAME = 18f;
  static final float STACK_VALUE = 39f;
  static final float STACK_PAD = 18f;
  static final float BIG_NAME = 19.5f;
  static final float BIG_VALUE = 36f;
  static final float BIG_TAIL = 22.5f;
  private static final int TABLE_LINE = 0x13FFFFFF;
  private static final int TABLE_HEAD_LINE = 0x24FFFFFF;

  /**
   * The index is -1 when the block is not found in `view.blocks()`, and that result is cached too.
   */
  private static int order(TabbedScreen s, Block block) {
    return ORDER.computeIfAbsent(block, key -> order(s.view.blocks(), key, new int[1]));
  }

  /**
   * Pre-order count shared through the one-element array across recursion; nulls are skipped
   * without counting. For [A with items [B], C] the indices are A 0, B 1, C 2.
   */
  private static int order(java.util.List<Block> blocks, Block target, int[] i) {
    for (var block : safe(blocks)) {
      if (block == null) {
        continue;
      }
      if (block == target) {
        return i[0];
      }
      i[0]++;
      int inner = order(block.items, target, i);
      if (inner >= 0) {
        return inner;
      }
    }
    return -1;
  }

  /**
   * Stacks the card content top to bottom: lead icon, header, value, wrapped subtext, progress
   * bar, stats, rows, fields and pills. Sections after the first get a spacing gap. Returns the
   * height from `y` including bottom padding, the same whether or not it draws.
   */
  private static float body(
      RefBlocks b,
      GuiGraphics g,
      Block block,
      float x,
      float y,
      float w,
      double mx,
      double my,
      boolean draw) {
    var s = b.s;
    var ui = s.ui;
    float inner = w - PAD * 2f;
    float start = y + PAD;
    float at = start;
    String label = nz(block.label);
    String right = timed(block.right, block.until);
    String value = timed(block.value, block.until);
    String sub = timed(block.sub, block.until);
    String pic = nz(block.icon);
    String barText = nz(block.barText);
    boolean icon = block.item > 0 && !s.stack(block.item).isEmpty();
    boolean glyph = !icon && !pic.isEmpty() && !pic.equals("none");
    boolean header = !label.isEmpty() || !right.isEmpty();
    float lead = icon ? 56f : glyph ? 36f : 0f;
    // An icon with no label or value gets its own line above the content instead of a lead column.
    if (lead > 0f && value.isEmpty() && label.isEmpty()) {
      if (draw) {
        lead(s, g, block, icon, pic, x + PAD, at, lead);
      }
      at += lead + 12f;
      lead = 0f;
    }
    float textX = x + PAD + (lead > 0f ? lead + 16f : 0f);
    float textW = x + w - PAD - textX;
    float valueH = block.primary ? 34f : 28f;
    float body =
        (header ? 15 : 0)
            + (header && !value.isEmpty() ? 10 : 0)
            + (value.isEmpty() ? 0f : valueH);
    var wrap = sub.isEmpty() ? java.util.List.<String>of() : ui.wrap(sub, textW, 16f, false);
    // Subtext is capped at 6 lines: the first takes 16 and each further one 24. With body 28 and 3
    // lines the height is 28 + 8 + 16 + 48 = 100.
    int lines = Math.min(6, wrap.size());
    float height =
        body + (lines > 0 ? (body > 0f ? 8 : 0) + 16 + (lines - 1) * 24 : 0);
    // Up to two subtext lines count when centring against the lead icon; longer text centres only
    // the header and value.
    float contentHeight = lines <= 2 ? height : body;
    // Whichever of lead and text is shorter is centred against the other.
    float textY = at + Math.max(0f, (lead - contentHeight) / 2f);
    float leadY = at + Math.max(0f, (contentHeight - lead) / 2f);
    if (draw) {
      if (lead > 0f) {
        lead(s, g, block, icon, pic, x + PAD, leadY, lead);
      }
      float ry = textY;
      if (header) {
        float rightW =
            right.isEmpty()
                ? 0f
                : Math.min(ui.width(right, 15f, false), textW * 0.6f);
        if (rightW > 0f) {
          ui.right(g, ui.fit(right, rightW + 1f, 15f, false), x + w - PAD, ry, 15f, -1494293287, false);
        }
        s.refText(g, label, textX, ry, textW - (rightW > 0f ? rightW + 12f : 0f), 15f, -1494293287, false);
        ry += 15 + (value.isEmpty() ? 0 : 10);
      }
      if (!value.isEmpty()) {
        s.refText(g, value, textX, ry, textW, valueH, RefBlocks.color(block.color, -461329), true);
        ry += valueH;
      }
      if (lines > 0) {
        if (body > 0f) {
          ry += 8f;
        }
        for (int i = 0; i < lines; i++) {
          s.refText(
              g, wrap.get(i), textX, ry + i * 24, textW, 16f, RefBlocks.color(block.subColor, -1494293287), false);
        }
      }
    }
    float end = Math.max(at + lead, textY + height);
    if (block.bar >= 0f) {
      // Each section adds its gap only when something was already placed above it.
      if (end > start) {
        end += 14f;
      }
      if (draw) {
        // Bar fill springs from 0 toward the clamped value. The key includes label, slot, rounded
        // x and tree order so each bar animates on its own.
        float width =
            inner
                * TabbedScreen.clamp(
                    s.springs.to(
                        "bar:card:" + label + ":" + block.slot + ":" + Math.round(x) + ":"
                            + order(s, block),
                        0f,
                        TabbedScreen.clamp(block.bar),
                        Springs.FILL));
        GoUi.roundRaw(g, x + PAD, end, inner, 6f, 3f, 602329515);
        if (width > 0.5f) {
          GoUi.roundRaw(g, x + PAD, end, Math.max(6f, width), 6f, 3f, -521877611);
        }
        if (!barText.isEmpty()) {
          ui.right(
              g, ui.fit(barText, inner, 13f, false), x + w - PAD, end + 14f, 13f, -1494293287, false);
        }
      }
      // The 6-px track, or 27 with the caption placed 14 px below the bar.
      end += barText.isEmpty() ? 6f : 27f;
    }
    if (!safe(block.stats).isEmpty()) {
      if (end > start) {
        end += 18f;
      }
      end += stats(b, g, block.stats, x + PAD, end, inner, 0f, draw);
    }
    if (!safe(block.rows).isEmpty()) {
      if (end > start) {
        end += 8f;
      }
      // Rows extend 8 px into the padding on each side so their hover glow lines up with the card
      // content.
      end += run(b, g, block, block.rows, x + PAD - 8f, end, inner + 16f, 0f, ROW, false, false, mx, my, draw);
    }
    if (!safe(block.fields).isEmpty()) {
      if (end > start) {
        end += 16f;
      }
      // Fields and pills render as regular blocks through `RefBlocks.block`, using the cached
      // child blocks.
      end += b.block(g, parts(block)[0], x + PAD, end, inner, 0f, mx, my, draw);
    }
    if (!safe(block.pills).isEmpty()) {
      if (end > start) {
        end += 16f;
      }
      end += b.block(g, parts(block)[1], x + PAD, end, inner, 0f, mx, my, draw);
    }
    return end + PAD - y;
  }

  private static void lead(
      TabbedScreen s,
      GuiGraphics g,
      Block block,
      boolean item,
      String glyph,
      float x,
      float y,
      float size) {
    // Items are raised by `size` times the stack's sink factor.
    if (item) {
      s.refPic(
          g,
          new Pic(block.item, "", 1, "", ""),
          x,
          y - size * RefTiles.sink(s.stack(block.item)),
          size);
    } else {
      s.refIcon(g, glyph, x, y, size, -1494293287);
    }
  }

  /**
   * Draws a fixed-height table: rows only, or a header plus rows. Without a positive `fixH` or
   * without rows it returns at once and draws nothing.
   */
  static float table(
      RefBlocks b,
      GuiGraphics g,
      Block block,
      float x,
      float y,
      float w,
      float fixH,
      double mx,
      double my,
      boolean draw) {
    var s = b.s;
    var rows = safe(block.rows);
    if (fixH <= 0f || rows.isEmpty()) {
      return Math.max(0f, fixH);
    }
    if (!draw || !s.visible(y, fixH)) {
      return fixH;
    }
    String style = nz(block.style);
    boolean stack = "stack".equals(style);
    boolean big = "big".equals(style);
    if (stack) {
      s.refCard(g, x, y, w, fixH, false);
      x += STACK_PAD;
      w -= STACK_PAD * 2f;
    }
    // Only the plain style honours a block cell height; "stack" and "big" split the height evenly.
    float cell =
        !stack && !big && block.cell != null && block.cell.length > 1 && block.cell[1] > 0f
            ? block.cell[1] * b.ky
            : 0f;
    // A header appears only with a fixed cell and a label, and takes whatever the rows leave: fixH
    // 200 with 4 rows of 40 gives a 40-px header.
    float head = cell <= 0f || nz(block.label).isEmpty() ? 0f : Math.max(0f, fixH - rows.size() * cell);
    if (cell <= 0f) {
      // Without a fixed cell the height is split evenly, e.g. 200 over 4 rows gives 50.
      cell = fixH / rows.size();
    }
    if (head > 0f) {
      tableHead(s, g, block, x, y, w, head, mx, my);
    }
    for (int i = 0; i < rows.size(); i++) {
      var row = rows.get(i);
      float rowY = y + head + i * cell;
      if (i > 0) {
        GoUi.rectRaw(g, x, rowY, w, 1f, TABLE_LINE);
      }
      // Rows with a slot get the lift animation and a hit area, both inactive when the row is
      // disabled.
      if (row.slot() >= 0) {
        try (var anim = s.lift(g, row.enabled() ? row.slot() : -1, x, rowY, w, cell, mx, my, false)) {
          tableRow(s, g, row, style, x, rowY, w, cell);
        }
        s.hit(row.slot(), x, rowY, w, cell, row.enabled());
      } else {
        tableRow(s, g, row, style, x, rowY, w, cell);
      }
      s.rowTips(row, x, rowY, w, cell, mx, my);
    }
    return fixH;
  }

  /**
   * Draws the table label with an optional right-aligned link and chevron, then a header rule; the
   * label is clipped before the link.
   */
  private static void tableHead(
      TabbedScreen s,
      GuiGraphics g,
      Block block,
      float x,
      float y,
      float w,
      float h,
      double mx,
      double my) {
    float edge = x + w;
    float textY = y + (h - TABLE_HEAD) / 2f;
    float top = y + (h - TABLE_LINK) / 2f;
    String link = nz(block.right);
    if (!link.isEmpty() && block.rightSlot >= 0) {
      String chevron = " ›";
      float chevW = s.ui.width(chevron, TABLE_LINK, true);
      float linkW = s.ui.width(link, TABLE_LINK, true);
      // The link text highlights while the mouse is over the link and chevron area, which is also
      // its hit area.
      boolean hit = s.over(mx, my, edge - chevW - linkW, y, chevW + linkW, h);
      s.ui.right(g, chevron, edge, top, TABLE_LINK, -1125210, true);
      s.ui.right(g, link, edge - chevW, top, TABLE_LINK, hit ? -1125210 : -461329, true);
      s.hit(block.rightSlot, edge - chevW - linkW, y, chevW + linkW, h, true);
      // Label space ends 12 px before the link.
      edge -= chevW + linkW + 12f;
    }
    s.refText(g, block.label, x, textY, Math.max(0f, edge - x), TABLE_HEAD, -461329, true);
    GoUi.rectRaw(g, x, y + h - 1.5f, w, 1.5f, TABLE_HEAD_LINE);
  }

  /**
   * "stack" style puts the name above a large value. Other styles right-align the value, with any
   * extra parts trailing it, and clip the name 12 px before the value.
   */
  private static void tableRow(
      TabbedScreen s,
      GuiGraphics g,
      Row row,
      String style,
      float x,
      float y,
      float w,
      float h) {
    boolean active = row.enabled();
    boolean stack = "stack".equals(style);
    boolean big = "big".equals(style);
    int nameColor = active ? -1494293287 : 1760156869;
    int valueColor = active ? RefBlocks.color(row.valueColor(), -461329) : 1760156869;
    var values = safe(row.valueSpans());
    // With value spans, the first span's text replaces the plain value, and its colour does too
    // while the row is enabled.
    String value = values.isEmpty() ? nz(row.value()) : nz(values.getFirst().text());
    if (!values.isEmpty() && active) {
      valueColor = RefBlocks.color(values.getFirst().color(), -461329);
    }
    if (stack) {
      float name = y + (h - STACK_NAME - 4.5f - STACK_VALUE) / 2f;
      s.refText(g, row.name(), x, name, w, STACK_NAME, nameColor, false);
      s.refText(g, value, x, name + STACK_NAME + 4.5f, w, STACK_VALUE, valueColor, false);
      return;
    }
    float nameSize = big ? BIG_NAME : TABLE_NAME;
    float valueSize = big ? BIG_VALUE : TABLE_VALUE;
    float tail = big ? BIG_TAIL : TABLE_NAME;
    float edge = x + w;
    float valueRight = edge;
    float valueY = y + (h - valueSize) / 2f;
    // Extra value parts trail the main value in a smaller size.
    for (int i = values.size() - 1; i >= 1; i--) {
      var part = values.get(i);
      String text = nz(part.text());
      // The smaller trailing parts sit 78% of the size difference lower, aligning them toward the
      // main value's baseline.
      s.ui.right(
          g,
          text,
          valueRight,
          valueY + (valueSize - tail) * 0.78f,
          tail,
          active ? RefBlocks.color(part.color(), -1494293287) : 1760156869,
          false);
      valueRight -= s.ui.width(text, tail, false);
    }
    s.ui.right(g, value, valueRight, valueY, valueSize, valueColor, false);
    float valueLeft = valueRight - s.ui.width(value, valueSize, false) - 12f;
    float nameX = x;
    float nameY = y + (h - nameSize) / 2f;
    String pic = nz(row.icon());
    if (!pic.isEmpty()) {
      // A non-empty icon draws a type badge centred in a 21-px slot, and the name moves 28.5 px
      // right.
      PokemonTags.typeBadge(g, pic, x + TABLE_ICON * 0.5f, y + h / 2f, TABLE_ICON);
      nameX += TABLE_ICON + 7.5f;
    }
    s.refText(g, row.name(), nameX, nameY, Math.max(0f, valueLeft - nameX), nameSize, nameColor, false);
  }

  /**
   * Draws a stat grid in its own padded card, or bare inside a dialog or card, or when empty.
   */
  static float stats(
      RefBlocks b,
      GuiGraphics g,
      Block block,
      float x,
      float y,
      float w,
      float fixH,
      double mx,
      double my,
      boolean draw) {
    var values = safe(block.stats);
    if (values.isEmpty() || b.dialog || b.carded > 0) {
      return stats(b, g, values, x, y, w, fixH, draw);
    }
    // Padding is half the space left by the natural grid, clamped to 8..24, e.g. 4 stats in 2 rows
    // (109 px) with fixH 150 give 20.5. Without `fixH` the padding is `PAD`.
    float pad =
        fixH > 0f
            ? Math.max(8f, Math.min(24f, (fixH - stats(b, g, values, x, y, w - PAD * 2f, 0f, false)) / 2f))
            : PAD;
    float fit = fixH > 0f ? Math.max(1f, fixH - 2f * pad) : 0f;
    float height = stats(b, g, values, x + PAD, y + pad, w - PAD * 2f, fit, false) + 2f * pad;
    if (!draw || !b.s.visible(y, height)) {
      return height;
    }
    b.s.refCard(g, x, y, w, height, false);
    stats(b, g, values, x + PAD, y + pad, w - PAD * 2f, fit, true);
    return height;
  }

  /**
   * Lays stats out in 3 columns when there are at least 3, otherwise 2, with ceil(n/cols) rows.
   * Returns at least `fixH`.
   */
  private static float stats(
      RefBlocks b,
      GuiGraphics g,
      java.util.List<Stat> values,
      float x,
      float y,
      float w,
      float fixH,
      boolean draw) {
    if (values.isEmpty()) {
      return Math.max(0f, fixH);
    }
    int cols = values.size() >= 3 ? 3 : 2;
    int rows = (values.size() + cols - 1) / cols;
    float gap = 24f;
    float colW = (w - gap * (cols - 1)) / cols;
    // With `fixH`, rows spread between `PAIR_H` + 2 and `PAIR_PITCH`: fixH 200 with 3 rows gives
    // (200 − 45)/2 = 77.5, capped to 64, so the grid is 173 tall and 200 is returned.
    float pitch =
        fixH <= 0f || rows <= 1
            ? PAIR_PITCH
            : Math.max(PAIR_H + 2f, Math.min(PAIR_PITCH, (fixH - PAIR_H) / (rows - 1)));
    float height = (rows - 1) * pitch + PAIR_H;
    if (draw) {
      for (int i = 0; i < values.size(); i++) {
        var stat = values.get(i);
        float cx = x + (i % cols) * (colW + gap);
        float cy = y + (i / cols) * pitch;
        // Only visible pairs are drawn; the returned height still counts every row.
        if (!b.s.visible(cy, PAIR_H)) {
          continue;
        }
        b.s.refText(g, stat.name(), cx, cy, colW, 15f, -1494293287, false);
        b.s.refText(g, stat.value(), cx, cy + 23f, colW, 22f, RefBlocks.color(stat.color(), -461329), true);
      }
    }
    return Math.max(fixH, height);
  }

}

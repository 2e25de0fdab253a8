/*
 * Lays out and paints a tree of tab-page blocks. page() and sheet() set the scale and offset
 * state, and body() reserves room for the action bar. body() then runs stack() once as a measuring
 * pass and again as a painting pass inside scrolled(). stack() puts blocks that have absolute
 * slots first and flows the rest as a column. Every block goes through top() and block() to
 * dispatch(), which routes it by type to a renderer that returns its height; with draw=false the
 * same call only measures. The mutable fields work as a context stack: each entry point saves them
 * and restores them in a finally block, and new code must keep that pattern.
 */
package local.irochionline.screen;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.gui.GuiGraphics;

import org.joml.Matrix4f;

/**
 * Block vocabulary of the tabbed screen. Blocks are laid out in design units on a
 * {@code DESIGN_W}×{@code DESIGN_H} page scaled by {@code kx}/{@code ky}; {@code ax}/{@code ay}/{@code af}
 * map design coordinates to layout coordinates for clipping, hits and tooltips.
 */
final class RefBlocks {
  /**
   * page() divides the target width and height by these to get kx and ky.
   */
  static final float DESIGN_W = 636f;
  static final float DESIGN_H = 396f;
  static final float GAP = 16f;
  static final float GAP_HEAD = 24f;
  static final float BAR = 84f;
  static final float SHEET_PAD = 40f;
  static final float BAR_REACH = 12f;
  /**
   * Palette colors as packed ARGB ints; color() maps some incoming colors onto them.
   */
  static final int INK = -461329;
  static final int MUTED = -1494293287;
  static final int FAINT = 1760156869;
  static final int WINE = -8049861;
  static final int GOLD = -1125210;
  static final int ACCENT = -521877611;
  static final int OK = -7353445;
  static final int BAD = -874585;
  static final int DOWN = -7489554;

  /**
   * Owning screen, which holds the shared hit list, field and slider boxes, area bounds and scroll
   * state that this class reads and writes.
   */
  final TabbedScreen s;

  /** Design→screen X scale. */
  float kx = 2f;
  /** Design→screen Y scale. */
  float ky = 2f;

  // bleed = how far full-bleed blocks extend past the content lane; ax/ay/af = offset and zoom from
  // design coordinates to layout coordinates.
  float bleed;
  /**
   * A layout coordinate is ax + design·af. With the defaults that page() resets to (ax 0, af .5),
   * design x 100 becomes 50.
   */
  private float ax, ay, af = .5f;
  /** Nesting depth of top(): >1 means this block is drawn inside another block. */
  private int depth;
  /**
   * Set only while sheet() draws; body() then always pins the action bar to the viewport bottom.
   */
  boolean dialog;
  int carded;
  /**
   * Whether the action bar is drawn pinned. body() sets it only around its actionbar call and
   * restores the previous value afterwards.
   */
  boolean pinned;
  // Height floor (design px) handed to the column's stretch block; label column width for labeled controls.
  float floor, labelCol;

  /**
   * Only dropdowns and pills with a non-empty label take part in the shared label column.
   */
  static boolean labeled(TabsView.Block b) {
    return b != null && !TabbedScreen.nz(b.label).isEmpty() && ("dropdown".equals(b.type) || "pills".equals(b.type));
  }
  /**
   * The label's width at size 16 plus 18 units of spacing. stack() takes the maximum over a column
   * so that all labeled controls in it line up.
   */
  float labelWidth(TabsView.Block b) { return s.ui.width(b.label, 16f, false) + 18f; }

  RefBlocks(TabbedScreen s) { this.s = s; }

  /**
   * top() increments depth before every block() call, so this is true only for a block drawn from
   * inside another block's renderer.
   */
  boolean nested() { return depth > 1; }

  /** Has an absolute slot. */
  static boolean placed(TabsView.Block b) { return b != null && b.at != null && b.at.length >= 4; }

  /** Blocks not drawn in the flow: action bar, rating strip and market frames. */
  private static boolean skipped(TabsView.Block b) {
    // These are excluded from the flow column and from body()'s lone-block count. A placed one
    // would still be drawn by stack()'s slot loop, which does not check this.
    return "actionbar".equals(b.type) || "rating_navigation".equals(b.type)
        || "market_navigation".equals(b.state) || "market-register".equals(b.state);
  }

  /** Vertical step between two sibling rows: none under a section / label. */
  private static float gap(TabsView.Block prev, TabsView.Block next) {
    // Worked cases: section then text gives 0; text then section gives 24; text then text gives
    // 16.
    boolean flat = prev != null && ("section".equals(prev.type) || "label".equals(prev.type));
    return flat ? 0f : "section".equals(next.type) || "label".equals(next.type) ? 24f : 16f;
  }

  /**
   * Same as the full overload with no fill height, so no block stretches.
   */
  float stack(GuiGraphics g, List<TabsView.Block> items, float x, float top, float w, double mx, double my, boolean draw) {
    return stack(g, items, x, top, w, 0f, mx, my, draw);
  }

  /** Control block types that may shrink to sit on a shared bottom edge. */
  private static final Set<String> CONTROL = Set.of("pills", "dropdown", "input", "pager");

  /** Whether another placed non-control block shares this block's bottom edge. */
  private static boolean sharesBottom(List<TabsView.Block> items, TabsView.Block subject) {
    // Bottom edge in design units. Edges count as shared when they are within half a unit, which
    // absorbs float rounding.
    float bottom = subject.at[1] + subject.at[3];
    for (TabsView.Block other : items) if (other != subject && other != null && placed(other)
        && !CONTROL.contains(TabbedScreen.nz(other.type))
        && Math.abs(other.at[1] + other.at[3] - bottom) < .5f) return true;
    return false;
  }

  /**
   * Types that may grow to fill the remaining column height. A list passes the height floor on to
   * its content instead of growing (see block()).
   */
  private static final Set<String> STRETCH = Set.of("list", "card", "columns", "stack", "places");

  /** Placed blocks draw at their slots; the rest flow as a column below them. With {@code fillH} the last
   * stretchable flow block grows so the column ends at {@code top + fillH}, or, without one, the last block
   * is pushed down to end there. Returns the height used. */
  float stack(GuiGraphics g, List<TabsView.Block> items, float x, float top, float w, float fillH, double mx, double my, boolean draw) {
    // Screen-unit bottom of the lowest placed block, measured from top. It uses max(slot height,
    // drawn height), so a block that overflows its slot pushes the flow down.
    float slotBottom = 0f;
    for (TabsView.Block b : items)
      if (placed(b)) {
        float[] p = b.at;
        float slotTop = top + p[1] * ky;
        float slotHeight = p[3] * ky;
        // A control sharing its bottom with another block keeps its natural height, bottom-aligned.
        if (CONTROL.contains(TabbedScreen.nz(b.type)) && sharesBottom(items, b)) {
          // A measuring call with no fill height gives the control's natural height. Example: a
          // 60-high slot with a measured height of 40 moves slotTop down by 20 and draws 40 high.
          float measured = top(g, b, x + p[0] * kx, slotTop, p[2] * kx, 0f, mx, my, false);
          if (measured > 0f && measured < slotHeight) {
            slotTop += slotHeight - measured;
            slotHeight = measured;
          }
        }
        slotBottom = Math.max(slotBottom, p[1] * ky + Math.max(p[3] * ky, top(g, b, x + p[0] * kx, slotTop, p[2] * kx, slotHeight, mx, my, draw)));
      }
    List<TabsView.Block> flow = new ArrayList<>();
    // Null entries are dropped here, so neither gap() nor the loops below ever see them.
    for (TabsView.Block b : items) if (b != null && !skipped(b) && !placed(b)) flow.add(b);
    // Of several stretchable blocks, the last one wins. The search only runs when a fill height
    // was asked for.
    int filler = -1;
    if (fillH > 0f) for (int i = 0; i < flow.size(); i++)
      if (STRETCH.contains(TabbedScreen.nz(flow.get(i).type))) filler = i;
    // Height of the blocks after the filler, which must still fit below it.
    float tail = 0f;
    if (filler >= 0) for (int i = filler + 1; i < flow.size(); i++) {
      TabsView.Block b = flow.get(i);
      // Each tail row is measured at y 0 with the same bleed geometry and gap as the drawing loop,
      // so the result matches what will be drawn.
      tail += gap(flow.get(i - 1), b) + top(g, b, b.bleed ? x - bleed : x, 0f, b.bleed ? w + 2f * bleed : w, 0f, mx, my, false);
    }
    float labelWidth = 0f;
    for (TabsView.Block b : flow) if (labeled(b)) labelWidth = Math.max(labelWidth, labelWidth(b));
    // Flow rows start below the placed blocks.
    float y = top + (slotBottom > 0f ? slotBottom + 16f : 0f);
    for (int i = 0; i < flow.size(); i++) {
      TabsView.Block b = flow.get(i);
      if (i > 0) y += gap(flow.get(i - 1), b);
      float bx = b.bleed ? x - bleed : x, bw = b.bleed ? w + 2f * bleed : w;
      // labelCol is set per row and restored afterwards, so a nested stack's value never leaks
      // into its siblings.
      float savedLabel = labelCol; labelCol = labeled(b) ? labelWidth : 0f;
      try {
        // Without a filler, the last block is pushed down to end at the fill bottom.
        if (fillH > 0f && filler < 0 && i == flow.size() - 1) y = Math.max(y, top + fillH - top(g, b, bx, y, bw, 0f, mx, my, false));
        // The filler's floor is the space left above the tail. Example: top 0, fillH 400, tail 60,
        // filler at y 100 gives 240. A zero or negative floor is ignored by block().
        float savedFloor = floor; floor = i == filler ? top + fillH - tail - y : 0f;
        try { y += top(g, b, bx, y, bw, 0f, mx, my, draw); } finally { floor = savedFloor; }
      } finally { labelCol = savedLabel; }
    }
    // Returns the height measured from top. With no flow rows, only the slot area counts.
    return flow.isEmpty() ? slotBottom : Math.max(slotBottom, y - top);
  }

  /** A top-level block on the paint pass is measured first, skipped when off-screen, and otherwise drawn
   * inside its own lift layer; nested blocks and measuring passes draw inline. */
  private float top(GuiGraphics g, TabsView.Block b, float x, float y, float w, float fB, double mx, double my, boolean draw) {
    // Only a top-level paint call is measured first. The measuring call runs at depth 1, so its
    // children see themselves as nested, just as they do on the real draw.
    if (draw && depth <= 0) {
      depth++;
      float reach;
      try { reach = block(g, b, x, y, w, fB, mx, my, false); }
      finally { depth--; }
      float extent = Math.max(fB, reach);
      // The visibility test pads 40 units above and 40 below. A culled block still returns its
      // measured height, so layout below it does not move.
      if (!s.visible(y - 40f, extent + 80f)) return reach;
      depth++;
      // The lift layer spans the larger of the requested fill height and the measured reach.
      try (var lift = s.lift(g, -1, x, y, w, extent, mx, my, true)) {
        return block(g, b, x, y, w, fB, mx, my, true);
      } finally { depth--; }
    }
    // Nested or measuring calls still raise depth, so nested() stays correct for the children.
    depth++;
    try { return block(g, b, x, y, w, fB, mx, my, draw); }
    finally { depth--; }
  }

  float block(GuiGraphics g, TabsView.Block b, float x, float y, float w, float fillH, double mx, double my, boolean draw) {
    // Consume the floor: a list passes it on, other stretch blocks grow to it.
    float hf = floor; floor = 0f;
    try {
      // A list re-publishes the floor for its content; other stretch types take the larger of
      // fillH and the floor.
      if (hf > 0f) { String t = TabbedScreen.nz(b.type); if (t.equals("list")) floor = hf; else if (STRETCH.contains(t)) fillH = Math.max(fillH, hf); }
      return dispatch(g, b, x, y, w, fillH, mx, my, draw);
    } finally { floor = hf; }
  }

  private float dispatch(GuiGraphics g, TabsView.Block b, float x, float y, float w, float fillH, double mx, double my, boolean draw) {
    // A null type renders as text. An unknown type draws nothing and reports zero height, so it
    // only adds its gaps to a column.
    return switch (b.type == null ? "text" : b.type) {
      case "label" -> RefBasic.label(this, g, b, x, y, w, fillH, mx, my, draw);
      case "section" -> RefBasic.section(this, g, b, x, y, w, fillH, mx, my, draw);
      case "text" -> RefBasic.text(this, g, b, x, y, w, fillH, mx, my, draw);
      case "spans" -> RefBasic.spans(this, g, b, x, y, w, fillH, mx, my, draw);
      case "pills" -> RefBasic.pills(this, g, b, x, y, w, fillH, mx, my, draw);
      case "dropdown" -> RefDrop.block(this, g, b, x, y, w, fillH, mx, my, draw);
      case "input" -> RefBasic.input(this, g, b, x, y, w, fillH, mx, my, draw);
      case "stepper" -> RefBasic.stepper(this, g, b, x, y, w, fillH, mx, my, draw);
      case "slider" -> RefBasic.slider(this, g, b, x, y, w, fillH, mx, my, draw);
      case "pager" -> RefBasic.pager(this, g, b, x, y, w, fillH, mx, my, draw);
      case "progress" -> RefBasic.progress(this, g, b, x, y, w, fillH, mx, my, draw);
      case "empty" -> RefBasic.empty(this, g, b, x, y, w, fillH, mx, my, draw);
      case "columns" -> RefBasic.columns(this, g, b, x, y, w, fillH, mx, my, draw);
      case "grid" -> RefBasic.grid(this, g, b, x, y, w, fillH, mx, my, draw);
      // A stack block recurses into stack() with its own items and keeps the fill height it was
      // given.
      case "stack" -> stack(g, TabbedScreen.safe(b.items), x, y, w, fillH, mx, my, draw);
      case "rows" -> RefRows.rows(this, g, b, x, y, w, fillH, mx, my, draw);
      case "list" -> RefRows.list(this, g, b, x, y, w, fillH, mx, my, draw);
      case "card" -> RefRows.card(this, g, b, x, y, w, fillH, mx, my, draw);
      case "stats" -> RefRows.stats(this, g, b, x, y, w, fillH, mx, my, draw);
      case "table" -> RefRows.table(this, g, b, x, y, w, fillH, mx, my, draw);
      case "tiles" -> RefTiles.tiles(this, g, b, x, y, w, fillH, mx, my, draw);
      case "itemgrid" -> RefTiles.itemGrid(this, g, b, x, y, w, fillH, mx, my, draw);
      case "doll" -> RefTiles.doll(this, g, b, x, y, w, fillH, mx, my, draw);
      case "hero" -> RefTiles.hero(this, g, b, x, y, w, fillH, mx, my, draw);
      case "badges" -> RefTiles.badges(this, g, b, x, y, w, fillH, mx, my, draw);
      case "party" -> RefTiles.party(this, g, b, x, y, w, fillH, mx, my, draw);
      case "stage" -> RefScene.stage(this, g, b, x, y, w, fillH, mx, my, draw);
      case "places" -> RefScene.places(this, g, b, x, y, w, fillH, mx, my, draw);
      case "tray" -> RefScene.tray(this, g, b, x, y, w, fillH, mx, my, draw);
      case "track" -> RefScene.track(this, g, b, x, y, w, fillH, mx, my, draw);
      case "territory" -> RefScene.territory(this, g, b, x, y, w, fillH, mx, my, draw);
      case "candles" -> candles(g, b, x, y, w, fillH, mx, my, draw);
      case "dexhero" -> RefDex.hero(this, g, b, x, y, w, fillH, mx, my, draw);
      case "model" -> RefDex.figure(this, g, b, x, y, w, fillH, mx, my, draw);
      case "panel" -> RefDex.panel(this, g, b, x, y, w, fillH, mx, my, draw);
      case "bars" -> RefDex.bars(this, g, b, x, y, w, fillH, mx, my, draw);
      case "tabs" -> RefDex.tabs(this, g, b, x, y, w, fillH, mx, my, draw);
      case "pair" -> RefDex.pair(this, g, b, x, y, w, fillH, mx, my, draw);
      case "kv" -> RefDex.kv(this, g, b, x, y, w, fillH, mx, my, draw);
      case "ratio" -> RefDex.ratio(this, g, b, x, y, w, fillH, mx, my, draw);
      case "tags" -> RefDex.tags(this, g, b, x, y, w, fillH, mx, my, draw);
      case "evo" -> RefDex.evo(this, g, b, x, y, w, fillH, mx, my, draw);
      case "dexrows" -> RefDex.rows(this, g, b, x, y, w, fillH, mx, my, draw);
      case "moves" -> RefDex.moves(this, g, b, x, y, w, fillH, mx, my, draw);
      case "sprites" -> RefDex.sprites(this, g, b, x, y, w, fillH, mx, my, draw);
      default -> 0f;
    };
  }

  /** The candles scene; its motion amount follows the drawn pose's screen/design scale. */
  private float candles(GuiGraphics g, TabsView.Block b, float x, float y, float w, float fillH, double mx, double my, boolean draw) {
    // Uses the fill height when given, else b.max (or 260 when unset) divided by 1.554 and scaled
    // by ky. Example: max unset and ky 2 give about 334.6.
    float h = fillH > 0f ? fillH : (b.max > 0L ? b.max : 260L) / 1.554f * ky;
    if (draw && s.visible(y, h)) {
      Matrix4f m = g.pose().last().pose();
      // Expected pose scale: sheet uses min(w/960,h/540)/2, a rest tab 0.5·restLayoutScale. Outside
      // (0.4, 2.5) the motion is turned off.
      float pose = s.sheet() ? Math.min(s.width / 960f, s.height / 540f) / 2f : s.restLayoutScale() * .5f;
      // m00 is the current pose's x scale, compared with the scale this path expects. Example:
      // expected .5 with m00 .5 gives 1, so motion stays on at full amount.
      float bobPx = pose > 0f ? m.m00() / pose : 0f;
      // Reset to 0 in finally so no other drawing ever sees a leftover motion amount.
      s.candleMotion = bobPx > .4f && bobPx < 2.5f ? bobPx : 0f;
      try { s.referenceCandles(g, b, x, y, w, h, mx, my); }
      finally { s.candleMotion = 0f; }
    }
    return h;
  }

  // ── layout / actions ──────────────────────────────────────────────────
  /** The page scaled to W×H at origin (ox,oy): flow column + action bar. */
  void page(GuiGraphics g, float ox, float oy, float W, float H, double mx, double my) {
    // Saves the whole coordinate context. ky is capped by kx so vertical scale never exceeds
    // horizontal. Example: W 1272 and H 600 give kx 2 and ky ≈ 1.515.
    float sx = kx, sy = ky, bd = bleed, o1 = ax, o2 = ay, zk = af;
    kx = W / DESIGN_W; ky = Math.min(kx, H / DESIGN_H); bleed = 0; ax = 0; ay = 0; af = .5f;
    try { body(g, s.view.blocks(), s.actionBar(), ox, oy, W, H, mx, my); }
    finally { kx = sx; ky = sy; bleed = bd; ax = o1; ay = o2; af = zk; }
  }

  private void body(GuiGraphics g, List<TabsView.Block> blocks, TabsView.Block actionbar, float ox, float oy, float W, float H, double mx, double my) {
    // A present action bar reserves its height below the content area.
    float actionH = actionbar == null ? 0 : 84f;
    // A floor of 1 keeps the viewport positive when the bar takes all of H.
    float bodyH = Math.max(1f, H - actionH);
    float savedTop = s.areaTop, savedBot = s.areaBottom;
    // These bounds limit tip() and the visibility tests while the body draws; the finally block
    // restores the caller's bounds.
    s.areaTop = oy; s.areaBottom = oy + bodyH;
    // The first enabled, non-danger primary pill becomes the primary hit unless one is already set.
    if (actionbar != null) for (TabsView.Pill p : TabbedScreen.safe(actionbar.pills))
      if (p.primary() && !p.danger() && p.enabled() && p.slot() >= 0) { if (s.primaryHit < 0) s.primaryHit = p.slot(); break; }
    try {
      TabsView.Block lone = null; int loneN = 0;
      // Null and skipped blocks are not counted, so a page with one empty state plus an action bar
      // still takes this path.
      for (TabsView.Block b : blocks) if (b != null && !skipped(b)) { loneN++; lone = b; }
      // A lone unplaced empty state fills the whole body without scrolling.
      if (loneN == 1 && "empty".equals(lone.type) && !placed(lone)) {
        try (var lift = s.lift(g, -1, ox, oy, W, bodyH, mx, my, true)) {
          RefBasic.empty(this, g, lone, ox, oy, W, bodyH, mx, my, true);
        }
        s.contentHeight = 0f;
        // Content height is zero and the viewport covers the body in layout units, so this page
        // has nothing to scroll.
        s.scrollViewportHeight = bodyH * af;
        s.scroll = 0f;
        if (actionbar != null) {
          s.areaBottom = oy + H;
          boolean sp = pinned; pinned = false;
          try { RefBasic.actionbar(this, g, actionbar, ox, oy + bodyH, W, actionH, mx, my); }
          finally { pinned = sp; }
        }
        return;
      }
      // Measuring pass for the total height. scrolled() then paints through the lambda with a y
      // shifted by the scroll offset.
      float h = stack(g, blocks, ox, oy, W, mx, my, false);
      boolean scroll = scrolled(g, ox, oy, W, bodyH, h, mx, my, y -> stack(g, blocks, ox, y, W, mx, my, true));
      // The bar is pinned to the viewport bottom when scrolling or in a dialog; otherwise it follows the content.
      if (actionbar != null) {
        s.areaBottom = oy + H;
        boolean sp = pinned; pinned = scroll && !dialog;
        // A following bar sits 8 units under the content but never below the body. Example: oy 0,
        // bodyH 500, h 200 puts it at 208.
        try { RefBasic.actionbar(this, g, actionbar, ox, scroll || dialog ? oy + bodyH : Math.min(oy + bodyH, oy + h + 8f), W, actionH, mx, my); }
        finally { pinned = sp; }
      }
    } finally { s.areaTop = savedTop; s.areaBottom = savedBot; }
  }

  /** Bounded scroll viewport + thumb around {@code draw}; returns whether it scrolls. */
  boolean scrolled(GuiGraphics g, float ox, float oy, float W, float viewportH, float h2, double mx, double my, Scrolled draw) {
    float savedTop = s.areaTop, savedBot = s.areaBottom;
    s.areaTop = oy; s.areaBottom = oy + viewportH;
    // Index of the first hit recorded during this draw; only hits from that index onward are
    // clipped below.
    int from = s.hits.size();
    // Field/slider boxes published while drawing the viewport are clipped to it below.
    var preF = new HashSet<>(s.fieldBoxes.keySet());
    var preSliderIds = new HashSet<>(s.sliderBoxes.keySet());
    // Half a unit of tolerance keeps rounding from turning on a scroll bar.
    boolean needScroll = h2 > viewportH + .5f;
    try {
      // Stored in layout units. Example: h2 800, viewport 500, af .5 give content 400, viewport
      // 250 and a scroll range of 0..150; scrollY divides by af to get back to design units.
      s.contentHeight = h2 * af;
      s.scrollViewportHeight = viewportH * af;
      s.scroll = Math.clamp(s.scroll, 0f, Math.max(0f, s.contentHeight - s.scrollViewportHeight));
      float scrollY = needScroll ? s.scroll / af : 0f;
      if (needScroll) {
        // The scissor reaches 48 units past each side so content drawn beyond the lane is not cut,
        // and ceil on the far edges keeps partial pixels.
        int sx = px(ox - 48), sy = py(oy);
        int ex = (int) Math.ceil(pxf(ox + W + 48)), ey = (int) Math.ceil(pyf(oy + viewportH));
        // Flushing before enabling the scissor keeps earlier queued drawing unclipped; the flush
        // in finally clips everything drawn in the viewport.
        g.flush(); g.enableScissor(sx, sy, ex, ey);
        Glass.clip(sx, sy, ex, ey);
        s.ui.pushAuditClip(sx, sy, ex, ey);
        try { draw.draw(oy - scrollY); }
        finally { g.flush(); s.ui.popAuditClip(); g.disableScissor(); Glass.unclip(); }
        float gh = viewportH;
        // The thumb is proportional to the visible share, with a minimum of 48. Example: viewport
        // 500 and content 1000 give 250.
        float thumbH = Math.max(48f, gh * viewportH / h2);
        // max(1, …) avoids dividing by zero when content only barely exceeds the viewport.
        float thumbY = oy + (gh - thumbH) * TabbedScreen.clamp(scrollY / Math.max(1f, h2 - viewportH));
        float tx = ox + W + 14f - 12f, tw = 28f;
        // The hit strip is 28 wide starting at ox+W+2, wider than the 4-wide thumb drawn at
        // ox+W+14, and its geometry is stored in layout coordinates.
        s.scrollBar = new TabbedScreen.ScrollBar(ax + tx * af, ay + oy * af, tw * af, viewportH * af, thumbH * af, s.contentHeight - s.scrollViewportHeight);
        // The thumb stays highlighted during a drag even when the mouse leaves the strip.
        boolean tHot = s.barGrab >= 0 || (mx >= tx && mx < tx + tw && my >= oy && my < oy + viewportH);
        GoUi.roundRaw(g, ox + W + 14f, thumbY, 4f, thumbH, 2f, tHot ? 0x80EFE2CB : 0x40EFE2CB);
      } else draw.draw(oy);
      // Hits recorded inside the viewport are clipped to it; fully hidden ones are dropped.
      float clampTop = oy, clampBot = oy + viewportH;
      // Walking backwards lets removals happen without shifting entries that have not been visited
      // yet.
      for (int i = s.hits.size() - 1; i >= from; i--) {
        GoScreen.Hit q = s.hits.get(i);
        float cy = Math.max(clampTop, q.y()), ch2 = Math.min(clampBot, q.y() + q.h());
        if (ch2 <= cy) { s.hits.remove(i); continue; }
        s.hits.set(i, new GoScreen.Hit(q.slot(), q.x(), cy, q.w(), ch2 - cy, q.enabled()));
      }
      // Field boxes are float arrays changed in place; only keys added during this draw are
      // touched.
      for (var e : s.fieldBoxes.entrySet()) if (!preF.contains(e.getKey())) {
        float[] t = e.getValue();
        float cy = Math.max(clampTop, t[1]), ch2 = Math.min(clampBot, t[1] + t[3]);
        t[1] = cy; t[3] = Math.max(0f, ch2 - cy);
      }
      // Slider boxes are immutable records, so new ones replace clipped entries; sliders that
      // existed earlier are returned unchanged.
      s.sliderBoxes.replaceAll((id, s2) -> {
        if (preSliderIds.contains(id)) return s2;
        float cy = Math.max(clampTop, s2.y()), ch2 = Math.min(clampBot, s2.y() + s2.h());
        return new TabbedScreen.SliderBox(s2.x(), cy, s2.w(), Math.max(0f, ch2 - cy), s2.trackX(), s2.trackW(), s2.min(), s2.max());
      });
    } finally { s.areaTop = savedTop; s.areaBottom = savedBot; }
    return needScroll;
  }

  // Design coordinate → screen pixel, as float or truncated to int.
  private float pxf(float dx) { return s.originX() + (ax + dx * af) * s.layoutScale(); }
  private float pyf(float dy) { return s.originY() + (ay + dy * af) * s.layoutScale(); }
  private int px(float dx) { return (int) pxf(dx); }
  private int py(float dy) { return (int) pyf(dy); }

  /** Maps a web color to the palette; 0 yields the fallback, unknown colors become opaque. */
  static int color(int rrggbb, int fallback) {
    // Zero means unset.
    if (rrggbb == 0) return fallback;
    // Only the low 24 bits are compared. An unlisted value such as 0x123456 becomes 0xff123456.
    return switch (rrggbb & 0xffffff) {
      case 0x5b6472, 0x667085, 0x6b7280 -> FAINT;
      case 0x64748b, 0x8a919c, 0x98a2b3, 0x9ca3af, 0xa1a1aa, 0xb4bcc8, 0xddd0bd -> MUTED;
      // The one listed value that maps to a fixed ARGB constant instead of a palette field.
      case 0xdc2626 -> 0xfff87171;
      case 0xe1e6ec, 0xe6e9ef, 0xf5f7fa, 0xf8f5ef, 0xffffff -> INK;
      case 0xe9b952, 0xf4c76a, 0xfbbf24 -> GOLD;
      default -> 0xff000000 | (rrggbb & 0xffffff);
    };
  }

  /** Sets the hover tooltip when the mouse is over the box and inside the visible area. */
  void tip(String refTip, double mx, double my, float x, float y, float w, float h) {
    // The area bounds check hides tips for parts that are scrolled out of the viewport. When
    // several boxes qualify, the last call wins.
    if (!TabbedScreen.nz(refTip).isEmpty() && mx >= x && mx < x + w && my >= y && my < y + h && my >= s.areaTop && my < s.areaBottom) {
      s.refTip = refTip;
      // Stored in layout coordinates through ax/ay/af, together with the zoom af.
      s.refTipX = ax + (float) mx * af;
      s.refTipY = ay + (float) my * af;
      s.refTipK = af;
    }
  }

  /** The page drawn as a centred sheet in a 1920×1080 design space, with the action bar inside it. */
  void sheet(GuiGraphics g, double mx, double my) {
    TabsView v = s.view;
    boolean confirm = "confirm".equals(v.mode());
    // Sheet zoom relative to the layout: the sheet is scaled by min(width/960, height/540)/2 and
    // then divided by layoutScale.
    float z = Math.min(s.width / 960f, s.height / 540f) / (2f * s.layoutScale());
    float psx = kx, psy = ky, bd = bleed, to1 = ax, to2 = ay, zk = af;
    float savedTop = s.areaTop, savedBot = s.areaBottom; boolean sd = dialog;
    // Chosen so that the sheet's design center (960, 540) maps to (425, 232), since ax + 960·z =
    // 425.
    ax = 425f - 960f * z; ay = 232f - 540f * z; af = z;
    kx = 2f; ky = 2f; dialog = true;
    // Mouse in sheet coordinates.
    double sheetMx = (mx - ax) / z, sheetMy = (my - ay) / z;
    List<TabsView.Block> blocks = v.blocks();
    // A page with any placed block gets no side padding and no title gutter.
    boolean framed = blocks.stream().anyMatch(RefBlocks::placed);
    boolean leadBleed = !blocks.isEmpty() && blocks.get(0) != null && blocks.get(0).bleed;
    // Width in sheet units. Example: the default 579 gives 1158, and with padX 40 the inner width
    // is 1078.
    float wf = (v.sheetWidth() > 0 ? v.sheetWidth() : 579) * 2f;
    float padX = framed ? 0 : 40f, innerW = wf - 2f * padX;
    // Title gutter, only for unplaced pages not led by a full-bleed block.
    float head = !framed && !leadBleed ? 76f : 0f;
    // Full-bleed blocks then reach exactly to the sheet's edges.
    bleed = padX;
    TabsView.Block actionbar = s.actionBar();
    float barH = actionbar == null ? 0 : 100f, innerBot = actionbar == null ? 20f : 22f;
    int hitFrom = s.hits.size();
    var preF = new HashSet<>(s.fieldBoxes.keySet());
    var preSliderIds = new HashSet<>(s.sliderBoxes.keySet());
    // confirm mode dims what is behind the sheet, except while the backdrop itself is being drawn.
    if (confirm && !s.drawingBackdrop) s.dim(g);
    // The pose translates and then scales, so anything drawn at sheet value v lands at ax + v·z;
    // hits are mapped the same way in finally.
    g.pose().pushPose(); g.pose().translate(ax, ay, 0f); g.pose().scale(z, z, 1f);
    try {
      s.areaTop = 0f; s.areaBottom = 1080f;
      // Height is the title gutter plus measured content plus bar plus 40, capped at 900; taller
      // content scrolls inside body().
      float H = Math.min(900f, head + stack(g, blocks, 0, 0, innerW, sheetMx, sheetMy, false) + barH + 40f);
      // Centred in the 1920×1080 sheet space.
      float sx = (1920f - wf) / 2f, sy = (1080f - H) / 2f;
      // The pop animation clock is keyed by page identity and mode, so changing either restarts
      // it; the backdrop pass uses 0.
      long epoch = s.drawingBackdrop ? 0L : s.springs.clock("sheet", s.pageIdentity() + "|" + v.mode(), System.nanoTime());
      try (var pop = s.pop(g, epoch, sx, sy, wf, H)) {
        GoUi.shape(g, sx, sy, wf, H, 0);
        GoUi.roundRaw(g, sx, sy, wf, H, 32, 0xff2f2924);
        GoUi.refGlass(g, sx, sy, wf, H, 32, .92f, .94f);
        GoUi.ringRaw(g, sx, sy, wf, H, 32, 1, 0x45ffffff);
        if (head > 0) s.refText(g, v.title(), sx + 40, sy + 38, wf - 80, 16f, MUTED, false);
        // body() receives the height left after the gutter and bottom inset, and mouse coordinates
        // in sheet units.
        body(g, blocks, actionbar, sx + padX, sy + head, innerW, H - head - innerBot, sheetMx, sheetMy);
      }
    } finally {
      g.pose().popPose();
      s.areaTop = savedTop; s.areaBottom = savedBot;
      // Hits, fields and sliders recorded in sheet coordinates are mapped back to layout coordinates.
      for (int i = hitFrom; i < s.hits.size(); i++) { GoScreen.Hit q = s.hits.get(i); s.hits.set(i, new GoScreen.Hit(q.slot(), ax + q.x() * z, ay + q.y() * z, q.w() * z, q.h() * z, q.enabled())); }
      for (var e : s.fieldBoxes.entrySet()) if (!preF.contains(e.getKey())) {
        // Only new boxes are remapped. The fourth entry is left unscaled, while the sixth is
        // scaled with the size.
        float[] t = e.getValue(); t[0] = ax + t[0] * z; t[1] = ay + t[1] * z; t[2] *= z; t[3] *= z; t[5] *= z; }
      s.sliderBoxes.replaceAll((id, p) -> preSliderIds.contains(id) ? p : new TabbedScreen.SliderBox(ax + p.x() * z, ay + p.y() * z, p.w() * z, p.h() * z, ax + p.trackX() * z, p.trackW() * z, p.min(), p.max()));
      // Restoring the coordinate context last means the mappings above still use this sheet's ax,
      // ay and z.
      kx = psx; ky = psy; bleed = bd; ax = to1; ay = to2; af = zk; dialog = sd;
    }
  }

  /**
   * Receives the y at which content should start, already shifted by the scroll offset.
   */
  interface Scrolled { void draw(float areaTop); }
}

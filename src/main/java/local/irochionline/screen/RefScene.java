/*
 * Lays out and paints the reference-scene blocks of a TabbedScreen: a hero stage, a grid of place
 * cards, a tray of item nodes, several styles of progress track, and a territory map. Each public
 * entry point takes a block, a box and a draw flag and returns the height the block needs. When
 * draw is false or the box fails the screen's visibility check, it returns early, so one call
 * serves both layout and painting. Private helpers such as node, place, pill, capsule, picture,
 * mark and centered draw the pieces. Each interactive piece is drawn inside s.lift for its hover
 * glow, then registered with s.hit for clicks and b.tip for hover text, and authored sizes are
 * scaled by the RefBlocks kx/ky factors.
 */
package local.irochionline.screen;

import com.mojang.math.Axis;

import java.util.List;
import java.util.regex.Pattern;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.ItemStack;

/** Reference scene compositions: stage, place grid, tray, track and territory blocks. */
final class RefScene {
    /**
     * Packed colour ints shared by the cell, track, chip and caption drawing below; each plain/LIT
     * pair is mixed by TabbedScreen.blend using the hover glow from s.lift.
     */
    private static final int TRACK = 602329515, CELL = 589437459, CELL_LIT = 468112562;
    private static final int CELL_RING = 234881023, CELL_RING_LIT = 988271795;
    private static final int NOW_RING = -1881292649, DONE = -263216278, SELECT = -1917321;
    private static final int LOCKED = -870705646, PHOTO_CAPTION = -520096280;
    private static final int PHOTO_SUB = -637536796, PLACE_SUB = -855641379, BLUE = -7489554;
    private static final int PHOTO_CHIP = -869390815, PHOTO_CHIP_LIT = -431341513;
    private static final float LABEL = 26, SUB = 15, ABOVE = 52;

    private RefScene() {}

    /**
     * Draws a square picture of side s through refPic, adds a count badge when the count is above
     * one, then registers a hover tip over the whole square; a null pic draws nothing and
     * registers no tip.
     */
    private static void picture(RefBlocks b, GuiGraphics g, TabsView.Pic pic, float x, float y, float s, double mx, double my) {
        if (pic == null) return;
        TabbedScreen cockpit = b.s;
        cockpit.refPic(g, pic, x, y, s);
        if (pic.count() > 1) {
            String count = String.valueOf(pic.count());
            float w = cockpit.ui.width(count, 13, true);
            // The badge is translated to z 250 so it sits over the picture, and the push/pop pair
            // keeps that translation from leaking into later draws; its rounded box is
            // right-aligned 3px inside the picture's corner and is 8px wider than the count text.
            g.pose().pushPose(); g.pose().translate(0, 0, 250);
            GoUi.roundRaw(g, x + s - w - 7, y + s - 15, w + 8, 16, 8, -1290529263);
            cockpit.ui.right(g, count, x + s - 3, y + s - 13.5F, 13, -463403, true);
            g.pose().popPose();
        }
        String tip = TabbedScreen.nz(pic.tip());
        String item = TabbedScreen.nz(pic.id());
        // Items without an authored tip fall back to their hover name; sprites keep theirs.
        if (tip.isEmpty() && !item.startsWith("sprite:")) {
            // A positive slot reads the stack from that slot; otherwise a one-count client item is
            // built from the id. An empty stack leaves the tip empty.
            ItemStack stack = pic.slot() > 0 ? cockpit.stack(pic.slot()) : cockpit.clientItem(item, 1);
            if (!stack.isEmpty()) tip = stack.getHoverName().getString();
        }
        b.tip(tip, mx, my, x, y, s, s);
    }

    /**
     * Convenience overload that draws the centred caption in regular weight.
     */
    private static void centered(TabbedScreen cockpit, GuiGraphics g, String text, float left, float y, float maxWidth,
                                 float size, int color, float clipMin, float clipMax) {
        centered(cockpit, g, text, left, y, maxWidth, size, color, false, clipMin, clipMax);
    }

    /**
     * Fits the text to the narrower of maxWidth and the clip band, centres it on left, then clamps
     * the start so the text stays between clipMin and clipMax; e.g. band 0..100, left 95, width 30
     * gives min(70, 80) = 70.
     */
    private static void centered(TabbedScreen cockpit, GuiGraphics g, String text, float left, float y, float maxWidth,
                                 float size, int color, boolean bold, float clipMin, float clipMax) {
        // Fit to the clip band and keep the centered text inside it.
        String fitted = cockpit.ui.fit(TabbedScreen.nz(text), Math.max(0, Math.min(maxWidth, clipMax - clipMin)), size, bold);
        // Text that fits to nothing, such as a null or empty label, draws nothing.
        if (fitted.isEmpty()) return;
        float width = cockpit.ui.width(fitted, size, bold);
        cockpit.ui.text(g, fitted, Math.max(clipMin, Math.min(clipMax - width, left - width / 2)), y, size, color, bold);
    }

    /** Centers a run of styled spans as one unit, clamped to the clip band. */
    private static void centeredSpans(TabbedScreen s, GuiGraphics g, List<TabsView.Span> spans,
                                      float cx, float y, float size, float minX, float maxX) {
        // First pass sums the span widths so the whole run can be centred as one unit; the second
        // pass draws each span and advances x by its width. Nothing is truncated, so a run wider
        // than the band starts at minX and runs past maxX.
        float width = 0;
        for (TabsView.Span span : spans) width += s.ui.width(TabbedScreen.nz(span.text()), size, span.bold());
        float x = Math.max(minX, Math.min(maxX - width, cx - width / 2));
        for (TabsView.Span span : spans) {
            String text = TabbedScreen.nz(span.text());
            s.ui.text(g, text, x, y, size, RefBlocks.color(span.color(), 1760156869), span.bold());
            x += s.ui.width(text, size, span.bold());
        }
    }

    /**
     * Matches runs of two or more spaces, which authored captions use as field separators.
     */
    private static final Pattern GAPS = Pattern.compile(" {2,}");

    /**
     * Trims the text and turns every run of two or more spaces into a " · " separator, so "A  B
     * C" becomes "A · B · C". Single spaces are kept, and the regex is skipped when no double
     * space is present.
     */
    private static String dots(String source) {
        String text = TabbedScreen.nz(source).trim();
        return text.indexOf("  ") < 0 ? text : GAPS.matcher(text).replaceAll(" · ");
    }

    /**
     * Draws a rounded chip whose radius is half its height, so it is pill-shaped, with a fill
     * blended toward the lit colour by hover glow and a thin ring. A slot of -1 makes it
     * decorative: it gets no click region.
     */
    static void photoChip(TabbedScreen s, GuiGraphics g, String text, int slot,
                          float x, float y, float w, float h, double mx, double my) {
        try (var lift = s.lift(g, slot, x, y, w, h, mx, my, false)) {
            GoUi.roundRaw(g, x, y, w, h, h / 2, TabbedScreen.blend(PHOTO_CHIP, PHOTO_CHIP_LIT, lift.glow));
            GoUi.ringRaw(g, x, y, w, h, h / 2, 1, 788529151);
            RefKit.buttonLabel(g, s.ui, TabbedScreen.nz(text), x, y, w, h, -461329);
        }
        if (slot != -1) s.hit(slot, x, y, w, h, true);
    }

    /**
     * Measures the width a pill needs: 52px of padding plus the wider of the 16px action line and
     * the 13px subtitle. When travel is blocked, the blocked message is measured instead of the
     * label, to match what pill draws. E.g. action 100 and sub 80 give 152.
     */
    private static float pillWidth(TabbedScreen s, TabsView.Pill pill) {
        String action = s.blocked(pill.travel()) ? TabbedScreen.nz(s.view.blocked()) : TabbedScreen.nz(pill.label());
        return 52 + Math.max(s.ui.width(action, 16, false), s.ui.width(TabbedScreen.nz(pill.sub()), 13, false));
    }

    /**
     * Draws a pill in the scene's own style. A disabled capsule passes slot -1 to lift, so it
     * never glows. An enabled, non-primary danger capsule is handed to RefKit.danger, and the
     * return inside try still closes the lift.
     */
    private static void capsule(TabbedScreen s, GuiGraphics g, String label, String sub, int slot,
                                float x, float y, float w, float h, boolean primary, boolean enabled,
                                boolean danger, double mx, double my) {
        try (var lift = s.lift(g, enabled ? slot : -1, x, y, w, h, mx, my, false)) {
            if (enabled && !primary && danger) {
                RefKit.danger(g, s.ui, label, sub, x, y, w, h, lift.glow);
                return;
            }
            // Fill is chosen by state: disabled uses one fixed colour, while primary and secondary
            // each blend their own pair by glow. Only secondary capsules get the outline ring.
            int bottom = !enabled ? 368042699 : primary ? TabbedScreen.blend(-8049861, -6736056, lift.glow)
                    : TabbedScreen.blend(451928779, 821027531, lift.glow);
            GoUi.roundRaw(g, x, y, w, h, h / 2, bottom);
            if (!primary) GoUi.ringRaw(g, x, y, w, h, h / 2, 1, 469762047);
            // Capsules narrower than 40px get 4px side padding instead of 10px, to leave room for
            // the label.
            float pad = w < 40 ? 4 : 10;
            // Vertically centres either a single 16px label or a label plus a 13px subtitle, which
            // together span 34px because the subtitle starts 21px below the label. E.g. h 48 with
            // a subtitle gives base y+7.
            float base = y + (h - (sub.isEmpty() ? 16 : 34)) / 2;
            s.refCenter(g, label, x + pad, base, w - pad * 2, 16, enabled ? -461329 : 1760156869, false);
            if (!sub.isEmpty())
                s.refCenter(g, sub, x + pad, base + 21, w - pad * 2, 13, enabled ? -637536796 : 1760156869, false);
        }
    }

    /**
     * Routes a pill either to the shared theme pill or to capsule, and then registers its click
     * region.
     */
    private static void pill(RefBlocks b, GuiGraphics g, TabsView.Pill p, float x, float y, float w, float h, double mx, double my) {
        TabbedScreen s = b.s;
        boolean disabled = s.blocked(p.travel());
        // Blocked travel drops the subtitle, and capsule is given the view's blocked message as
        // its label.
        String subtitle = disabled ? "" : TabbedScreen.nz(p.sub());
        // A pill without its scene-only subtitle/danger treatment stays on the shared theme pill path.
        if (subtitle.isEmpty() && !p.danger() && !disabled) {
            s.refPill(g, p, x, y, w, h, mx, my);
            return;
        }
        // A pill is clickable only when it is enabled, has a slot of zero or more, and its travel
        // is not blocked. Its region is still registered, as inactive, whenever the slot is not
        // -1.
        boolean actionable = p.enabled() && p.slot() >= 0 && !disabled;
        capsule(s, g, disabled ? s.view.blocked() : p.label(), subtitle, p.slot(), x, y, w, h,
                p.primary() && !p.chip(), actionable, p.danger(), mx, my);
        if (p.slot() != -1) s.hit(p.slot(), x, y, w, h, actionable);
    }

    /**
     * Draws a small status badge centred at (cx, cy): a check disc for done, a lock icon for lock
     * or next, and a ringed coloured dot for the listed presence states. Any other state,
     * including an empty one, draws nothing.
     */
    private static void mark(TabbedScreen scene, GuiGraphics g, String state, float cx, float cy) {
        int fill = switch (state) {
            case "live", "active" -> -7353445;
            case "away" -> -874585;
            case "offline" -> -6055025;
            case "ready" -> -521877611;
            default -> 0;
        };
        boolean check = state.equals("done"), lock = state.equals("lock") || state.equals("next");
        if (fill == 0 && !check && !lock) return;
        // Raised to z 250 so the badge draws over the cell's picture.
        g.pose().pushPose(); g.pose().translate(0, 0, 250);
        if (check) {
            GoUi.roundRaw(g, cx - 10, cy - 10, 20, 20, 10, DONE);
            scene.refIcon(g, "check", cx - 7, cy - 7, 14, 0xFFFFFFFF);
        } else if (lock) {
            scene.refIcon(g, "lock", cx - 9, cy - 9, 18, -924197691);
        } else {
            GoUi.roundRaw(g, cx - 7, cy - 7, 14, 14, 7, -13554907);
            GoUi.roundRaw(g, cx - 5, cy - 5, 10, 10, 5, fill);
        }
        g.pose().popPose();
    }

    /**
     * Draws one node cell of a tray or track: background, state ring, gifts or picture, corner
     * mark, caption below, click region and tip. Cells of 96px or more switch to the card
     * background with a 22px radius instead of 12px.
     */
    private static void node(RefBlocks b, GuiGraphics g, TabsView.Node n, float x, float y, float size,
                             float captionWidth, float clipMin, float clipMax, long until, double mx, double my) {
        TabbedScreen s = b.s;
        String state = TabbedScreen.nz(n.state());
        // enc combines slot and variant; an encoded -1 means the node gets no click region.
        int slot = TabbedScreen.enc(n.slot(), n.variant());
        boolean card = size >= 96, ready = state.equals("ready"), now = state.equals("now"), goal = state.equals("target");
        float radius = card ? 22 : 12;
        try (var lift = s.lift(g, slot, x, y, size, size, mx, my, false)) {
            if (card) {
                s.refCard(g, x, y, size, size, lift.glow);
            } else {
                GoUi.roundRaw(g, x, y, size, size, radius, TabbedScreen.blend(CELL, CELL_LIT, lift.glow));
                GoUi.ringRaw(g, x, y, size, size, radius, 1, TabbedScreen.blend(CELL_RING, CELL_RING_LIT, lift.glow));
            }
            // The state overlays are exclusive and checked in order: ready gets a tinted fill and
            // a 2px ring, target a selection ring, and now its own ring.
            if (ready) {
                GoUi.roundRaw(g, x, y, size, size, radius, 652527509);
                GoUi.ringRaw(g, x, y, size, size, radius, 2, -521877611);
            } else if (goal) {
                GoUi.ringRaw(g, x, y, size, size, radius, 1.5F, SELECT);
            } else if (now) {
                GoUi.ringRaw(g, x, y, size, size, radius, 1.5F, NOW_RING);
            }
            List<TabsView.Pic> gifts = TabbedScreen.safe(n.gifts());
            if (!gifts.isEmpty()) {
                // Fan out up to three gifts across the cell.
                int shown = Math.min(3, gifts.size());
                // Gift icons are half the cell size and step by 15% of it, so they overlap, and
                // the group is centred; e.g. size 100 with 3 gifts gives a cursor at x+10 and
                // icons at x+10, x+25 and x+40.
                float icon = size * .50F, gap = size * .15F;
                float cursor = x + (size - icon - (shown - 1) * gap) / 2;
                for (int i = 0; i < shown; i++)
                    picture(b, g, s.withTint(gifts.get(i), state), cursor + i * gap, y + (size - icon) / 2, icon, mx, my);
            } else {
                // A single picture is capped at 64% of the cell and at 80px, then centred.
                float icon = Math.min(size * .64F, 80);
                picture(b, g, s.withTint(n.pic(), state), x + (size - icon) / 2, y + (size - icon) / 2, icon, mx, my);
            }
            // Ready nodes get no corner mark; their fill and ring already show the state. Card
            // marks sit 20px in from the corner, small-cell marks 13px.
            if (!ready) mark(s, g, state, x + size - (card ? 20 : 13), y + (card ? 20 : 13));
        }
        if (slot != -1) s.hit(slot, x, y, size, size, true);
        // The caption starts 8px below the cell, with its expiry text resolved by timed against
        // until. It uses the bright colour for ready, now, target and gated nodes and the muted
        // colour otherwise.
        centered(s, g, TabbedScreen.timed(n.label(), until), x + size / 2, y + size + 8,
                captionWidth, 14, ready || now || goal || state.equals("gated") ? -461329 : -1494293287, clipMin, clipMax);
        b.tip(n.tip(), mx, my, x, y, size, size);
    }

    /**
     * Lays out the hero stage block: a photo plate or card background, an optional trailing
     * subject, a status-marked heading, a large value with unit, an optional bar, a subtitle, and
     * a bottom row holding one action pill and up to three art thumbnails.
     */
    static float stage(RefBlocks b, GuiGraphics g, TabsView.Block block, float x, float y, float w, float h, double mx, double my, boolean draw) {
        TabbedScreen s = b.s; String state = TabbedScreen.nz(block.state), icon = TabbedScreen.nz(block.icon);
        // A non-blank icon that is not item-style becomes the background photo (plate); an
        // item-style icon is drawn as the trailing subject instead.
        boolean item = "item".equals(block.style), plate = !icon.isBlank() && !item, dim = state.equals("dim");
        // copy is true when the block has any text, bar or pills. Only a plate without copy and
        // without an authored height takes its height from the photo's proportions.
        boolean copy = !TabbedScreen.nz(block.label).isBlank() || !TabbedScreen.nz(block.value).isBlank() || !TabbedScreen.nz(block.sub).isBlank() || block.bar >= 0 || !TabbedScreen.safe(block.pills).isEmpty();
        int[] dimensions = plate && !copy && h <= 0 ? s.photoSize(icon) : null;
        // E.g. a photo sized [400, 200] at w 300 gives min(150, 240*ky); without photo dimensions
        // the default height is 168*ky.
        float height = h > 0 ? h : dimensions != null ? Math.min(w * dimensions[1] / dimensions[0], 240 * b.ky) : 168 * b.ky;
        if (!draw || !s.visible(y, height)) return height;
        // When the height was capped, the width shrinks to keep the photo's proportions and the
        // box is centred. E.g. w 600, dims [600, 400], ky 1: height 240, fitted 360, x shifted by
        // 120.
        if (dimensions != null) { float fitted = Math.min(w, height * dimensions[0] / dimensions[1]); x += (w - fitted) / 2; w = fitted; }
        // Bleed applies only to bleed blocks shown as a sheet. It insets the top and both sides by
        // 12 but not the bottom, because ph is height minus a single bleed.
        float bleed = block.bleed && s.view.sheet() ? 12 : 0, px = x + bleed, py = y + bleed, pw = w - bleed * 2, ph = height - bleed;
        float inset = bleed != 0 ? 28 : 36, copyLeft = px + inset, copyRight = px + pw - inset;
        // Icons containing "wild" are drawn with the fixed forest-stage photo.
        if (plate) s.refPhoto(g, icon.contains("wild") ? "reference/forest-stage" : icon, px, py, pw, ph, 22);
        // The Theme.photo() resource covers everything drawn over a plate; for non-plates the
        // resource is null, which try-with-resources allows and skips on close.
        try (var photo = plate ? Theme.photo() : null) {
            if (plate && copy) {
                // Darkening gradient under the copy so that text stays legible over the photo.
                GoUi.refGradient(g, px, py, pw, ph, 22, -1676666098, 1880367123, 336863251, 1318931);
                if (block.bleed) {
                    // Rotated gradient feathers the bottom edge over the authored fade fraction.
                    float spread = ph * Math.clamp(block.fade, .10F, 1); g.pose().pushPose();
                    g.pose().translate(px + pw, py + ph - spread, 0); g.pose().mulPose(Axis.ZP.rotationDegrees(90));
                    GoUi.refGradient(g, 0, 0, spread, pw, 22, new int[]{1316369, -1726736879}); g.pose().popPose();
                }
            } else if (!plate) {
                s.refCard(g, px, py, pw, ph, false);
            }
            // dim darkens the whole box and also suppresses the trailing subject and tier emblem
            // below.
            if (dim) GoUi.roundRaw(g, px, py, pw, ph, 22, -1944840687);
            float rightEdge = copyRight;
            // Trailing subject: a slot item or an item-style icon.
            TabsView.Pic object = dim ? null : block.item > 0 ? new TabsView.Pic(block.item, "", 1, "", "") : item && !icon.isBlank() ? new TabsView.Pic(-1, icon, 1, "", "") : null;
            if (object != null) {
                // The subject size is at least 24 and at most ph-40, with a ceiling of 220 for
                // slot items and 140 for icons. The text's right edge then moves left by size plus
                // 16.
                float size = Math.max(24, Math.min(ph - 40, block.item > 0 ? 220 : 140));
                picture(b, g, object, copyRight - size, py + (ph - size) / 2, size, mx, my);
                rightEdge = copyRight - size - 16;
            } else if (!dim && block.marker != null && block.marker.pic() != null && TabbedScreen.nz(block.marker.pic().id()).startsWith("tier/")) {
                // Tier markers draw the tier emblem in the trailing slot.
                float size = Math.max(24, Math.min(ph - 40, 220));
                // substring(5) strips the "tier/" prefix to get the emblem key.
                float left = copyRight - size, top = py + (ph - size) / 2; s.tierEmblem(g, block.marker.pic().id().substring(5), left, top, size, size);
                b.tip(block.marker.pic().tip(), mx, my, left, top, size, size); rightEdge = left - 16;
            }
            // The heading sits 9% down the plate, clamped to 14..28px. Size "d1" uses 43px value
            // text, anything else 35px.
            float top = py + Math.clamp(ph * .09F, 14, 28), valueSize = "d1".equals(block.size) ? 43 : 35;
            // detailTop is where the subtitle lands, pushed down 30px when a bar row is present;
            // the bottom-row collision test uses it.
            float value = top + 34, detailTop = value + valueSize + 16 + (block.bar >= 0 ? 30 : 0);
            List<TabsView.Pill> authoredPills = TabbedScreen.safe(block.pills);
            List<TabsView.Pic> art = TabbedScreen.safe(block.art);
            int thumbs = Math.min(3, art.size());
            // Only one pill is drawn: the first primary pill, or else the first pill.
            TabsView.Pill action = authoredPills.isEmpty() ? null : authoredPills.stream().filter(TabsView.Pill::primary).findFirst().orElse(authoredPills.getFirst());
            // Pill width is clamped to 184..max(184, 42% of the plate width).
            float pillWidth = action == null ? 0 : Math.clamp(pillWidth(s, action), 184, Math.max(184, pw * .42F));
            // Bottom-row width is the pill, a 16px spacer when thumbnails follow, and 56px per
            // thumbnail minus the last 8px gap; e.g. pill 200 with 2 thumbnails gives 200+16+112-8
            // = 320.
            float artWidth = pillWidth + (pillWidth > 0 && thumbs > 0 ? 16 : 0) + thumbs * 56 - (thumbs > 0 ? 8 : 0);
            float thumbTop = py + ph - inset - 48;
            // When the 48px bottom row would start within 28px of the detail text, the row moves
            // right against rightEdge and text lines that reach down to it stop 12px before it.
            // Each text line checks its own bottom against thumbTop to choose textEdge or
            // rightEdge.
            boolean artBelowText = artWidth > 0 && thumbTop < detailTop + 28;
            float artX = artBelowText ? Math.max(copyLeft, rightEdge - artWidth) : copyLeft;
            float textEdge = artBelowText ? artX - 12 : rightEdge;
            // Leading status mark before the heading.
            float leadingX = copyLeft;
            // Done shows a check and shifts the heading by 20px; presence states show an 8px dot
            // and shift it by 16px.
            if (state.equals("done")) { s.refIcon(g, "check", leadingX, top + 0.5F, 14, -7353445); leadingX += 20; }
            else if (state.equals("live") || state.equals("away") || state.equals("offline")) {
                GoUi.roundRaw(g, leadingX, top + 3.5F, 8, 8, 4, state.equals("live") ? -7353445 : state.equals("away") ? -874585 : -1494293287);
                leadingX += 16;
            }
            // The heading narrows to textEdge only if its 15px line would reach the bottom row.
            s.refText(g, TabbedScreen.timed(block.label, block.until), leadingX, top, (top + 15 > thumbTop ? textEdge : rightEdge) - leadingX, 15, plate ? PHOTO_CAPTION : -1494293287, false);
            float textX = copyLeft;
            // A lead picture of 48px is centred on the value line and pushes the value 60px right.
            if (block.lead != null) { picture(b, g, block.lead, textX, value + (valueSize - 48) / 2, 48, mx, my); textX += 60; }
            float stageEdge = value + valueSize > thumbTop ? textEdge : rightEdge;
            // The value is bold and fitted to the space before the edge, but never wider than two
            // thirds of the plate.
            String metric = s.ui.fit(TabbedScreen.timed(block.value, block.until), Math.max(0, Math.min(stageEdge - textX, pw * .67F)), valueSize, true);
            s.ui.text(g, metric, textX, value, valueSize, -461329, true);
            if (!TabbedScreen.nz(block.unit).isEmpty()) {
                // The unit follows the fitted value by 12px and drops by 85% of the size
                // difference so it rests near the value's baseline.
                float unitX = textX + s.ui.width(metric, valueSize, true) + 12;
                s.refText(g, block.unit, unitX, value + (valueSize - 16) * .85F, stageEdge - unitX, 16, plate ? PHOTO_SUB : -1494293287, false);
            }
            float detail = value + valueSize + 16;
            if (block.bar >= 0) {
                float barEdge = detail + 17 > thumbTop ? textEdge : rightEdge;
                float width = Math.min(Math.min(360, pw * .40F), Math.max(0, barEdge - copyLeft));
                // The spring key includes the icon and value text, so each stage animates its own
                // fill from 0 toward the clamped bar; the drawn width is floored at 0 in case the
                // spring dips below it.
                float fill = s.springs.to("bar:stage:" + icon + ":" + TabbedScreen.nz(block.value), 0, TabbedScreen.clamp(block.bar), Springs.FILL);
                GoUi.roundRaw(g, copyLeft, detail + 5, width, 6, 3, plate ? 870764971 : TRACK);
                // A live stage at 25% or less fill switches the bar to the warning colour.
                GoUi.roundRaw(g, copyLeft, detail + 5, width * Math.max(0, fill), 6, 3, state.equals("live") && block.bar <= 0.25F ? -874585 : -521877611);
                // The bar text starts 16px after the bar and gets the remaining width up to
                // barEdge.
                s.refText(g, block.barText, copyLeft + width + 16, detail, barEdge - copyLeft - width - 16, 17, -461329, false);
                detail += 30;
            }
            s.refText(g, TabbedScreen.timed(block.sub, block.until), copyLeft, detail, (detail + 16 > thumbTop ? textEdge : rightEdge) - copyLeft, 16, RefBlocks.color(block.subColor, plate ? PHOTO_SUB : -1494293287), false);
            // Drawing the pill advances artX past it, so the thumbnails follow on the same row.
            if (action != null) { pill(b, g, action, artX, thumbTop, pillWidth, 48, mx, my); artX += pillWidth + 16; }
            // Each of up to three thumbnails is a 48px cell on a 56px pitch, with its picture
            // inset 8px at 32px.
            for (int i = 0; i < thumbs; i++) {
                float cellX = artX + i * 56;
                GoUi.roundRaw(g, cellX, thumbTop, 48, 48, 12, CELL); GoUi.ringRaw(g, cellX, thumbTop, 48, 48, 12, 1, CELL_RING);
                picture(b, g, art.get(i), cellX + 8, thumbTop + 8, 32, mx, my);
            }
        }
        return height;
    }

    /**
     * Lays out place cards in a grid of block.cols columns and returns the total height. An empty
     * list takes no space.
     */
    static float places(RefBlocks b, GuiGraphics g, TabsView.Block block, float x, float y, float w, float h, double mx, double my, boolean draw) {
        TabbedScreen s = b.s; List<TabsView.Place> places = TabbedScreen.safe(block.places);
        if (places.isEmpty()) return 0;
        // Columns below 1 count as 1, and rows is the rounded-up division, e.g. 5 places in 2
        // columns give 3 rows.
        int columns = Math.max(1, block.cols), rows = (places.size() + columns - 1) / columns;
        // block.cell may hold [width, height, gap, rowGap] in authored units scaled by kx/ky;
        // entries that are absent fall back to 24px gaps and to widths and heights derived from
        // the box. E.g. w 600, 3 columns, gap 24 give cells (600-48)/3 = 184 wide.
        float[] grid = block.cell; float gap = grid != null && grid.length > 2 ? grid[2] * b.kx : 24;
        float rowGap = grid != null && grid.length > 3 ? grid[3] * b.ky : 24;
        float width = grid != null && grid.length > 0 && grid[0] > 0 ? grid[0] * b.kx : (w - gap * (columns - 1)) / columns;
        // Without an authored height, a given h is shared evenly between rows; otherwise 0 defers
        // to each place's size code.
        float authoredHeight = grid != null && grid.length > 1 && grid[1] > 0 ? grid[1] * b.ky : (h > 0 ? (h - rowGap * (rows - 1)) / rows : 0);
        // The block's first primary pill is only handed to wide places in the selected state, as
        // their footer action.
        TabsView.Pill primary = TabbedScreen.safe(block.pills).stream().filter(TabsView.Pill::primary).findFirst().orElse(null);
        float cursor = y, rowHeight = 0;
        for (int i = 0; i < places.size(); i++) {
            TabsView.Place place = places.get(i); String size = TabbedScreen.nz(place.size());
            // Height by size code: P 168*ky, W 120*ky, T 16:9 of the width but at least 150,
            // others 176*ky.
            float tall = authoredHeight > 0 ? authoredHeight : size.equals("P") ? 168 * b.ky : size.equals("W") ? 120 * b.ky : size.equals("T") ? Math.max(150, width * 9 / 16) : 176 * b.ky;
            // Every columns-th place starts a new row below the tallest cell of the previous one.
            // E.g. 5 places, 2 columns, all 176 tall, row gap 24: rows at 0, 200 and 400, and the
            // result is 576.
            if (i % columns == 0 && i > 0) { cursor += rowHeight + rowGap; rowHeight = 0; }
            rowHeight = Math.max(rowHeight, tall);
            // Visibility is tested per cell, so off-screen cells still count toward the height but
            // are not drawn.
            if (draw && s.visible(cursor, tall))
                place(b, g, block, place, x + i % columns * (width + gap), cursor, width, tall,
                        size.equals("W") && "selected".equals(place.state()) ? primary : null, mx, my);
        }
        return cursor - y + rowHeight;
    }

    /**
     * Builds a copy of the place carrying only what the shared refPlace background needs: the
     * image with its "place/shop_card_" prefix remapped, the name only when textRail is set, the
     * series, and the state only when it is "plus". Everything else is blanked, so the text drawn
     * below is not doubled.
     */
    private static TabsView.Place bare(TabsView.Place p, boolean textRail) {
        return new TabsView.Place(p.size(), TabbedScreen.nz(p.image()).replace("place/shop_card_", "reference/shop-legacy/"), "", textRail ? p.name() : "", "", "", "", -1, -1, -1, -1, "plus".equals(p.state()) ? "plus" : "", -1, 0, 0, 0, null, "", p.series(), null, null, -1, "", false);
    }

    /**
     * Draws one place card: background through refPlace, state overlays and chips, an eyebrow
     * chip, then a footer with lead icon, pips, a right-side status, a caption or action button,
     * and a bottom bar.
     */
    private static void place(RefBlocks b, GuiGraphics g, TabsView.Block block, TabsView.Place place, float x, float y,
                              float w, float h, TabsView.Pill selected, double mx, double my) {
        TabbedScreen s = b.s; String state = TabbedScreen.nz(place.state()), size = TabbedScreen.nz(place.size());
        boolean compact = size.equals("C"), tall = size.equals("T"), blocked = s.blocked(place.travel());
        // Read-only cards, which have no slot or are in the here or dim state, get neither glow
        // nor a click region.
        boolean readOnly = place.slot() < 0 || state.equals("here") || state.equals("dim");
        boolean unavailable = blocked || state.equals("lock") || state.equals("dim") || state.equals("unselected"), current = state.equals("here");
        boolean active = state.equals("active"), selectedRow = state.equals("selected");
        int slot = TabbedScreen.enc(place.slot(), place.variant()); String subtitle = blocked ? TabbedScreen.nz(s.view.blocked()) : TabbedScreen.timed(place.sub(), place.until());
        float ink = 23;
        // Blocked travel also passes -1 to lift, so a blocked card does not glow.
        try (var lift = s.lift(g, readOnly || blocked ? -1 : slot, x, y, w, h, mx, my, false)) {
            // The text rail is used only on non-compact cards without a selected pill; with a
            // pill, the name is drawn in the footer instead so it can be truncated before the
            // pill.
            s.refPlace(g, bare(place, !compact && selected == null), x, y, w, h, mx, my);
            try (var photo = Theme.photo()) {
                if (unavailable) GoUi.roundRaw(g, x, y, w, h, 22, state.equals("unselected") ? 1192498705 : -1944840687);
                if (selectedRow) GoUi.ringRaw(g, x, y, w, h, 22, 1.5F, SELECT);
                if (state.equals("lock")) GoUi.roundRaw(g, x + w - 41, y + 11, 30, 30, 15, -1944840687);
                // Active cards pass an empty state, for which mark draws nothing, so only the
                // status chip shows.
                mark(s, g, state.equals("active") ? "" : state, x + w - 26, y + 26);
                // Status chips use slot -1, so they are decorative and take no clicks; they are
                // anchored 16px from the right edge.
                if (current) photoChip(s, g, "현재 위치", -1, x + w - 106, y + 16, 90, 32, mx, my);
                else if (active) photoChip(s, g, "진행 중", -1, x + w - 96, y + 16, 80, 32, mx, my);
                // Compact cards, and tall cards in compact blocks, draw no footer; the name and
                // subtitle appear only as a tooltip.
                if (compact || (tall && block.compact)) { b.tip(TabbedScreen.nz(place.name()) + (subtitle.isEmpty() ? "" : " · " + subtitle), mx, my, x, y, w, h); }
                else {
                    float left = x + ink, right = x + w - ink, foot = y + h - 76;
                    float actionX = 0, actionWidth = 0;
                    if (selected != null) {
                        // The action pill's width is clamped to 184..360 and to the card's inner
                        // width, and the text area's right edge then stops 12px short of it.
                        actionWidth = Math.min(w - ink * 2, Math.clamp(pillWidth(s, selected), 184, 360));
                        actionX = right - actionWidth;
                        pill(b, g, selected, actionX, y + h - ink - 48, actionWidth, 48, mx, my);
                        right = actionX - 12;
                        // The name shares the footer row and truncates before the action pill.
                        s.refText(g, place.name(), left, y + h - 48, right - left, h >= 250 ? 30 : 21, -461329, true);
                    }
                    String eyebrow = TabbedScreen.nz(place.cornerText());
                    float eyebrowX = x + 16;
                    if (place.corner() != null) { picture(b, g, place.corner(), eyebrowX, y + 19, 26, mx, my); eyebrowX += 32; }
                    if (!eyebrow.isEmpty()) {
                        // Leave room for the status chip in the opposite corner.
                        float width = Math.max(40, Math.min(x + w - (current || active ? 122 : 52) - eyebrowX, s.ui.width(eyebrow, 16, false) + 28));
                        photoChip(s, g, eyebrow, place.cornerSlot(), eyebrowX, y + 16, width, 32, mx, my);
                    } else if (place.corner() != null && place.cornerSlot() >= 0) {
                        // A corner picture without text still gets a click region around it when
                        // it has a slot.
                        s.hit(place.cornerSlot(), x + 12, y + 12, 34, 40, true);
                    }
                    if (place.lead() != null) { picture(b, g, place.lead(), left, foot - 4, 22, mx, my); left += 30; }
                    else if (!TabbedScreen.nz(place.leadTex()).isEmpty()) { if (place.leadTex().startsWith("tier/")) s.tierEmblem(g, place.leadTex().substring(5), left, foot - 4, 22, 22); else s.refPhoto(g, place.leadTex(), left, foot - 4, 22, 22, 5); left += 30; }
                    // The first pipsDone pips are filled and the rest outlined, on a 14px pitch
                    // 22px above the footer.
                    for (int i = 0; i < place.pips(); i++) {
                        float pipX = x + ink + i * 14, pipY = foot - 22;
                        if (i < place.pipsDone()) GoUi.roundRaw(g, pipX, pipY, 8, 8, 4, -461329);
                        else GoUi.ringRaw(g, pipX, pipY, 8, 8, 4, 1, 0x66FFFFFF);
                    }
                    // The status is fitted to 60% of the footer row and right-aligned. A ▲ or ▼
                    // prefix picks its colour, it gets its own click region through slot2 unless
                    // the card is blocked, and the row's right edge then shrinks past it.
                    String status = s.ui.fit(TabbedScreen.timed(place.sub2(), place.until()), Math.max(0, (right - left) * .60F), 14, false);
                    if (!status.isEmpty()) {
                        float width = s.ui.width(status, 14, false);
                        s.ui.right(g, status, right, foot, 14, status.startsWith("▲") ? -874585 : status.startsWith("▼") ? BLUE : -1494293287, false);
                        if (place.slot2() >= 0 && !blocked) s.hit(TabbedScreen.enc(place.slot2(), place.variant2()), right - width - 8, foot - 8, width + 16, 30, true);
                        right -= width + 12;
                    }
                    String caption = dots(TabbedScreen.timed(place.rule(), place.until()));
                    // The footer line is the subtitle alone when the card is blocked or has no
                    // caption, the caption alone when there is no subtitle, and otherwise both
                    // joined with " · ".
                    String line = blocked || caption.isEmpty() ? subtitle : subtitle.isEmpty() ? caption : subtitle + " · " + caption;
                    boolean fullCaption = false;
                    TabsView.Act command = place.act();
                    // A command replaces the text line with a button sized to its label plus 32,
                    // kept between 40px and the free width, and disabled when the command's own
                    // travel is blocked.
                    if (command != null && !blocked) {
                        boolean actionBlocked = s.blocked(command.travel());
                        String action = actionBlocked ? TabbedScreen.nz(s.view.blocked()) : TabbedScreen.nz(command.label());
                        s.refButton(g, action, TabbedScreen.enc(command.slot(), command.variant()), left, foot - 11,
                                Math.max(40, Math.min(right - left, s.ui.width(action, 16, false) + 32)), 36, false,
                                command.slot() >= 0 && !actionBlocked, mx, my);
                    } else {
                        s.refText(g, line, left, foot, right - left, 14, blocked ? -874585 : unavailable ? -1711279395 : PLACE_SUB, false);
                        // fullCaption records that the line fits without clipping, so the caption
                        // tooltip below is not needed.
                        fullCaption = !blocked && s.ui.width(line, 14, false) <= right - left;
                    }
                    // Thin progress strip along the bottom edge, except on tall cards.
                    if (place.bar() >= 0 && !tall) {
                        GoUi.roundRaw(g, x + ink, y + h - 14, w - ink * 2, 4, 2, 870764971);
                        GoUi.roundRaw(g, x + ink, y + h - 14, (w - ink * 2) * TabbedScreen.clamp(place.bar()), 4, 2, place.bar() <= .25F ? -874585 : -521877611);
                    }
                    // The caption tooltip appears only when the caption was clipped or not shown,
                    // and not while the pointer is over the selected pill.
                    if (!caption.isEmpty() && !fullCaption && (selected == null || !s.over(mx, my, actionX, y + h - ink - 48, actionWidth, 48)))
                        b.tip(caption, mx, my, x, y, w, h);
                    if (blocked) b.tip(s.view.blocked(), mx, my, x, y, w, h);
                }
            }
        }
        // The card-wide click region is registered after the lift closes, and is marked inactive
        // while travel is blocked.
        if (!readOnly) s.hit(slot, x, y, w, h, !blocked);
    }

    /**
     * Lays out a single row of item nodes with captions and returns the height used. Cells shrink
     * to fit the width, and gaps shrink first.
     */
    static float tray(RefBlocks b, GuiGraphics g, TabsView.Block block, float x, float y, float w, float h, double mx, double my, boolean draw) {
        TabbedScreen s = b.s; List<TabsView.Node> nodes = TabbedScreen.safe(block.nodes); float[] grid = block.cell;
        // One node with a subtitle adds a second caption line to every node.
        int count = nodes.size(); boolean second = false; for (TabsView.Node n : nodes) second |= !TabbedScreen.nz(n.sub()).isEmpty();
        // The cell size comes from cell[0] (default 56) and the gap from cell[2] (default 8), both
        // scaled by kx.
        float source = grid != null && grid.length > 0 && grid[0] > 0 ? grid[0] : 56, cell = source * b.kx;
        float gap = (grid != null && grid.length > 2 && grid[2] > 0 ? grid[2] : 8) * b.kx, size = cell;
        // chrome is the caption space under a cell (26, plus 15 with subtitles); an authored
        // height limits the cell to h - chrome but never below 24.
        float chrome = 26 + (second ? 15 : 0); if (h > 0) size = Math.min(size, Math.max(24, h - chrome));
        float pitch = cell + gap;
        // E.g. 5 nodes, cell 56, gap 8, w 280: 312 > 280, so the gap becomes max(6, 0) = 6; 304
        // still exceeds 280, so size = (280-24)/5 = 51.2.
        if (count > 1 && (count - 1) * pitch + cell > w) {
            cell = size;
            // Shrink the gap first (down to 6), then the cells, until the row fits.
            if (count * size + (count - 1) * gap > w) { gap = Math.max(6, (w - count * size) / (count - 1)); if (count * size + (count - 1) * gap > w) size = cell = (w - (count - 1) * gap) / count; }
            pitch = size + gap;
        } else if (count == 1) { cell = Math.min(cell, w); size = Math.min(size, cell); }
        // The natural height is the cell plus its chrome; an authored h replaces it.
        float captionTop = size + chrome; float sourceHeight = h > 0 ? h : captionTop;
        if (!draw || !s.visible(y, sourceHeight)) return sourceHeight;
        // inset centres a shrunken cell within its slot, and top centres the row vertically within
        // the authored height.
        float inset = (cell - size) / 2, top = y + Math.max(0, (sourceHeight - captionTop) / 2);
        for (int i = 0; i < count; i++) {
            TabsView.Node n = nodes.get(i); float itemX = x + inset + i * pitch;
            node(b, g, n, itemX, top, size, pitch - 8, x, x + w, block.until, mx, my);
            // Subtitles sit 25px below the cell, are limited to the pitch minus 8, and are clipped
            // to the tray.
            if (second) centered(s, g, TabbedScreen.timed(n.sub(), block.until), itemX + size / 2, top + size + 25, pitch - 8, 12, -1494293287, x, x + w);
        }
        return sourceHeight;
    }

    /**
     * Draws one track segment from left to right centred on y. fill is an absolute x, and only the
     * part up to min(right, fill) is coloured. Segments under 1px wide are skipped.
     */
    private static void bar(GuiGraphics g, float left, float right, float y, float height, float fill) {
        if (right - left < 1) return;
        GoUi.roundRaw(g, left, y - height / 2, right - left, height, height / 2, TRACK);
        if (fill > left + .5F) GoUi.roundRaw(g, left, y - height / 2, Math.min(right, fill) - left, height, height / 2, -521877611);
    }

    /**
     * Lays out a progress track in one of several styles: "cells" (banded grid), "path" (large
     * node cells on a line), "dots", "steps", the positioned "line"/"ladder" styles, and a default
     * evenly spaced style. Returns the height used.
     */
    static float track(RefBlocks b, GuiGraphics g, TabsView.Block block, float x, float y, float w, float h, double mx, double my, boolean draw) {
        TabbedScreen s = b.s; List<TabsView.Node> nodes = TabbedScreen.safe(block.nodes); String style = TabbedScreen.nz(block.style);
        int count = nodes.size(); boolean grid = style.equals("cells"), vertical = style.equals("path"), compact = style.equals("dots");
        boolean icons = false, descriptions = false, second = false, markedNow = false;
        // One pass gathers the flags that decide the natural height: pictures, labels, subtitles
        // and a now node.
        for (TabsView.Node n : nodes) { icons |= n.pic() != null; descriptions |= !TabbedScreen.nz(n.label()).isEmpty(); second |= !TabbedScreen.nz(n.sub()).isEmpty(); markedNow |= "now".equals(n.state()); }
        String caption = grid ? dots(TabbedScreen.timed(block.right, block.until)) : "";
        // The default style reserves 44px above the line for 36px node pictures when any node has
        // one.
        float top = grid || vertical || compact || !icons ? 0 : 44;
        // E.g. the default style with pictures and labels, no subtitles and a now node gives 44 +
        // 20 + 25 = 89; an authored h overrides all of these.
        float height = h > 0 ? h : grid ? 108 : vertical ? 128 : compact ? (markedNow ? 44 : 32) : top + 20 + (descriptions || second ? 25 : (markedNow ? 14 : 0)) + (second ? 17 : 0);
        // A grid caption needs at least 152px because its capsule sits at y+116 and is 36 tall.
        if (!caption.isEmpty()) height = Math.max(height, 152);
        // An empty track still reports its height but draws nothing.
        if (!draw || count == 0 || !s.visible(y, height)) return height;
        if (grid) {
            // Grid nodes fill bands (5 by default when no band labels are given), each band
            // holding rows = ceil(count/bands) segments side by side. Node i goes in band i/rows,
            // column i%rows; e.g. 12 nodes in 4 bands give 3 per band, and node 7 is band 2,
            // column 1.
            int bands = Math.max(1, TabbedScreen.safe(block.bands).isEmpty() ? 5 : block.bands.size()), rows = Math.max(1, (count + bands - 1) / bands);
            float gap = 24, width = (w - gap * (bands - 1)) / bands;
            // The space between segments is at most 4px and at most 20% of a segment's share of
            // the band width.
            float inset = Math.min(4, width / rows * .20F), size = (width - inset * (rows - 1)) / rows, yy = y + 48;
            for (int i = 0; i < count; i++) {
                TabsView.Node n = nodes.get(i); int column = i % rows;
                int slot = TabbedScreen.enc(n.slot(), n.variant()); float bandX = x + i / rows * (width + gap), itemX = bandX + column * (size + inset); String itemState = TabbedScreen.nz(n.state());
                try (var lift = s.lift(g, slot, itemX - inset / 2, yy - 8, size + inset, 30, mx, my, false)) {
                    GoUi.roundRaw(g, itemX, yy, size, 14, 5, itemState.equals("done") ? -521877611 : TRACK);
                    if (lift.glow > .01F) GoUi.roundRaw(g, itemX, yy, size, 14, 5, TabbedScreen.faded(872415231, lift.glow));
                    if (itemState.equals("now")) { GoUi.ringRaw(g, itemX, yy, size, 14, 5, 1.5F, -461329); s.refCenter(g, "▲", itemX - 10, yy + 19, size + 20, 12, -461329, false); }
                    else if (itemState.equals("target")) GoUi.ringRaw(g, itemX, yy, size, 14, 5, 1.5F, SELECT);
                }
                // Only the last segment of each band carries that node's gifts and unlocks,
                // stacked leftward from the band edge in 36px steps with 4px gaps.
                if (column == rows - 1) { // Gifts, then unlocks, stack leftwards from the band's right edge.
                    float cursor = bandX + width;
                    for (TabsView.Pic gift : TabbedScreen.safe(n.gifts())) { cursor -= 36; picture(b, g, gift, cursor, y, 36, mx, my); cursor -= 4; }
                    for (TabsView.Pic unlock : TabbedScreen.safe(n.unlocks())) { cursor -= 36; GoUi.ringRaw(g, cursor, y, 36, 36, 18, 1, 0x66FFFFFF); picture(b, g, unlock, cursor + 6, y + 6, 24, mx, my); cursor -= 4; }
                }
                if (slot != -1) s.hit(slot, itemX - inset / 2, yy - 8, size + inset, 30, true);
                b.tip(n.tip(), mx, my, itemX - inset / 2, yy - 8, size + inset, 30);
            }
            List<String> axis = TabbedScreen.safe(block.bands);
            for (int i = 0; i < axis.size(); i++) s.refCenter(g, axis.get(i), x + i * (width + gap), y + 90, width, 14, -1494293287, false);
            if (!caption.isEmpty()) {
                if (block.rightSlot >= 0) {
                    // Without an authored lead, the first node gift serves as the capsule's picture.
                    TabsView.Pic proof = block.lead != null ? block.lead : nodes.stream().filter(node -> !TabbedScreen.safe(node.gifts()).isEmpty()).map(node -> node.gifts().getFirst()).findFirst().orElse(null);
                    // The capsule is sized to its caption plus 32px, plus 24 for a picture, capped
                    // at the track width and right-aligned.
                    float proofWidth = proof == null ? 0 : 24, compactWidth = Math.min(w, s.ui.width(caption, 16, false) + 32 + proofWidth), compactX = x + w - compactWidth;
                    try (var lift = s.lift(g, block.rightSlot, compactX, y + 116, compactWidth, 36, mx, my, false)) {
                        RefKit.capsule(g, compactX, y + 116, compactWidth, 36, false, true, lift.glow);
                        if (proof != null) s.refPic(g, proof, compactX + 14, y + 124, 20);
                        s.refText(g, caption, compactX + 16 + proofWidth, y + 126, compactWidth - 32 - proofWidth, 16, -461329, false);
                    }
                    s.hit(block.rightSlot, compactX, y + 116, compactWidth, 36, true);
                } else s.ui.right(g, s.ui.fit(caption, w, 15, false), x + w, y + 126, 15, -1494293287, false);
            }
            return height;
        }
        // The line, ladder and steps styles position nodes by each node's authored at value; the
        // others space nodes evenly.
        boolean stepped = style.equals("steps"), line = style.equals("line") || style.equals("ladder") || stepped;
        // For path, the dot radius is half of height minus 40, clamped to 20..44; e.g. height 128
        // gives 44.
        float dot = vertical ? Math.clamp((height - 40) / 2, 20, 44) : compact ? 7 : stepped ? 12 : 8;
        // The positioned styles inset the line by 12px (22 for steps) scaled by kx; the others
        // inset by the dot radius, so end nodes stay inside the box.
        float inset = line ? (stepped ? 22 : 12) * b.kx : dot, startX = x + inset, endX = x + w - inset;
        float trackY = vertical ? y + dot + Math.max(0, (height - (dot * 2 + 40)) / 2)
                : compact ? y + Math.min(height / 2, 24) : y + (h > 0 ? Math.max(top + 10, 34 * b.ky) : top + 10);
        float[] points = new float[count];
        // E.g. three evenly spaced nodes sit at 0, 0.5 and 1 of the span; a single node is
        // centred.
        for (int i = 0; i < count; i++) points[i] = startX + (endX - startX) * (line ? TabbedScreen.clamp(nodes.get(i).at()) : count == 1 ? .5F : i / (float) (count - 1));
        // The spring key combines the style, the block's at pair when present, and the node count,
        // so each track animates its own fill.
        String phase = ""; if (block.at != null && block.at.length > 1) phase = block.at[0] + "," + block.at[1]; phase += ":" + count; String barKey = "bar:track:" + style + ":" + phase;
        // Progress becomes an x coordinate; with no bar it sits just left of the start, so nothing
        // is coloured.
        float progress = block.bar >= 0 ? startX + (endX - startX) * s.springs.to(barKey, 0, TabbedScreen.clamp(block.bar), Springs.FILL) : startX - 1;
        float track = vertical ? 4 : compact ? 2 : stepped ? 5 : 6, marks = stepped ? 0 : dot + (vertical ? 8 : 4), cursor = startX;
        // The line is drawn in the gaps between marks, leaving a gap of marks on each side of a
        // node. cursor never moves backward when nodes overlap, and steps use no gap, so their
        // line is continuous.
        for (int i = 0; i < count; i++) { bar(g, cursor, points[i] - marks, trackY, track, progress); cursor = Math.max(cursor, points[i] + marks); }
        bar(g, cursor, endX, trackY, track, progress);
        // Each label's width is an even share of the track minus 8, clamped to 48..150 (220 for
        // path).
        float logicalCell = Math.clamp(w / count - 8, 48, vertical ? 220 : 150);

        for (int i = 0; i < count; i++) {
            TabsView.Node n = nodes.get(i); String nodeState = TabbedScreen.nz(n.state()); float center = points[i];
            if (vertical) {
                // Path nodes are drawn as full node cells of side dot*2 centred on the line.
                node(b, g, n, center - dot, trackY - dot, dot * 2, logicalCell, x, x + w, block.until, mx, my);
                centered(s, g, n.sub(), center, trackY + dot + 26, logicalCell, 13, -1494293287, x, x + w);
            } else if (stepped) {
                // Any state beginning with "done" counts as done; any ending in "target" is ringed
                // as current.
                boolean done = nodeState.startsWith("done"), current = nodeState.endsWith("target");
                int slot = TabbedScreen.enc(n.slot(), n.variant()); float stepHit = dot + 8;
                try (var lift = s.lift(g, slot, center - stepHit, y, stepHit * 2, height, mx, my, false)) {
                    if (lift.glow > .01F) GoUi.roundRaw(g, center - dot - 6, trackY - dot - 6, dot * 2 + 12, dot * 2 + 12, dot + 6, TabbedScreen.faded(654311423, lift.glow));
                    if (current) GoUi.ringRaw(g, center - dot - 6, trackY - dot - 6, dot * 2 + 12, dot * 2 + 12, dot + 6, 2, SELECT);
                    if (done) GoUi.roundRaw(g, center - dot, trackY - dot, dot * 2, dot * 2, dot, -521877611);
                    else { GoUi.roundRaw(g, center - dot, trackY - dot, dot * 2, dot * 2, dot, LOCKED); GoUi.ringRaw(g, center - dot, trackY - dot, dot * 2, dot * 2, dot, 1, 1090519039); s.refIcon(g, "lock", center - 6, trackY - 6, 12, -924197691); }
                    centered(s, g, n.label(), center, trackY + dot + 12, logicalCell, 16, done ? -461329 : -1494293287, current, x, x + w);
                    if (TabbedScreen.safe(n.subSpans()).isEmpty()) centered(s, g, n.sub(), center, trackY + dot + 36, logicalCell, 14, 1760156869, x, x + w);
                    else centeredSpans(s, g, n.subSpans(), center, trackY + dot + 36, 14, x, x + w);
                }
                if (slot != -1) s.hit(slot, center - stepHit, y, stepHit * 2, height, true);
                b.tip(n.tip(), mx, my, center - stepHit, y, stepHit * 2, height);
            } else {
                boolean done = nodeState.equals("done"), now = nodeState.equals("now"), current = nodeState.equals("target");
                boolean ready = nodeState.equals("ready");
                // Unemphasised marks are 2px smaller, and the click column is at least 36px wide.
                float mark = compact || now || current || ready ? dot : dot - 2, hitHalf = Math.max(18, mark);
                int slot = TabbedScreen.enc(n.slot(), n.variant());
                try (var lift = s.lift(g, slot, center - hitHalf, y, hitHalf * 2, height, mx, my, false)) {
                    if (lift.glow > .01F) GoUi.roundRaw(g, center - mark - 5, trackY - mark - 5, mark * 2 + 10, mark * 2 + 10, mark + 5, TabbedScreen.faded(654311423, lift.glow));
                    if (done) GoUi.roundRaw(g, center - mark, trackY - mark, mark * 2, mark * 2, mark, -521877611);
                    else GoUi.ringRaw(g, center - mark, trackY - mark, mark * 2, mark * 2, mark, now || ready ? 2 : current ? 1.5F : 1, current ? SELECT : ready ? -521877611 : now ? -461329 : 1090519039);
                    if (ready) GoUi.roundRaw(g, center - 3, trackY - 3, 6, 6, 3, -521877611);
                    if (n.pic() != null) picture(b, g, n.pic(), center - 18, y, 36, mx, my);
                    if (!compact) {
                        centered(s, g, n.label(), center, trackY + dot + 8, logicalCell, 13, (now || current) ? -461329 : -1494293287, x, x + w);
                        if (TabbedScreen.safe(n.subSpans()).isEmpty()) centered(s, g, n.sub(), center, trackY + dot + 25, logicalCell, 12, 1760156869, x, x + w);
                        else centeredSpans(s, g, n.subSpans(), center, trackY + dot + 25, 12, x, x + w);
                    }
                    // A ▲ points at the now node when no label would otherwise show under it.
                    if (now && (compact || TabbedScreen.nz(n.label()).isEmpty())) {
                        s.refCenter(g, "▲", center - 10, trackY + dot + 3, 20, 12, -461329, false);
                    }
                }
                if (slot != -1) s.hit(slot, center - hitHalf, y, hitHalf * 2, height, true);
                b.tip(n.tip(), mx, my, center - hitHalf, y, hitHalf * 2, height);
            }
        }
        return height;
    }

    /**
     * Lays out the territory map: "mini" draws a 16:9 map, and the full style draws a square map
     * under an optional caption row. Returns the height.
     */
    static float territory(RefBlocks b, GuiGraphics g, TabsView.Block block, float x, float y, float w, float h, double mx, double my, boolean draw) {
        TabbedScreen s = b.s; boolean compact = "mini".equals(block.style);
        float viewport = s.areaBottom - s.areaTop;
        if (compact) {
            // The mini map is 16:9 of the width, capped at the viewport height when known. Its
            // corner radius is 22 when the smaller side is at least 120, else 12.
            float height = h > 0 ? h : viewport > 0 ? Math.min(w * 9 / 16, viewport) : w * 9 / 16;
            if (draw && s.visible(y, height)) s.referenceMap(g, block, x, y, w, height, Math.min(w, height) >= 120 ? 22 : 12, mx, my, false);
            return height;
        }
        // A label adds a 34px caption row above the map.
        float caption = TabbedScreen.nz(block.label).isEmpty() ? 0 : 34;
        // The square side is the width, limited by the authored height minus the caption or,
        // without one, by the viewport minus the caption and 52px but not below 120; e.g. viewport
        // 500 with a caption gives min(w, 414).
        float size = w; if (h > 0) size = Math.min(size, h - caption);
        else if (viewport > 0) size = Math.min(size, Math.max(120, viewport - caption - 52));
        float height = caption + size;
        if (draw && s.visible(y, Math.max(1, height))) {
            if (caption > 0) {
                // The label takes 60% of the width and the right-hand text is fitted to 38%, so
                // the two do not overlap.
                s.refText(g, block.label, x, y + 4, w * .6F, 15, -1494293287, false);
                if (!TabbedScreen.nz(block.right).isEmpty()) s.ui.right(g, s.ui.fit(block.right, w * .38F, 13, false), x + w, y + 5, 13, 1760156869, false);
            }
            s.referenceMap(g, block, x, y + caption, size, size, 23, mx, my, true);
            return height;
        }
        return height;
    }
}

/*
 * Draws the reference-style widgets of a tabbed screen: centred text, cards, capsule buttons,
 * pills, chips, pictures and cover-cropped photos. It also walks the view's block tree to gather
 * blocks, places, rows and pills. Drawing helpers register their hit areas through hit() with the
 * same rectangle they drew, so clicks and tooltips line up with what is on screen. Pressed widgets
 * draw inside a Lift returned by lift(), and closing the Lift undoes its pose push, fade change,
 * shading and entering count. The static fade field is shared ink state, read back through
 * inkFade().
 */
package local.irochionline.screen;
import com.mojang.blaze3d.systems.RenderSystem;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public final class TabbedScreen extends GoScreen {
    /**
     * Every tree helper and pageKey read this view directly, so it must be set before they run.
     */
    TabsView view;
    /** ink fade factor returned by inkFade(); saved and restored by Lift */
    static float fade = 1f;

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

    /**
     * Closes the state lift() opened; each flag records which part is to be undone.
     */
    final class Lift implements AutoCloseable {
        private final GuiGraphics g;
        private final boolean pushed, faded, wave;
        private final float before;
        final float glow;
        Lift(GuiGraphics g, boolean pushed, boolean faded, boolean wave, float before, float glow) {
            this.g = g; this.pushed = pushed; this.faded = faded; this.wave = wave;
            this.before = before; this.glow = glow;
        }
        @Override public void close() {
            // Flushing before the pose pop and the fade restore draws queued geometry under the
            // lifted pose and fade.
            if (faded) g.flush();
            if (pushed) g.pose().popPose();
            if (faded) fade = before;
            if (faded) unshade();
            // The entering count goes down only when this lift set the wave flag.
            if (wave) entering--;
        }
    }
}

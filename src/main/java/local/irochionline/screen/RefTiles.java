/*
 * Draws the tile-style blocks of a tabbed screen: tile grids, square item grids, a player model
 * with equipment cells, a hero card, a badge row and a party row. Each block method takes a block,
 * a box and a paint flag, and returns the height it needs. When paint is false, or the box is off
 * screen, it only measures, so callers can lay out first and draw later. Drawing goes through the
 * TabbedScreen held by RefBlocks for cards, pictures, text, hover lift, spring animation and hit
 * areas. Hit areas are registered after each box is drawn. Two static maps persist across frames:
 * per-sprite vertical offsets for pixelmon sprite items, and the single display-only remote player
 * used for players not present in the world.
 */
package local.irochionline.screen;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.NativeImage;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;

/** Tile / grid / hero / badge / party 블록 렌더링. */
final class RefTiles {
    /**
     * Packed ARGB colors for cells, rings, states, chips and text. The _LIT variants are the
     * targets that blend moves toward as hover glow rises.
     */
    private static final int CELL = 589437459;
    private static final int CELL_LIT = 468112562;
    private static final int CELL_RING = 234881023;
    private static final int CELL_RING_LIT = 988271795;
    private static final int PICK_RING = -1881292649;
    private static final int READY = 652527509;
    private static final int CHOSEN = -1917321;
    private static final int DIM = 939524096;
    private static final int CHECK = -263216278;
    private static final int LOCK = -924197691;
    private static final int GLYPH = -795454;
    private static final int GLYPH_OFF = -2132157243;
    private static final int IDLE = -1712726843;
    private static final int IDLE_SOFT = -2132157243;
    private static final int TAG = 552523433;
    private static final int TAG_INK = -1583956;
    private static final int TRACK = 602329515;
    private static final int COUNT = -463403;
    private static final int CHIP = 451928779;
    private static final int CHIP_LIT = 821027531;
    private static final int CHIP_OFF = 368042699;
    private static final int CHIP_RING = 469762047;
    /**
     * Z translation applied before stamps and counts so they render in front of item pictures
     * drawn in the same box.
     */
    private static final float FRONT = 250f;

    private RefTiles() {}

    /**
     * Registry key of the only item whose sprite is measured by sink; every other item gets an
     * offset of zero.
     */
    private static final ResourceLocation PHOTO = ResourceLocation.fromNamespaceAndPath("pixelmon", "pixelmon_sprite");
    /**
     * Offsets computed by sink, keyed by sprite name. Fallback results are stored too, so a sprite
     * whose texture failed to read is not retried.
     */
    private static final Map<ResourceLocation, Float> SINK = new HashMap<>();
    /**
     * Offset returned when the model lookup throws, and kept as the cached result when reading the
     * texture fails.
     */
    private static final float SINK_USUAL = 0.12f;
    /**
     * Size of the on/off switch drawn under a tile name; tile reserves SWITCH_H plus 6 below the
     * name when any tile in the grid is a toggle.
     */
    private static final float SWITCH_W = 47f;
    private static final float SWITCH_H = 27f;

    /**
     * A tile is a toggle only when its state is exactly "on" or "off"; any other value, including
     * an empty one, is not.
     */
    private static boolean toggle(TabsView.Tile t) {
        String st = TabbedScreen.nz(t.state());
        return "on".equals(st) || "off".equals(st);
    }

    /**
     * True for any icon name other than empty or "none", so "sprite:" icons also count here; tile
     * separates those out with its own art check.
     */
    private static boolean glyph(TabsView.Tile t) {
        String ic = TabbedScreen.nz(t.icon());
        return !ic.isEmpty() && !"none".equals(ic);
    }

    /** dark/ 글리프가 있거나 ui_ 아이템 텍스처가 없는 아이콘이면 선 글리프 색으로 칠한다. */
    private static boolean line(String ic) {
        // These two names always keep their full-color texture and never get the line tint.
        if ("gem".equals(ic) || "won".equals(ic)) return false;
        // tryParse yields null for names that cannot form a location; in that case the dark check
        // is skipped and the item texture decides.
        ResourceLocation dark = ResourceLocation.tryParse("irochionline:textures/dark/" + ic + ".png");
        if (dark != null && UiImages.exists(dark)) return true;
        // Having no ui_ item texture, or a name that cannot be parsed, also selects the line tint.
        ResourceLocation item = ResourceLocation.tryParse("pixelmon_server:textures/item/ui_" + ic + ".png");
        return item == null || !UiImages.exists(item);
    }

    private static void drawGlyph(TabbedScreen bay, GuiGraphics g, String ic,
                                  float x, float y, float s, boolean off) {
        // Line glyphs are tinted GLYPH or GLYPH_OFF; other icons use a separate pair of tints for
        // on and off.
        bay.refIcon(g, ic, x, y, s, line(ic) ? (off ? GLYPH_OFF : GLYPH) : (off ? -2130706433 : -1));
    }

    /** pixelmon 스프라이트 아이템의 불투명 픽셀 세로 중심이 어긋난 정도(높이 비율)를 텍스처별로 캐시해 돌려준다. */
    static float sink(ItemStack stack) {
        // Empty stacks and every item other than PHOTO return 0 without touching the cache.
        if (stack.isEmpty() || !PHOTO.equals(BuiltInRegistries.ITEM.getKey(stack.getItem()))) return 0f;
        var mc = Minecraft.getInstance();
        ResourceLocation icon;
        try {
            // The particle icon of the baked model names the sprite actually rendered for this
            // stack. A runtime failure returns SINK_USUAL without caching, so the lookup is
            // retried on the next frame.
            icon = mc.getItemRenderer().getModel(stack, mc.level, mc.player, 0).getParticleIcon().contents().name();
        } catch (RuntimeException ignored) {
            return SINK_USUAL;
        }
        // A cached value skips reopening and scanning the texture.
        var hit = SINK.get(icon);
        if (hit != null) return hit;
        float amount = SINK_USUAL;
        try {
            // The sprite name maps to its PNG as "textures/<path>.png" in the same namespace.
            Optional<Resource> asset = mc.getResourceManager().getResource(ResourceLocation.fromNamespaceAndPath(
                icon.getNamespace(), "textures/" + icon.getPath() + ".png"));
            // A missing texture is cached as 0, so the picture is drawn unshifted.
            if (asset.isEmpty()) amount = 0f;
            else try (InputStream in = asset.get().open(); NativeImage img = NativeImage.read(in)) {
                // The height serves both as the centre reference and as the normaliser, so the
                // result is a fraction of the picture height.
                int size = img.getHeight();
                int top = -1;
                int bottom = -1;
                // Rows are scanned top to bottom, and the inner loop breaks at the first opaque
                // pixel of a row. top becomes the first non-empty row and bottom the last.
                for (int y = 0; y < size; y++)
                    for (int x = 0; x < img.getWidth(); x++)
                        if ((img.getPixelRGBA(x, y) >>> 24) != 0) {
                            if (top < 0) top = y;
                            bottom = y;
                            break;
                        }
                // Example: a 32-pixel-high image with opaque rows 10 to 29 gives (10+29+1)/2 = 20,
                // minus 16 = 4, divided by 32 = 0.125. Callers subtract icon*amount from y, so
                // content sitting low is lifted. A fully transparent image gives 0.
                amount = top < 0 ? 0f : (((top + bottom + 1) / 2f) - size / 2f) / size;
            }
        } catch (IOException | RuntimeException ignored) {}
        // The cache is bounded by clearing it entirely once it passes 4096 entries, not by
        // evicting single entries.
        if (SINK.size() > 4096) SINK.clear();
        SINK.put(icon, amount);
        return amount;
    }


    /** 장비 칸 안에서 아이콘이 차지하는 비율. */
    static final float ICON_IN_CELL = 0.73f;

    /**
     * Builds a picture for an item id with the given look; the other fields are fixed to empty
     * strings and 1.
     */
    private static TabsView.Pic picture(int item, String look) { return new TabsView.Pic(item, "", 1, look, ""); }

    /** 같은 등록명이 메뉴 슬롯마다 반복돼도 각 타일이 따로 튀게 한다. */
    private static String pickKey(TabsView.Tile t, int i) {
        // Example: item 42 named "Potion" gives "p42:Potion"; with no item and slot 5,
        // "s5:Potion"; with neither, the list index is used. Springs keyed by this suffix animate
        // each tile separately.
        String cell = t.item() > 0 ? "p" + t.item() : t.slot() >= 0 ? "s" + t.slot() : "i" + i;
        return cell + ":" + TabbedScreen.nz(t.name());
    }

    /** 주어진 색으로 채운 원 안에 흰 체크 표시를 그린다. */
    private static void check(TabbedScreen bay, GuiGraphics g, float cx, float cy, float r, int color) {
        // The filled circle is a rounded square whose corner radius equals its half-size. The
        // check icon is 1.4 times r and is centred on the same point.
        GoUi.roundRaw(g, cx - r, cy - r, 2f * r, 2f * r, r, color);
        float s = r * 1.4f;
        bay.refIcon(g, "check", cx - s / 2f, cy - s / 2f, s, -1);
    }

    /** 한 줄을 폭에 맞춰 자르고, ▲/▼부터 끝까지는 상승/하락 색으로 그린다. */
    private static void subLine(TabbedScreen bay, GuiGraphics g, String sub, float li, float y, float wid, float s, int color, boolean center) {
        // Fitting happens before the arrow search, so an arrow cut off by truncation is not
        // coloured. When both arrows are present, ▲ wins.
        String shown = bay.ui.fit(sub, Math.max(0f, wid), s, false);
        int up = shown.indexOf('▲'), down = shown.indexOf('▼'), ai = up >= 0 ? up : down;
        // With no arrow, the line is drawn in one colour, either centred or left-aligned.
        if (ai < 0) {
            if (center) bay.ui.center(g, shown, li + wid / 2f, y, s, color, false);
            else bay.ui.text(g, shown, li, y, s, color, false);
            return;
        }
        String keep = shown.substring(0, ai), mark = shown.substring(ai);
        // The centred start is computed from the whole fitted width, so the two separately drawn
        // parts land where a single centred draw would put them.
        float x0 = center ? li + (wid - bay.ui.width(shown, s, false)) / 2f : li;
        if (!keep.isEmpty()) bay.ui.text(g, keep, x0, y, s, color, false);
        // The arrow and everything after it take the up or down colour via RefBlocks.color, with
        // the line colour passed as the fallback.
        bay.ui.text(g, mark, x0 + bay.ui.width(keep, s, false), y, s,
            RefBlocks.color(mark.charAt(0) == '▲' ? 0xF87171 : 0x60A5FA, color), false);
    }

    /** pill — 활성 danger 버튼은 RefKit.danger로, 슬롯 없는 활성 버튼은 primary를 끄고 그린다. */
    private static void pill(TabbedScreen b, GuiGraphics g, TabsView.Pill p, float x, float y, float wid, float h,
                             double mx, double my) {
        // The danger style is used only for an enabled pill that has a slot, whose travel is not
        // blocked, and that is flagged danger. This path draws under its own lift and registers
        // its own active hit.
        if (p.enabled() && p.slot() >= 0 && !b.blocked(p.travel()) && p.danger()) {
            try (var lit = b.lift(g, p.slot(), x, y, wid, h, mx, my, false)) {
                RefKit.danger(g, b.ui, TabbedScreen.nz(p.label()), "", x, y, wid, h, lit.glow);
            }
            b.hit(p.slot(), x, y, wid, h, true);
            return;
        }
        // An enabled pill without a slot is rebuilt with primary turned off and all other fields
        // unchanged; every other pill goes to refPill as given.
        b.refPill(g, p.enabled() && p.slot() < 0
            ? new TabsView.Pill(p.label(), p.slot(), p.primary(), false, p.chip(), p.danger(), p.url(), p.sub(), p.travel(), p.badge(), p.icon()) : p, x, y, wid, h, mx, my);
    }

    /** 플레이어 모델과 양옆 장비 칸(최대 6개)을 그린다. */
    static float doll(RefBlocks b, GuiGraphics g, TabsView.Block blk, float x, float y, float wid, float h, double mx, double my, boolean paint) {
        TabbedScreen bay = b.s;
        // Without a positive height the doll takes 300, and this height is returned even when
        // nothing is painted.
        float fig = h > 0f ? h : 300f;
        if (!paint || !bay.visible(y, fig)) return fig;
        List<TabsView.Node> nodes = TabbedScreen.safe(blk.nodes);
        // Cell size is the smaller of 17% of the width and 15.1% of the height. The two gear
        // columns sit at fixed fractions of the width.
        float cell = Math.min(wid * 0.17f, fig * 0.151f);
        float stepY = fig * 0.186f, sy = y + fig * 0.151f, colL = x + wid * 0.026f, colR = x + wid * 0.804f;
        LivingEntity body = person(TabbedScreen.nz(blk.value));
        // When there are any gear nodes, the model is squeezed between the columns; without nodes
        // it spans the whole box.
        boolean five = !nodes.isEmpty();
        if (body != null) {
            float mx0 = five ? colL + cell : x;
            // A null body (no level, unknown profile) draws no model, but the gear cells are still
            // drawn.
            TabbedScreen.playerModel(g, body, mx0, y, (five ? colR : x + wid) - mx0, fig, fig / 2.1f, 0f, mx, my);
        }
        // Nodes 0 to 3 fill the left column, rows 0 to 3. Nodes 4 and 5 go to the right column at
        // rows 1 and 2 (i - 3); nodes past the sixth are ignored.
        for (int i = 0; i < Math.min(6, nodes.size()); i++)
            gear(bay, g, nodes.get(i), i < 4 ? colL : colR, sy + (i < 4 ? i : i - 3) * stepY, cell);
        return fig;
    }

    /**
     * Resolves the entity to show for a uuid string: the local player, a player present in the
     * level, a cached or new Doll built from the tab list, or null.
     */
    private static LivingEntity person(String uuid) {
        var mc = Minecraft.getInstance();
        // 비었거나 깨진 uuid는 예외 대신 자기 플레이어로 돌린다.
        if (uuid.isEmpty()) return mc.player;
        UUID who;
        try { who = UUID.fromString(uuid); } catch (IllegalArgumentException e) { return mc.player; }
        // Without a level no entity can be built, so the caller skips the model.
        if (mc.level == null) return null;
        Player live = mc.level.getPlayerByUUID(who);
        if (live != null) return live;
        // 월드에 없는 플레이어는 탭 목록의 GameProfile로 RemotePlayer를 만들어 감싼다.
        var held = DOLLS.get(who);
        // A cached doll is reused only while it belongs to the current level; after a level change
        // it is rebuilt.
        if (held != null && held.level() == mc.level) return held;
        // With no connection or no tab-list entry for the uuid there is no profile to build from,
        // so null is returned.
        PlayerInfo info = mc.getConnection() == null ? null : mc.getConnection().getPlayerInfo(who);
        if (info == null) return null;
        var fresh = new Doll(mc.level, info.getProfile());
        // The map holds at most one doll. Showing a different player discards the previous one,
        // and switching back builds it again.
        DOLLS.clear();
        DOLLS.put(who, fresh);
        return fresh;
    }

    private static final Map<UUID, Doll> DOLLS = new HashMap<>();
    /**
     * Horizontal space that replaces the normal gap before the last tile of a trade row, leaving
     * room for the arrow.
     */
    private static final float ARROW_GAP = 56f;

    /** 탭 목록 프로필로 만든 표시 전용 원격 플레이어. */
    private static final class Doll extends RemotePlayer {
        Doll(ClientLevel level, GameProfile profile) {
            super(level, profile);
            // 모든 스킨 파츠 표시 비트를 켠다.
            this.getEntityData().set(DATA_PLAYER_MODE_CUSTOMISATION, (byte)0x7F);
        }
    }

    /** 장비 한 칸: 슬롯 아이템이 있으면 그 그림을, 없으면 빈 칸 텍스처를 흐리게 그린다. */
    private static void gear(TabbedScreen bay, GuiGraphics g, TabsView.Node n, float x, float y, float cell) {
        // The card is always drawn; the icon area inside it is ICON_IN_CELL of the cell, centred.
        bay.refCard(g, x, y, cell, cell, false);
        float inset = cell * RefTiles.ICON_IN_CELL, at = x + (cell - inset) / 2f, ay = y + (cell - inset) / 2f;
        TabsView.Pic tag = n.pic();
        // A positive slot with a non-empty stack shows that item and registers a tooltip-only hit,
        // skipping the placeholder texture.
        if (tag != null && tag.slot() > 0 && !bay.stack(tag.slot()).isEmpty()) {
            bay.refPic(g, tag, at, ay, inset);
            bay.tipOnly(tag.slot(), x, y, cell, cell);
            return;
        }
        ResourceLocation rl = ResourceLocation.tryParse(TabbedScreen.nz(n.tex()));
        // An empty or unparsable texture name leaves just the empty card.
        if (rl == null || TabbedScreen.nz(n.tex()).isEmpty()) return;
        // The placeholder sprite is looked up in the block atlas by the node's texture location.
        TextureAtlasSprite sprite = Minecraft.getInstance().getTextureAtlas(InventoryMenu.BLOCK_ATLAS).apply(rl);
        // Flushing before changing the tint keeps earlier batched draws from picking up the 0.28
        // alpha.
        g.flush();
        g.pose().pushPose();
        g.pose().translate(at, ay, 0);
        // Scales the 16x16 sprite so it fills the inset square.
        g.pose().scale(inset / 16f, inset / 16f, 1f);
        g.setColor(1f, 1f, 1f, 0.28f);
        // The finally block restores full colour and pops the pose even if the blit throws, so
        // later draws are unaffected.
        try {
            g.blit(0, 0, 0, 16, 16, sprite);
            g.flush();
        } finally {
            g.setColor(1f, 1f, 1f, 1f);
            g.pose().popPose();
        }
    }

    /** 타일 그리드 — 행/열 크기를 정하고 보이는 타일만 그린다. */
    static float tiles(RefBlocks b, GuiGraphics g, TabsView.Block blk, float x, float y, float wid, float h, double mx, double my, boolean paint) {
        TabbedScreen bay = b.s;
        List<TabsView.Tile> ts = TabbedScreen.safe(blk.tiles);
        // Rows round up; for example, 7 tiles in 3 columns give 3 rows. cols is at least 1, so the
        // division is safe.
        int cols = Math.max(1, blk.cols), rows = (ts.size() + cols - 1) / cols;
        boolean photo = false, toggly = false;
        int sub = 0;
        // One pass over all tiles decides whether any shows a picture, whether any is a toggle,
        // and the most sub lines (0, 1 or 2) any tile needs, so every tile in the grid shares one
        // layout.
        for (TabsView.Tile t : ts) {
            photo |= t.item() > 0 || glyph(t); toggly |= toggle(t);
            String s = TabbedScreen.nz(t.sub());
            if (!s.isEmpty()) sub = Math.max(sub, s.indexOf('\n') >= 0 ? 2 : 1);
        }
        // strip 스타일은 간격이 좁고 세로형 타일을 쓰지 않는다.
        boolean pack = "strip".equals(blk.style);
        // Tall layout applies to non-strip grids with at least 4 columns or the compact flag.
        // Sparse means short rows for wide tiles with no pictures and no sub text.
        boolean tall = !pack && (cols >= 4 || blk.compact), dense = cols >= 6, sparse = !tall && !photo && sub == 0;
        // trade — 1행이 cols칸 꽉 차면 마지막 두 칸 사이를 거래 화살표가 차지한다.
        boolean trade = "trade".equals(blk.style), arrows = trade && tall && rows == 1 && ts.size() == cols && cols > 1;
        float gap = pack ? 8f : dense ? 12f : 16f;
        // With arrows, one gap is widened to ARROW_GAP. Example: width 600, 3 columns, gap 16
        // gives 600 - 32 - 40 = 528, so each tile is 176 wide.
        float avail = wid - gap * (cols - 1) - (arrows ? ARROW_GAP - gap : 0f);
        float cw = avail / cols;
        // A given height is split across rows with a floor of 40. Otherwise tall grids with
        // pictures use 148 (136 dense), plus 20 when any sub has two lines; sparse grids use 60
        // and the rest 88.
        float ch = h > 0f && rows > 0 ? Math.max(40f, (h - gap * (rows - 1)) / rows)
            : tall && photo ? (dense ? 136 : 148) + (sub > 1 ? 20 : 0) : sparse ? 60f : 88f;
        // A given height is returned as is, even when the rows need more or less.
        float total = h > 0f ? h : Math.max(0f, rows * (ch + gap) - gap);
        if (!paint) return total;
        for (int i = 0; i < ts.size(); i++) {
            // The last tile of an arrow row is pushed right by the extra gap width.
            float x0 = x + (i % cols) * (cw + gap) + (arrows && i == cols - 1 ? ARROW_GAP - gap : 0f), row = y + (i / cols) * (ch + gap);
            // Off-screen rows are skipped entirely, including their hit areas, because tile
            // registers those.
            if (bay.visible(row, ch))
                tile(b, g, ts.get(i), i, x0, row, cw, ch, tall, dense, sub, toggly, sparse, trade, pack, mx, my);
            // The arrow is centred in the widened gap: 28 is half of ARROW_GAP and 9 is half of
            // the 18-wide arrow.
            if (arrows && i == cols - 1)
                RefTiles.arrow(g, x0 - 28f - 9f, row + ch / 2f - 8.1f, 18f, false);
        }
        return total;
    }

    private static void tile(RefBlocks b, GuiGraphics g, TabsView.Tile t, int i, float x, float y, float w, float h,
                             boolean tall, boolean dense, int sub, boolean toggly, boolean sparse, boolean trade, boolean pack, double mx, double my) {
        TabbedScreen bay = b.s;
        String st = TabbedScreen.nz(t.state()), name = TabbedScreen.nz(t.name()), subv = TabbedScreen.timed(t.sub(), t.until()), ic = TabbedScreen.nz(t.icon());
        // off covers both lock and a disabled tile, while lock also draws its own stamp.
        boolean ok = "ready".equals(st), picked = "current".equals(st) || "selected".equals(st), done = "done".equals(st), lock = "lock".equals(st), off = lock || !t.enabled();
        // Icons prefixed "sprite:" are drawn as a picture built from the icon string rather than
        // as a glyph or item.
        boolean art = ic.startsWith("sprite:");
        // photo needs a non-empty stack. painted only needs an item id or glyph, so space for the
        // icon is still reserved when the stack is empty.
        boolean photo = !art && t.item() > 0 && !bay.stack(t.item()).isEmpty();
        boolean symbol = !art && !photo && glyph(t);
        boolean painted = t.item() > 0 || glyph(t);
        boolean any = !subv.isEmpty();
        // Example: state "selected" with sub "2번…" shows a round badge holding "2". Only the
        // digits 1 to 3 qualify.
        boolean mark = "selected".equals(st) && subv.length() >= 2 && subv.charAt(1) == '번'
            && subv.charAt(0) >= '1' && subv.charAt(0) <= '3';
        boolean stamp = mark || done || lock;
        boolean shut = "empty".equals(st);
        // 슬롯도 아이템도 상태도 없는 비활성 타일, 또는 empty 상태는 빈칸으로 본다.
        boolean hollow = !t.enabled() && t.slot() < 0 && t.item() <= 0 && st.isEmpty() || shut;
        // Hollow tiles keep their full text tone, while done tiles and other disabled tiles are
        // veiled.
        boolean veil = done || off && !hollow;
        // Disabled tiles get id -1, which means no hover lift and, at the end, only a tooltip hit
        // if their item has one.
        int id = t.enabled() ? TabbedScreen.enc(t.slot(), t.variant()) : -1;
        int tone = hollow ? -461329 : veil ? IDLE : RefBlocks.color(t.color(), -461329);
        int cap = veil ? IDLE_SOFT : -1494293287;
        // The picture look follows state: "dim" for off or empty, "done" for done, otherwise
        // plain.
        TabsView.Pic artPic = art ? new TabsView.Pic(-1, ic, 1, off || shut ? "dim" : done ? "done" : "", "")
            : picture(t.item(), off || shut ? "dim" : done ? "done" : "");
        // The lift is closed before the hit area is registered below.
        try (var lit = bay.lift(g, id, x, y, w, h, mx, my, false)) {
            String gem = pickKey(t, i);
            // Both springs ease toward 1 or 0 each frame, and are keyed per tile so neighbours
            // with the same name animate independently.
            float glow = bay.springs.to("tile:pick:" + gem, picked ? 1f : 0f, Springs.GLOW);
            float hint = bay.springs.to("tile:ready:" + gem, ok ? 1f : 0f, Springs.GLOW);
            // The card uses whichever of hover glow and pick glow is stronger.
            bay.refCard(g, x, y, w, h, Math.max(lit.glow, glow));
            if (hint > 0.01f) {
                GoUi.roundRaw(g, x, y, w, h, 22f, TabbedScreen.faded(READY, hint));
                GoUi.ringRaw(g, x, y, w, h, 22f, 2f, TabbedScreen.faded(-521877611, hint));
            }
            if (glow > 0.01f) GoUi.ringRaw(g, x, y, w, h, 22f, 1.5f, TabbedScreen.faded(CHOSEN, glow));
            // The dim overlay covers done and locked tiles, and disabled tiles with an item unless
            // they are in the empty state.
            if (done || lock || off && t.item() > 0 && !shut) GoUi.roundRaw(g, x, y, w, h, 22f, DIM);
            if (tall) {
                // spend is the height below the name: the switch plus 6 when any tile toggles,
                // else 6 plus the line height for each sub line.
                float inset = dense ? 16f : 17f, nh = dense ? 13f : 14f, spend = toggly ? SWITCH_H + 6f : sub * (6f + nh);
                // Example: h 148, not dense, one sub line, no toggles gives spend 20, and the icon
                // is min(64, 148 - 17 - 20 - 26) = 64.
                float icon = !painted ? 0f : Math.min(dense ? 56f : 64f, h - inset - spend - 26f);
                float pad = 10f;
                float ty;
                // Icons under 20 are dropped, and the name is centred on its own with the sub
                // lines.
                if (icon >= 20f) {
                    // Centres the stack of icon, 10 gap, name and spend. With the numbers above,
                    // iy is y + (148 - 64 - 10 - 17 - 20) / 2 = y + 18.5.
                    float iy = y + (h - icon - 10f - inset - spend) / 2f;
                    ty = iy + icon + 10f;
                    // A symbol is capped at 36. An item id whose stack is empty draws nothing,
                    // though the space stays reserved.
                    if (!photo && !art) {
                        if (symbol) {
                            float s = Math.min(36f, icon);
                            drawGlyph(bay, g, ic, x + (w - s) / 2f, iy + (icon - s) / 2f, s, off || shut);
                        }
                    } else bay.refPic(g, artPic, x + (w - icon) / 2f, iy, icon);
                } else {
                    ty = y + (h - inset - (any ? (subv.indexOf('\n') >= 0 ? 2 : 1) * (6f + nh) : 0f)) / 2f;
                    // The wider padding keeps a centred name clear of the corner stamp.
                    if (stamp) pad = 40f;
                }
                bay.refCenter(g, name, x + pad, ty, w - 2f * pad, inset, tone, false);
                // A toggle switch takes the place of the sub lines for that tile.
                if (toggle(t)) {
                    bay.toggleSwitch(g, "tile:toggle:" + pickKey(t, i),
                        x + (w - SWITCH_W) / 2f, ty + inset + 6f, "on".equals(st));
                } else if (any) {
                    // The split limit keeps any later newlines inside the second line.
                    String[] lines = subv.split("\n", 2);
                    for (int ln = 0; ln < lines.length; ln++)
                        subLine(bay, g, lines[ln], x + pad, ty + inset + 6f + ln * (nh + 6f),
                            w - 2f * pad, nh, cap, true);
                }
            } else {
                // Wide layout: icon at the left edge, name and sub to its right, optional spans
                // right-aligned.
                float edge = pack ? 10f : 20f;
                float tx = x + edge + 4f;
                float icon = pack ? Math.min(34f, h - 16f) : Math.min(48f, h - 24f);
                // Trade tiles with a real stack draw a framed cell, the stack count and an arrow,
                // then start the text after the arrow.
                if (trade && photo) {
                    float size = Math.min(64f, h - 24f), bx = x + 20f, by = y + (h - size) / 2f;
                    float ax = bx + size + 12f;
                    GoUi.roundRaw(g, bx, by, size, size, 12f, CELL);
                    GoUi.ringRaw(g, bx, by, size, size, 12f, 1f, CELL_RING);
                    float ds = size * 0.647f;
                    bay.refPic(g, artPic, bx + (size - ds) / 2f, by + (size - ds) / 2f, ds);
                    int qty = bay.stack(t.item()).getCount();
                    // A count is drawn only above 1, pushed forward so it sits over the item.
                    if (qty > 1) {
                        g.pose().pushPose();
                        g.pose().translate(0f, 0f, FRONT);
                        RefTiles.count(bay, g, Integer.toString(qty), bx, by, size);
                        g.pose().popPose();
                    }
                    RefTiles.arrow(g, ax, y + h / 2f - 7.2f, 16f, veil);
                    tx = ax + 16f + 14f;
                } else if (painted) {
                    if (icon >= 20f) {
                        if (!photo && !art) {
                            if (symbol) {
                                float s = Math.min(30f, icon);
                                drawGlyph(bay, g, ic, x + edge + (icon - s) / 2f, y + (h - s) / 2f, s, off);
                            }
                        } else {
                            // Only real stacks are lifted by their sink offset; sprite art is
                            // drawn unshifted.
                            float dip = photo ? icon * sink(bay.stack(t.item())) : 0f;
                            bay.refPic(g, artPic, x + edge, y + (h - icon) / 2f - dip, icon);
                        }
                        // The text start moves right only when an icon was actually given room.
                        tx = x + edge + icon + (pack ? 8 : 16);
                    }
                }
                float nameH = sparse ? 19f : 17f;
                // A stamp reserves 30 at the right edge of the text width.
                float tw = x + w - edge - (stamp ? 30 : 0) - tx;
                float top = y + (h - nameH - (any ? 20 : 0)) / 2f;
                List<TabsView.Span> spans = TabbedScreen.safe(t.spans());
                // Spans are measured at size 16, right-aligned at the end of the text area, and
                // the name width then shrinks by their width plus 12.
                if (!spans.isEmpty()) {
                    float total = 0f;
                    for (TabsView.Span s : spans) total += bay.ui.width(TabbedScreen.nz(s.text()), 16f, s.bold());
                    float sx = tx + tw - total;
                    for (TabsView.Span s : spans) {
                        bay.ui.text(g, TabbedScreen.nz(s.text()), sx, top + (nameH - 16f) / 2f, 16f,
                            veil ? IDLE : RefBlocks.color(s.color(), tone), s.bold());
                        sx += bay.ui.width(TabbedScreen.nz(s.text()), 16f, s.bold());
                    }
                    tw = Math.max(0f, tw - total - 12f);
                }
                bay.refText(g, name, tx, top, tw, nameH, tone, false);
                if (any) {
                    // In wide layout, sub lines are joined into one line with a separator.
                    subLine(bay, g, subv.replace("\n", " · "), tx, top + nameH + 6f, tw, 14f, cap, false);
                }
            }
            // All three stamp kinds share one push and translate to FRONT, so they draw over
            // pictures.
            if (stamp) g.pose().pushPose();
            if (stamp) g.pose().translate(0f, 0f, FRONT);
            if (stamp) {
                if (mark) {
                    GoUi.roundRaw(g, x + w - 35f, y + 9f, 26f, 26f, 13f, -8049861);
                    // The digit is the first character of the sub text, checked above to be 1 to
                    // 3.
                    bay.ui.center(g, subv.substring(0, 1), x + w - 22f, y + 15.5f, 13f, -461329, true);
                } else if (done) {
                    check(bay, g, x + w - 17f, y + 17f, 10f, CHECK);
                } else {
                    bay.refIcon(g, "lock", x + w - 28f, y + 8f, 18f, LOCK);
                }
            }
            if (stamp) g.pose().popPose();
        }
        // Enabled tiles get an active hit. Disabled tiles get an inactive one only when their item
        // appears in the view's tooltip list.
        if (id != -1) bay.hit(id, x, y, w, h, true);
        else if (t.item() > 0 && bay.view.tooltips().contains(t.item())) bay.hit(t.item(), x, y, w, h, false);
    }

    /** 칸 오른쪽 아래 구석에 수량/라벨 텍스트를 폭에 맞춰 그린다. */
    private static void count(TabbedScreen b, GuiGraphics g, String text, float x, float y, float side) {
        // Font size is fitted to the cell width minus 10 (at most 13, at least 11), and the text
        // is truncated at that size if it still overflows.
        float sub = Math.max(11f, b.ui.fitSize(text, side - 10f, 13f, true));
        text = b.ui.fit(text, side - 10f, sub, true);
        b.ui.right(g, text, x + side - 7f, y + side - sub - 7f, sub, COUNT, true);
    }

    private static final ResourceLocation TRADE_ARROW =
        ResourceLocation.withDefaultNamespace("container/villager/trade_arrow");

    /** 바닐라 trade_arrow 스프라이트(10x9)를 폭 s로 맞춰 그린다; idle이면 반투명. */
    static void arrow(GuiGraphics g, float x, float y, float s, boolean idle) {
        // The sprite is 10 wide, so the scale is s / 10; for example, s = 18 gives 1.8, and the
        // height becomes 16.2.
        float k = s / 10f;
        g.flush();
        g.pose().pushPose();
        g.pose().translate(x, y, 0);
        g.pose().scale(k, k, 1f);
        // Idle arrows are semi-transparent; the finally block always restores full colour.
        if (idle) g.setColor(1f, 1f, 1f, 0.45f);
        try {
            g.blitSprite(TRADE_ARROW, 0, 0, 10, 9);
            g.flush();
        } finally {
            g.setColor(1f, 1f, 1f, 1f);
            g.pose().popPose();
        }
    }

    /** 아이템 그리드 — 정사각 셀; named 상태면 셀 아래에 이름을 두 줄까지 얹는다. */
    static float itemGrid(RefBlocks b, GuiGraphics g, TabsView.Block blk, float x, float y, float wid, float h, double mx, double my, boolean paint) {
        TabbedScreen bay = b.s;
        List<TabsView.Tile> ts = TabbedScreen.safe(blk.tiles);
        // A block in the "named" state gets bigger cells and room for two name lines under each
        // one.
        boolean dense = "named".equals(blk.state);
        int cols = Math.max(1, blk.cols), rows = (ts.size() + cols - 1) / cols;
        float gap = 6f, nameTop = dense ? 44f : 0f;
        // Example: width 300, 4 columns, not named gives (300 - 18) / 4 = 70.5, capped to 68. A
        // given height can shrink this further, but never below 24.
        float side = Math.min(dense ? 104f : 68f, (wid - gap * (cols - 1)) / cols);
        if (h > 0f && rows > 0) side = Math.min(side, (h - gap * (rows - 1)) / rows - nameTop);
        side = Math.max(24f, side);
        float ch = side + nameTop;
        float total = h > 0f ? h : rows == 0 ? 0f : rows * (ch + gap) - gap;
        if (!paint) return total;
        for (int i = 0; i < ts.size(); i++) {
            TabsView.Tile t = ts.get(i);
            // Columns step by side plus gap from the left, so any width left over stays at the
            // right.
            float cx = x + (i % cols) * (side + gap), cy = y + (i / cols) * (ch + gap);
            if (!bay.visible(cy, ch)) continue;
            String st = TabbedScreen.nz(t.state()), num = TabbedScreen.timed(t.sub(), t.until());
            int id = TabbedScreen.enc(t.slot(), t.variant());
            // Hover lift applies only to enabled tiles with a valid id.
            try (var lit = bay.lift(g, id != -1 && t.enabled() ? id : -1, cx, cy, side, side, mx, my, false)) {
                GoUi.roundRaw(g, cx, cy, side, side, 12f, TabbedScreen.blend(CELL, CELL_LIT, lit.glow));
                GoUi.ringRaw(g, cx, cy, side, side, 12f, 1f, TabbedScreen.blend(CELL_RING, CELL_RING_LIT, lit.glow));
                // Both "selected" and "ready" light the pick ring.
                float glow = bay.springs.to("grid:pick:" + pickKey(t, i), "selected".equals(st) || "ready".equals(st) ? 1f : 0f, Springs.GLOW);
                if (glow > 0.01f) GoUi.ringRaw(g, cx, cy, side, side, 12f, 1.5f, TabbedScreen.faded(PICK_RING, glow));
                // Items fill 54% of the cell when named and 64.7% otherwise; glyphs use 72% of
                // that.
                float art = side * (dense ? 0.54f : 0.647f);
                if (t.item() > 0)
                    bay.refPic(g, picture(t.item(), ""), cx + (side - art) / 2f, cy + (side - art) / 2f, art);
                else if (!TabbedScreen.nz(t.icon()).isBlank())
                    drawGlyph(bay, g, t.icon(), cx + (side - art * 0.72f) / 2f, cy + (side - art * 0.72f) / 2f, art * 0.72f, !t.enabled());
                boolean done = "done".equals(st);
                // The count and the check share one forward translation so both sit over the item
                // picture.
                if (!num.isBlank() || done) g.pose().pushPose();
                if (!num.isBlank() || done) g.pose().translate(0f, 0f, FRONT);
                if (!num.isBlank()) count(bay, g, num, cx, cy, side);
                if (done) check(bay, g, cx + side - 12f, cy + 12f, 8f, CHECK);
                if (!num.isBlank() || done) g.pose().popPose();
                if (dense) {
                    // At most two wrapped lines are shown; if more exist, the second line gets an
                    // ellipsis and is fitted again.
                    List<String> words = bay.ui.wrap(TabbedScreen.nz(t.name()), side - 4f, 13f, false);
                    for (int ln = 0; ln < Math.min(2, words.size()); ln++)
                        bay.ui.center(g, ln == 1 && words.size() > 2 ? bay.ui.fit(words.get(ln) + "…", side - 4f, 13f, false) : words.get(ln),
                            cx + side / 2f, cy + side + 7f + ln * 17, 13f, -1494293287, false);
                }
            }
            // The hit covers the cell and the name area, and is inactive for disabled tiles.
            if (id != -1) bay.hit(id, cx, cy, side, ch, t.enabled());
        }
        return total;
    }

    /** 히어로 카드 — 왼쪽 그림, 라벨/큰 값/배지/부제, 오른쪽 끝부터 pill 버튼. */
    static float hero(RefBlocks b, GuiGraphics g, TabsView.Block blk, float x, float y, float wid, float h, double mx, double my, boolean paint) {
        TabbedScreen bay = b.s;
        boolean item = blk.item > 0;
        boolean icon = !TabbedScreen.nz(blk.icon).isEmpty();
        boolean label = !TabbedScreen.nz(blk.label).isEmpty();
        boolean sub = !TabbedScreen.nz(blk.sub).isEmpty();
        float big = blk.primary ? 35f : 31f;
        // Example: label, non-primary value and sub give 25 + 31 + 26 = 82; with an item picture
        // of 96 the height is 96 + 48 = 144.
        float text = (label ? 25 : 0) + big + (sub ? 26 : 0);
        float pic = item ? 96f : icon ? 56f : 0f;
        float total = h > 0f ? h : Math.max(text, pic) + 48f;
        if (!paint || !bay.visible(y, total)) return total;
        // The picture keeps at least 8 of margin above and below inside the card.
        float side = Math.min(pic, total - 16f);
        bay.refCard(g, x, y, wid, total, false);
        List<TabsView.Pill> pills = TabbedScreen.safe(blk.pills);
        float right = x + wid - 28f;
        // Pills are placed right to left, so the last pill ends 28 from the right edge. Each is
        // the label width plus 52, and non-chip primary pills are at least 132.
        for (int i = pills.size() - 1; i >= 0; i--) {
            TabsView.Pill p = pills.get(i);
            float pw = bay.ui.width(p.label(), 16f, false) + 52f;
            if (p.primary() && !p.chip()) pw = Math.max(132f, pw);
            float px = right - pw;
            pill(bay, g, p, px, y + (total - 44f) / 2f, pw, 44f, mx, my);
            right = px - 12f;
        }
        float tx = x + 28f + (side > 0f ? side + 20f : 0f);
        // Text stops 4 short of the leftmost pill, or at the right margin when there are no pills.
        float tw = (pills.isEmpty() ? right : right - 4f) - tx;
        float ty = y + (total - text) / 2f;
        if (side > 0f) {
            float px = x + 28f, py = y + (total - side) / 2f;
            if (item && !bay.stack(blk.item).isEmpty()) {
                // Item pictures are lifted by their sink offset; the tooltip hit uses the
                // unshifted square.
                bay.refPic(g, picture(blk.item, ""), px, py - side * sink(bay.stack(blk.item)), side);
                if (bay.view.tooltips().contains(blk.item)) bay.hit(blk.item, px, py, side, side, false);
            } else if (icon) {
                float s = Math.min(56f, side);
                drawGlyph(bay, g, blk.icon, px + (side - s) / 2f, py + (side - s) / 2f, s, false);
            }
        }
        if (label) {
            bay.refText(g, TabbedScreen.timed(blk.label, blk.until), tx, ty, tw, 15f, -1494293287, false);
            ty += 25f;
        }
        // Badges follow the fitted value on the same baseline, and stop at the first one that
        // would pass the text width.
        String value = bay.ui.fit(TabbedScreen.timed(blk.value, blk.until), Math.max(0f, tw), big, true);
        bay.ui.text(g, value, tx, ty, big, RefBlocks.color(blk.color, -461329), true);
        float bx = tx + bay.ui.width(value, big, true) + 14f;
        for (TabsView.Badge badge : TabbedScreen.safe(blk.badges)) {
            float bw = bay.ui.width(badge.name(), 13f, false) + 24f;
            if (bx + bw > tx + tw) break;
            GoUi.roundRaw(g, bx, ty + (big - 28f) / 2f, bw, 28f, 14f, TAG);
            bay.refCenter(g, badge.name(), bx + 4f, ty + (big - 13f) / 2f, bw - 8f, 13f, TAG_INK, false);
            bx += bw + 8f;
        }
        // The sub line sits 10 below the large value.
        float sy = ty + (big + 10f);
        if (sub) {
            bay.refText(g, TabbedScreen.timed(blk.sub, blk.until), tx, sy, tw, 16f,
                RefBlocks.color(blk.subColor, -1494293287), false);
        }
        return total;
    }

    /** 배지 줄 — 왼쪽부터 상태 칩, 오른쪽 끝에 값과 단위. */
    static float badges(RefBlocks b, GuiGraphics g, TabsView.Block blk, float x, float y, float wid, float h, double mx, double my, boolean paint) {
        TabbedScreen bay = b.s;
        // The height defaults to 36; chips never exceed 36 and are centred vertically.
        float total = h > 0f ? h : 36f;
        if (!paint || !bay.visible(y, total)) return total;
        float ch = Math.min(36f, total);
        float cy = y + (total - ch) / 2f;
        float cx = x;
        float limit = x + wid;
        String value = TabbedScreen.nz(blk.value), sub = TabbedScreen.nz(blk.sub);
        // The value and its unit are right-aligned. The unit gets at most 30% of the width, and
        // the value at most half the width minus the unit.
        if (!value.isEmpty()) {
            String unit = bay.ui.fit(sub, wid * 0.3f, 14f, false);
            float uw = unit.isEmpty() ? 0f : bay.ui.width(unit, 14f, false) + 8f;
            String shown = bay.ui.fit(value, Math.max(0f, wid * 0.5f - uw), 25f, true);
            float vw = bay.ui.width(shown, 25f, true);
            bay.ui.text(g, shown, x + wid - uw - vw, y + (total - 25f) / 2f, 25f, -461329, true);
            if (!unit.isEmpty()) {
                bay.ui.text(g, unit, x + wid - uw + 8f, y + (total - 14f) / 2f + 4f, 14f, -1494293287, false);
            }
            // Chips must end 16 before the value.
            limit = x + wid - uw - vw - 16f;
        }
        for (TabsView.Badge badge : TabbedScreen.safe(blk.badges)) {
            // A null chip state is treated as "lock".
            String st = badge.state() == null ? "lock" : badge.state();
            boolean locked = "lock".equals(st);
            // 54 covers the icon and padding. When less than 24 is left for the name, this chip
            // and all later ones are skipped.
            float room = limit - cx - 54f;
            if (room < 24f) break;
            String name = bay.ui.fit(TabbedScreen.nz(badge.name()), room, 15f, false);
            float bw = bay.ui.width(name, 15f, false) + 54f;
            float ix = cx + 21f, iy = cy + ch / 2f;
            GoUi.roundRaw(g, cx, cy, bw, ch, ch / 2f, locked ? CHIP_OFF : CHIP);
            GoUi.ringRaw(g, cx, cy, bw, ch, ch / 2f, 1f, CHIP_RING);
            // Unknown states get a neutral thin ring in place of an icon.
            switch (st) {
                case "done":
                    check(bay, g, ix, iy, 9f, RefBlocks.color(badge.color(), CHECK));
                    break;
                case "open":
                    GoUi.ringRaw(g, ix - 9f, iy - 9f, 18f, 18f, 9f, 2f, RefBlocks.color(badge.color(), -521877611));
                    break;
                case "lock":
                    bay.refIcon(g, "lock", ix - 8f, iy - 8f, 16f, LOCK);
                    break;
                default:
                    GoUi.ringRaw(g, ix - 9f, iy - 9f, 18f, 18f, 9f, 1f, 1089462987);
                    break;
            }
            bay.ui.text(g, name, cx + 38f, cy + (ch - 15f) / 2f, 15f, locked ? -1494293287 : -461329, false);
            cx += bw + 10f;
        }
        return total;
    }

    /** 파티 줄 — 제목/오른쪽 값 아래로 멤버 칸과 체력 바를 그린다. */
    static float party(RefBlocks b, GuiGraphics g, TabsView.Block blk, float x, float y, float wid, float h, double mx, double my, boolean paint) {
        TabbedScreen bay = b.s;
        List<TabsView.Tile> ts = TabbedScreen.safe(blk.tiles);
        int n = ts.size();
        String label = TabbedScreen.nz(blk.label);
        float gap = 8f;
        float head = label.isEmpty() ? 0f : 30f;
        // Member cells are at most 132 wide; an empty list counts as one column so the division
        // stays valid.
        float cw = Math.min(132f, (wid - gap * (Math.max(1, n) - 1)) / Math.max(1, n));
        // A given height minus the header is clamped to 48..116; otherwise cells are 84 high.
        float ch = h > 0f ? Math.max(48f, Math.min(116f, h - head)) : 84f;
        float total = h > 0f ? h : head + ch;
        if (!paint || !bay.visible(y, total)) return total;
        if (head > 0f) {
            // The right text takes up to 60% of the width and shortens the room left for the
            // label.
            String right = bay.ui.fit(TabbedScreen.timed(blk.right, blk.until), wid * 0.6f, 15f, false);
            bay.refText(g, label, x, y + 2f, wid - (right.isEmpty() ? 0f : bay.ui.width(right, 15f, false) + 12f),
                15f, -1494293287, false);
            if (!right.isEmpty()) {
                bay.ui.right(g, right, x + wid, y + 2f, 15f, RefBlocks.color(blk.color, -461329), false);
            }
        }
        for (int i = 0; i < n; i++) {
            TabsView.Tile t = ts.get(i);
            float cx = x + i * (cw + gap);
            float cy = y + head;
            boolean fainted = "fainted".equals(t.state());
            // A negative bar value means the member has no health bar.
            boolean bar = t.bar() >= 0f;
            GoUi.roundRaw(g, cx, cy, cw, ch, 12f, CELL);
            GoUi.ringRaw(g, cx, cy, cw, ch, 12f, 1f, CELL_RING);
            if (fainted) GoUi.roundRaw(g, cx, cy, cw, ch, 12f, DIM);
            // The picture leaves 16 horizontally and 32 vertically for padding and the bar, and is
            // skipped below 12.
            float side = Math.max(0f, Math.min(cw - 16f, ch - 32f));
            float py = cy + (ch - side - 16f) / 2f;
            if (t.item() > 0 && side >= 12f) {
                bay.refPic(g, picture(t.item(), fainted ? "fainted" : ""), cx + (cw - side) / 2f, py, side);
            }
            if (bar) {
                float bw = Math.max(6f, cw - 24f);
                float by = py + side + 10f;
                float fill = TabbedScreen.clamp(t.bar());
                // The shown fill animates from 0 toward the target, keyed by label and index.
                float shown = TabbedScreen.clamp(bay.springs.to("bar:party:" + label + ":" + i, 0f, fill, Springs.FILL));
                GoUi.roundRaw(g, cx + (cw - bw) / 2f, by, bw, 6f, 3f, TRACK);
                // At zero fill only the track is drawn. The fill colour changes at 0.5 and 0.25,
                // and the bar keeps a minimum width of 6.
                if (fill > 0f) {
                    GoUi.roundRaw(g, cx + (cw - bw) / 2f, by, Math.max(6f, bw * shown), 6f, 3f,
                        fill > 0.5f ? -7353445 : fill > 0.25f ? -1125210 : -874585);
                }
            }
        }
        return total;
    }

}

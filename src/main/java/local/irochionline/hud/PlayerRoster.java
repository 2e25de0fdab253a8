package local.irochionline.hud;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import local.irochionline.client.CursorRequests;
import local.irochionline.screen.GoUi;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.PlayerFaceRenderer;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

import org.lwjgl.glfw.GLFW;

/**
 * A player list drawn in place of the vanilla Tab overlay, fed by the server's roster updates.
 * The rows can show everyone or only the players in this client's place, and clicking another
 * player's row runs that player's menu command.
 */
@EventBusSubscriber(modid = "irochionline", value = Dist.CLIENT)
public final class PlayerRoster {

    /** Roster rows from the latest server update, by player id. */
    private static Map<UUID, RosterSync.Row> rows = Map.of();

    private static boolean received;
    private static String place = "";
    /** The label of the place this client is in, for the selector that shows only it. */
    private static String here = "";
    private static boolean open;
    private static boolean all;
    private static boolean wasDown;
    /** Sent by the server: when set, the list only stays open while the key is held down. */
    private static boolean hold;
    /** Clickable areas from the last drawn frame, in GUI-scaled coordinates; the last one
     *  added is checked first. */
    private static final List<Hit> hits = new ArrayList<>();

    private record Hit(float x0, float y0, float x1, float y1, Runnable act) {
        boolean in(double x, double y) {
            return x >= x0 && x < x1 && y >= y0 && y < y1;
        }
    }

    /** ARGB colours of the panel, badges and ping bars. */
    private static final int BG = 0x800B0D12;
    private static final int HAIR = 0x14FFFFFF;
    private static final int SHADOW = 0x2A000000;
    private static final int DIVIDER = 0x14FFFFFF;
    private static final int SELF = 0x12FFFFFF;
    private static final int INK = 0xFFF5F7FA;
    private static final int SOFT = 0xFFB4BCC8;
    private static final int GOLD = 0xFFF4C76A;
    private static final int STAFF_FILL = 0xFF6D43E0;
    private static final int STAFF_EDGE = 0xFFA98BFF;
    private static final int VIP_FILL = 0xFF8A6418;
    private static final int VIP_EDGE = 0xFFF4C76A;
    private static final int PING_GOOD = 0xFF4ADE80;
    private static final int PING_MID = 0xFFF4C76A;
    private static final int PING_BAD = 0xFFF87171;
    private static final int[] TITLE_TONES = {0xFFF4C76A, 0xFF5EEAD4, 0xFFFB7185, 0xFF7DD3FC, 0xFFA3E635, 0xFFFDBA74};
    private static final float ROW_H = 13f;

    /** The drawn corner radius for a nominal one: small corners stay as they are, larger
     *  ones are widened. */
    private static float corner(float nibbed) {
        return nibbed < 4 ? nibbed : nibbed * 1.45f;
    }
    /** The header height, the outer pad beside the columns, and the gap between two of them. */
    private static final float HEAD_H = 24f;
    private static final float PAD = 6f;
    private static final float COL_GAP = 6f;
    /** The space kept from the minimap or the HUD column on either side. */
    private static final float CLEAR = 8f;

    private static final Collator KOREAN = Collator.getInstance(Locale.KOREAN);
    private static final float CHIP_H = 16f;
    private static final float CHIP_PAD = 7f;
    private static final float CHIP_GAP = 4f;
    /** Row space before the name (the face) and after it (the ping bars). */
    private static final float LEAD = 18f;
    private static final float TAIL = 17f;
    /** The space after the title badge. */
    private static final float GAP = 4f;
    /** The space before the staff badge and before the real name. */
    private static final float NAME_GAP = 6f;
    /** The widest a title badge may be. */
    private static final float TITLE_MAX = 60f;
    /** The narrowest the name lane starts at. */
    private static final float NAME_MIN = 24f;
    /** How far down a name lane may be squeezed to fit a column. */
    private static final float NAME_SQUEEZE = 44f;
    /** The widest the name lane may be. */
    private static final float NAME_MAX = 62f;
    /** The widest the real-name lane may be. */
    private static final float REAL_MAX = 62f;
    /** The narrowest room in which a real name is still shown. */
    private static final float REAL_MIN = 28f;
    /** The height kept clear above the hotbar, in GUI pixels. */
    private static final float HOTBAR_GUI = 52f;

    /** The most rows per column and columns per panel. */
    private static final int MAX_ROWS = 20;
    private static final int MAX_COLS = 4;

    /** Takes a roster update from the server. Oversized or malformed updates are ignored, as
     *  are rows without a valid id or a name. */
    public static void accept(RosterSync.State update) {
        if (update.json().length() > 262144) return;
        try {
            RosterSync.View view = RosterSync.JSON.fromJson(update.json(), RosterSync.View.class);
            if (view == null || view.rows() == null) return;
            Map<UUID, RosterSync.Row> next = new HashMap<>();
            for (RosterSync.Row row : view.rows()) {
                if (row == null || row.id() == null || row.name() == null) continue;
                try {
                    next.put(UUID.fromString(row.id()), new RosterSync.Row(
                            row.id(), cap(row.name()), cap(row.real()),
                            cap(row.title()), row.staff(), row.vip(),
                            row.place() == null ? "" : row.place()));
                } catch (IllegalArgumentException ignored) {}
            }
            rows = Map.copyOf(next);
            place = view.place() == null ? "" : view.place();
            here = view.here() == null ? "" : cap(view.here());
            hold = view.hold();
            received = true;
        } catch (RuntimeException ignored) {}
    }

    /** Limits server-sent text to 48 characters. */
    private static String cap(String value) {
        return value == null ? null : value.length() > 48 ? value.substring(0, 48) : value;
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        rows = Map.of();
        received = false;
        here = "";
        place = "";
        open = false;
        wasDown = false;
        hold = false;
    }

    /** Open, in a world, with the GUI shown and no screen above it. */
    static boolean showing() {
        Minecraft mc = Minecraft.getInstance();
        return open && received && !mc.options.hideGui
                && mc.player != null && mc.getConnection() != null && mc.screen == null;
    }

    /** Toggles the panel on the player-list key. Clicks are drained as well as the key read,
     *  so a tap that came and went between two ticks still counts. */
    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        KeyMapping key = mc.options.keyPlayerList;
        boolean down = key.isDown();
        boolean pressed = false;
        while (key.consumeClick()) {
            pressed = true;
        }
        if (!wasDown && (down || pressed) && mc.screen == null && received && mc.player != null) {
            setOpen(!open || hold, true);
        }
        // In hold mode the list closes as soon as the key is up.
        if (hold && open && !down) {
            setOpen(false, true);
        }
        wasDown = down;
        if (open && (!received || mc.player == null)) {
            setOpen(false, true);
        }
    }

    /** Closes the panel when a screen opens. A pause menu opened while the panel is up is
     *  cancelled instead, so Escape only closes the panel. */
    @SubscribeEvent
    public static void screen(ScreenEvent.Opening event) {
        if (!open || event.getNewScreen() == null) return;
        boolean pause = event.getNewScreen() instanceof PauseScreen menu && menu.showsPauseMenu();
        setOpen(false, pause);
        if (pause) event.setCanceled(true);
    }

    /** While the panel is open, mouse buttons go to it rather than to the world; a left or
     *  right press runs the last-added area under the cursor. */
    @SubscribeEvent
    public static void click(InputEvent.MouseButton.Pre event) {
        Minecraft mc = Minecraft.getInstance();
        if (!open || mc.screen != null) return;
        event.setCanceled(true);
        if ((event.getButton() != 0 && event.getButton() != 1)
                || event.getAction() != GLFW.GLFW_PRESS) return;
        Window window = mc.getWindow();
        double sx = mc.mouseHandler.xpos() * window.getGuiScaledWidth()
                / Math.max(1, window.getScreenWidth());
        double sy = mc.mouseHandler.ypos() * window.getGuiScaledHeight()
                / Math.max(1, window.getScreenHeight());
        for (int i = hits.size() - 1; i >= 0; i--) {
            if (hits.get(i).in(sx, sy)) {
                hits.get(i).act().run();
                return;
            }
        }
    }

    /** Opens or closes the panel and asks the cursor broker for the cursor accordingly. */
    private static void setOpen(boolean value, boolean regrab) {
        Minecraft mc = Minecraft.getInstance();
        if (value == open) return;
        open = value;
        hits.clear();
        if (value) {
            all = false;
            // Release attack and use so a held button does not stay pressed while the cursor is free.
            mc.options.keyAttack.setDown(false);
            mc.options.keyUse.setDown(false);
        }
        CursorRequests.set("roster", value, regrab);
    }

    private record Line(UUID id, PlayerInfo info, String name, String real,
            String title, boolean staff, boolean vip) {}

    /** Converts a shown text size to the size passed to the text drawing, and back. */
    private static float toDesign(float pixels) {
        return pixels / 1.35f;
    }
    private static float toShown(float design) {
        return design * 1.35f;
    }

    /**
     * Draws the panel: a header with the view selector and the player count, then the rows in
     * up to four columns. Players that do not fit are counted below the rows.
     */
    @SubscribeEvent
    public static void render(RenderGuiLayerEvent.Pre event) {
        if (!event.getName().equals(VanillaGuiLayers.TAB_LIST) || !received) return;
        event.setCanceled(true);
        // The vanilla list stays hidden once roster data has arrived, even while the panel is closed.
        if (!showing()) return;

        Minecraft mc = Minecraft.getInstance();
        List<Line> lines = lines(mc);
        GuiGraphics g = event.getGuiGraphics();
        GoUi s = new GoUi(mc.font);
        // The panel draws at a scale of its own, shrinking on screens smaller than 640x360.
        float scale = Math.min(1f, Math.min(g.guiWidth() / 640f, g.guiHeight() / 360f));
        // One window pixel in panel units.
        float px = 1f / (scale * (float) mc.getWindow().getGuiScale());
        float sw = g.guiWidth() / scale;
        float avail = g.guiHeight() / scale - 8f - HEAD_H - 12f - ROW_H - GAP - HOTBAR_GUI / scale;
        int rowsMax = Math.min(MAX_ROWS, Math.max(1, (int) (avail / ROW_H)));
        float room = Math.min(sw - 2 * CLEAR, 2 * halfRoom(g.guiWidth()) / scale);
        int cols = Math.max(1, Math.min(MAX_COLS, (int) ((room - 2 * PAD + COL_GAP)
                / (lanes(s, lines).tight() + COL_GAP))));
        // No more columns than the players need.
        cols = Math.max(1, Math.min(cols, (lines.size() + rowsMax - 1) / rowsMax));
        int rows = Math.min(lines.size(), cols * rowsMax);
        int perCol = Math.max(1, (rows + cols - 1) / cols);
        int hidden = lines.size() - rows;
        if (hidden > 0) keepSelf(lines, mc.player.getUUID(), rows);

        float colW = (room - 2 * PAD - (cols - 1) * COL_GAP) / cols;
        float colNeed = 0f;
        Lanes[] colLanes = new Lanes[cols];
        for (int c = 0; c < cols; c++) {
            colLanes[c] = lanes(s, lines.subList(Math.min(rows, c * perCol), Math.min(rows, (c + 1) * perCol)))
                    .squeeze(colW);
            colNeed = Math.max(colNeed, colLanes[c].want(colW));
        }

        String[] modes = {"\uc804\uccb4", here.isBlank() ? "\uc5ec\uae30" : here};
        float modesW = 0f;
        for (String label : modes) modesW += chipWidth(s, label);
        modesW += CHIP_GAP * (modes.length - 1);
        String count = lines.size() + "\uba85";
        float countW = s.width(count, toDesign(9f), false) + CHIP_GAP;

        float colW2 = Math.max(colNeed, (16f + modesW + 12f + countW - 2 * PAD - (cols - 1) * COL_GAP) / cols);

        float panelW = 2 * PAD + cols * colW2 + (cols - 1) * COL_GAP;
        float panelH = HEAD_H + 6f + perCol * ROW_H + (hidden > 0 ? ROW_H : 0f) + 6f;
        float panelX = Math.round((sw - panelW) / 2f);
        float panelY = 8f;

        PoseStack pose = g.pose();
        pose.pushPose();
        pose.scale(scale, scale, 1f);
        // Shadow, rim, then the panel body inset by one window pixel.
        GoUi.roundRaw(g, panelX, panelY + 1f, panelW, panelH, corner(6f), SHADOW);
        GoUi.roundRaw(g, panelX, panelY, panelW, panelH, corner(6f), HAIR);
        GoUi.roundRaw(g, panelX + px, panelY + px,
                panelW - 2 * px, panelH - 2 * px, corner(Math.max(0f, 6f - px)), BG);

        hits.clear();
        double[] cursor = mouse(mc, scale);

        float tx = panelX + PAD + 2f, ty = panelY + 4f;
        for (int i = 0; i < modes.length; i++) {
            boolean showsAll = i == 0;
            boolean active = showsAll == all;
            float tw = chipWidth(s, modes[i]);
            boolean hover = !active && cursor[0] >= tx && cursor[0] < tx + tw
                    && cursor[1] >= ty && cursor[1] < ty + CHIP_H;
            chip(g, s, modes[i], tx, ty, tw, active, hover);
            hits.add(new Hit(tx * scale, ty * scale, (tx + tw) * scale, (ty + CHIP_H) * scale,
                    () -> all = showsAll));
            tx += tw + CHIP_GAP;
        }
        // The player count, pinned to the panel's right edge.
        s.right(g, count, panelX + panelW - PAD - CHIP_GAP, panelY + (HEAD_H - toShown(toDesign(9f))) / 2f, toDesign(9f), SOFT, false);

        GoUi.rectRaw(g, panelX + PAD, panelY + HEAD_H - px, panelW - 2 * PAD, px, DIVIDER);

        UUID self = mc.player.getUUID();
        for (int i = 0; i < rows; i++) {
            int c = i / perCol, r = i % perCol;
            float x = panelX + PAD + c * (colW2 + COL_GAP);
            float y = panelY + HEAD_H + 6f + r * ROW_H;
            Line who = lines.get(i);
            if (!who.id().equals(self)) {
                if (cursor[0] >= x && cursor[0] < x + colW2
                        && cursor[1] >= y && cursor[1] < y + ROW_H) {
                    GoUi.roundRaw(g, x, y + 0.5f, colW2, ROW_H - 1f, 3f, DIVIDER);
                }
                UUID id = who.id();
                hits.add(new Hit(x * scale, y * scale, (x + colW2) * scale, (y + ROW_H) * scale,
                        () -> {
                            if (mc.getConnection() != null) mc.getConnection().sendCommand("irochiplayerui " + id);
                        }));
            }
            line(g, s, who, x, y, self, colLanes[c], colW2);
        }

        if (hidden > 0) {
            s.center(g, "+" + hidden + "\uba85", panelX + panelW / 2f,
                    panelY + HEAD_H + 6f + perCol * ROW_H + (ROW_H - toShown(toDesign(8f))) / 2f, toDesign(8f), SOFT, false);
        }
        pose.popPose();
    }

    private static float chipWidth(GoUi s, String text) {
        return s.width(text, toDesign(9f), true) + 14f;
    }

    private static void chip(GuiGraphics g, GoUi s, String text,
            float x, float y, float w, boolean active, boolean hover) {
        if (active) {
            GoUi.picked(g, x, y, w, CHIP_H, corner(4f), 1f);
        } else {
            GoUi.roundRaw(g, x, y, w, CHIP_H, corner(4f), hover ? 0x2EFFFFFF : 0x16FFFFFF);
        }
        s.center(g, text, x + w / 2f, y + (CHIP_H - toShown(toDesign(9f))) / 2f, toDesign(9f),
                active ? 0xFFFFD5A0 : hover ? INK : SOFT, true);
    }

    /** The pointer's place on the panel, or somewhere off it while the mouse is grabbed. */
    private static double[] mouse(Minecraft mc, float scale) {
        if (mc.mouseHandler.isMouseGrabbed()) return new double[]{-1, -1};
        Window w = mc.getWindow();
        return new double[]{
                mc.mouseHandler.xpos() * w.getGuiScaledWidth() / Math.max(1, w.getScreenWidth()) / scale,
                mc.mouseHandler.ypos() * w.getGuiScaledHeight() / Math.max(1, w.getScreenHeight()) / scale
        };
    }

    /** The widths of a column's lanes: the staff or VIP badge, the title badge, the name and
     *  the real name. */
    private record Lanes(float staff, float title, float name, float real) {
        /** The row width without the real name. */
        float base() {
            float part = title > 0 ? title + GAP : 0f;
            return LEAD + part + name + (staff > 0 ? NAME_GAP + staff : 0f) + TAIL;
        }

        /** The row width with the name squeezed as far as it may be. */
        float tight() {
            return base() - name + Math.min(name, NAME_SQUEEZE);
        }

        /** The row width including the real name, if it fits in at least its minimum width. */
        float want(float colW) {
            float real = Math.min(this.real, colW - base() - NAME_GAP);
            return base() + (this.real > 0 && real >= Math.min(REAL_MIN, this.real) ? NAME_GAP + real : 0f);
        }

        /** Narrows the name lane so the row fits the given width, but not below the squeeze limit. */
        Lanes squeeze(float over) {
            float give = base() - over;
            if (give <= 0f) return this;
            return new Lanes(staff, title, Math.max(Math.min(name, NAME_SQUEEZE),
                    name - give), real);
        }
    }

    /** Each lane's widest member over the given lines, capped per lane. */
    private static Lanes lanes(GoUi s, List<Line> lines) {
        float staff = 0f;
        float title = 0f;
        float name = NAME_MIN;
        float real = 0f;
        for (Line line : lines) {
            if (line.staff()) {
                staff = Math.max(staff, badgeWidth(s, "STAFF"));
            } else if (line.vip()) {
                staff = Math.max(staff, badgeWidth(s, "VIP"));
            }
            if (!line.title().isBlank()) {
                title = Math.max(title, badgeWidth(s, line.title()));
            }
            name = Math.max(name, s.width(line.name(), toDesign(9f), true));
            if (!line.real().equals(line.name())) {
                real = Math.max(real, s.width(line.real(), toDesign(7f), false));
            }
        }
        return new Lanes(staff, Math.min(TITLE_MAX, title), Math.min(NAME_MAX, name), Math.min(REAL_MAX, real));
    }

    /** Moves this player's own row into the last shown slot when it would be cut off. */
    private static void keepSelf(List<Line> lines, UUID self, int shown) {
        for (int i = shown; i < lines.size(); i++) {
            if (lines.get(i).id().equals(self)) {
                lines.add(shown - 1, lines.remove(i));
                return;
            }
        }
    }

    /** How far the panel may reach from the screen's middle before meeting the minimap or
     *  the HUD column. */
    private static float halfRoom(float guiWidth) {
        float half = guiWidth / 2f;
        float room = half;
        float[] map = ServerHud.minimapBounds();
        if (map != null) {
            room = Math.min(room, clear(half, map[0], map[0] + map[2]));
        }
        if (ServerHud.columnLeft >= 0f) {
            room = Math.min(room, clear(half, ServerHud.columnLeft, ServerHud.columnRight));
        }
        return room;
    }

    /** The room from the middle to an obstacle spanning left..right, less the clearance;
     *  unlimited if the obstacle covers the middle. */
    private static float clear(float middle, float left, float right) {
        if (left > middle) {
            return left - CLEAR - middle;
        }
        if (right < middle) {
            return middle - right - CLEAR;
        }
        return Float.MAX_VALUE;
    }

    /** The listed players, staff first, then by name. */
    private static List<Line> lines(Minecraft mc) {
        List<Line> lines = new ArrayList<>();
        UUID self = mc.player.getUUID();
        for (PlayerInfo info : mc.getConnection().getListedOnlinePlayers()) {
            GameProfile profile = info.getProfile();
            RosterSync.Row row = rows.get(profile.getId());
            // Outside the "everyone" view only this player and those in the same place are listed.
            if (!all && !profile.getId().equals(self) && (row == null || !row.place().equals(place))) {
                continue;
            }
            String name = profile.getName();
            lines.add(row == null ? new Line(profile.getId(), info, name, name, "", false, false)
                    : new Line(profile.getId(), info, row.name().isBlank() ? name : row.name(),
                            row.real() == null ? name : row.real(), row.title() == null ? "" : row.title(),
                            row.staff(), row.vip()));
        }
        lines.sort(Comparator.comparing((Line line) -> !line.staff()).thenComparing(Line::name, KOREAN)
                .thenComparing(Line::real, String.CASE_INSENSITIVE_ORDER));
        return lines;
    }

    private static void line(GuiGraphics g, GoUi s, Line line, float x, float y, UUID self, Lanes lanes,
            float w) {
        if (line.id().equals(self)) {
            GoUi.roundRaw(g, x, y + 0.5f, w, 12f, 3f, SELF);
        }
        float top = y + 1.5f;
        g.flush();
        g.pose().pushPose();
        g.pose().translate(x + 4f, top, 0f);
        g.pose().scale(1.25f, 1.25f, 1f);
        PlayerFaceRenderer.draw(g, line.info().getSkin(), 0, 0, 8);
        g.pose().popPose();
        float left = x + LEAD;
        float right = x + w - TAIL;
        if (lanes.title() > 0f) {
            if (!line.title().isBlank()) {
                int tone = tone(line.title());
                badge(g, s, line.title(), left, top, lanes.title(), mix(tone, 0.2f), mix(tone, 0.55f), tone);
            }
            left += lanes.title() + GAP;
        }
        if (lanes.staff() > 0f) {
            float badgeX = right - lanes.staff();
            if (line.staff()) {
                badge(g, s, "STAFF", badgeX, top, lanes.staff(), STAFF_FILL, STAFF_EDGE, 0xFFFFFFFF);
            } else if (line.vip()) {
                badge(g, s, "VIP", badgeX, top, lanes.staff(), VIP_FILL, VIP_EDGE, 0xFFFFF4D6);
            }
            right = badgeX - NAME_GAP;
        }
        float size = toDesign(9f);
        String name = s.fit(line.name(), Math.max(8f, right - left), size, true);
        s.text(g, name, left, y + (ROW_H - toShown(size)) / 2f + 0.5f, size, INK, true);
        float realX = left + (s.width(name, size, true) + GAP);
        if (!line.real().equals(line.name())
                && right - realX >= Math.min(REAL_MIN, s.width(line.real(), toDesign(7f), false))) {
            s.text(g, s.fit(line.real(), right - realX, toDesign(7f), false), realX,
                    y + (ROW_H - toShown(toDesign(7f))) / 2f + 1f, toDesign(7f), SOFT, false);
        }
        ping(g, line.info().getLatency(), x + w - 4f - 9f, y + 2.5f);
    }

    private static float badgeWidth(GoUi s, String text) {
        return s.width(text, toDesign(7f), true) + 6f;
    }

    private static void badge(GuiGraphics g, GoUi s, String text, float x, float y, float w, int fill, int edge,
            int ink) {
        float size = toDesign(7f);
        String shown = s.fit(text, w - 6f, size, true);
        GoUi.roundRaw(g, x, y, w, 10f, 2f, edge);
        GoUi.roundRaw(g, x + 0.6f, y + 0.6f, w - 1.2f, 8.8f, 1.4f, fill);
        s.center(g, shown, x + w / 2f, y + (10f - toShown(size)) / 2f - 0.3f, size, ink, true);
    }

    /** A title's colour, picked from its text so the same title always gets the same one. */
    private static int tone(String title) {
        return TITLE_TONES[Math.floorMod(title.hashCode(), TITLE_TONES.length)];
    }

    /** Blends a colour toward the panel's dark base; the amount is how much of the colour is kept. */
    private static int mix(int color, float amount) {
        return 0xff000000 | Math.round(11f + ((color >> 16 & 0xff) - 11) * amount) << 16
                | Math.round(13f + ((color >> 8 & 0xff) - 13) * amount) << 8
                | Math.round(18f + ((color & 0xff) - 18) * amount);
    }

    /** Four signal bars for the latency; a negative latency shows none lit. */
    private static void ping(GuiGraphics g, int latency, float x, float y) {
        int bars = latency < 0 ? 0 : latency < 150 ? 4 : latency < 300 ? 3 : latency < 600 ? 2 : 1;
        int color = bars >= 3 ? PING_GOOD : bars == 2 ? PING_MID : PING_BAD;
        for (int i = 0; i < 4; i++) {
            float h = 2 + i * 2;
            GoUi.rectRaw(g, x + i * 2.5f, y + 8f - h, 1.5f, h, i < bars ? color : 0x33FFFFFF);
        }
    }
}

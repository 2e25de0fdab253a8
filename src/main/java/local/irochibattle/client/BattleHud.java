/*
 * Draws a Pixelmon battle overlay inside a pose space scaled to a whole-device-pixel size that
 * pixels chooses from the window size. render enters that space through begin and places its
 * parts: the left column with foe plates, an optional timer and teammates; an undocked rank panel
 * below the column; BattleInfo; our plate; the BattleMenu tiles; a hint line; and the message box.
 * It then pops the pose and draws the docked rank panel at that panel's own scale. The message
 * state is static and shared: say records the live line and adds it to the history, turn queues a
 * turn divider, scroll moves the view, and messageBox types the line out and wraps the history
 * into cached rows. lift, chatLift, chatClip and rankSpan repeat the same scale and dock
 * arithmetic so that chat and other overlays can keep clear, and reset clears everything.
 */
package local.irochibattle.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.pixelmonmod.pixelmon.api.battles.BattleTimeRemaining;
import com.pixelmonmod.pixelmon.api.context.ContextKeys;
import com.pixelmonmod.pixelmon.api.pokemon.species.Stats;
import com.pixelmonmod.pixelmon.api.pokemon.species.gender.Gender;
import com.pixelmonmod.pixelmon.api.pokemon.type.Type;
import com.pixelmonmod.pixelmon.battles.status.StatusType;
import com.pixelmonmod.pixelmon.client.ClientProxy;
import com.pixelmonmod.pixelmon.client.gui.Resources;
import com.pixelmonmod.pixelmon.client.gui.battles.ClientBattleManager;
import com.pixelmonmod.pixelmon.client.gui.battles.PixelmonClientData;

import java.awt.Color;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import local.irochibattle.net.Net;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;

/**
 * Draws the battle HUD: the foe and own plates, the left column, the command tiles, the rank
 * panel and the message box with its scrollable history.
 */
public final class BattleHud {

    /**
     * Each sprite resolves to namespace irochibattle at path battle/<name> through sprite(String),
     * and blitSprite looks it up as a GUI sprite.
     */
    static final ResourceLocation PLATE_FOE = sprite("plate_foe");
    static final ResourceLocation PLATE_OWN = sprite("plate_own");
    static final ResourceLocation HP_FRAME = sprite("hp_frame");
    static final ResourceLocation HP_TAG = sprite("hp_tag");
    static final ResourceLocation MOVE_TILE = sprite("move_tile");
    static final ResourceLocation MOVE_TILE_OFF = sprite("move_tile_off");
    static final ResourceLocation MSG_BOX = sprite("msg_box");
    static final ResourceLocation MSG_CURSOR = sprite("msg_cursor");
    static final ResourceLocation GENDER_M = sprite("gender_m");
    static final ResourceLocation GENDER_F = sprite("gender_f");
    static final ResourceLocation BALL_OK = sprite("ball_ok");
    static final ResourceLocation BALL_FAINT = sprite("ball_faint");
    static final ResourceLocation BALL_NONE = sprite("ball_none");
    static final ResourceLocation KEY_BADGE = sprite("key_badge");
    static final ResourceLocation BADGE = sprite("badge");
    static final ResourceLocation RANK_PANEL = sprite("rank_panel");
    static final ResourceLocation RANK_OFF = sprite("rank_off");
    static final ResourceLocation RANK_UP = sprite("rank_up");
    static final ResourceLocation RANK_DOWN = sprite("rank_down");
    /** Command tile bases: list rows by width, list tiles and move tiles. */
    static final ResourceLocation ROW_TILE = sprite("row_tile");
    static final ResourceLocation ROW_TILE_WIDE = sprite("row_tile_wide");
    /**
     * tiles picks these two bases only when a row tile's width is exactly 36 or 37, and
     * ROW_TILE_WIDE for widths above TILE_W.
     */
    static final ResourceLocation ROW_TILE_36 = sprite("row_tile_36");
    static final ResourceLocation ROW_TILE_37 = sprite("row_tile_37");
    static final ResourceLocation LIST_TILE = sprite("list_tile");
    static final ResourceLocation MOVE_TILE_WIDE = sprite("move_tile_wide");

    /**
     * ARGB text colours with full alpha; SOFT marks levels and secondary text, OFF disabled tiles,
     * DIM inactive field rows.
     */
    static final int WHITE = 0xFFFFFFFF;
    static final int SOFT = 0xFFE4E6EA;
    static final int DARK = 0xFF1A1C22;
    static final int OFF = 0xFF7C808A;
    static final int DIM = 0xFF969CA8;
    /** Tint of disabled tiles. */
    private static final float[] FAINT = {0.17f, 0.18f, 0.21f};
    /** Colour of a tile's HP-gain text. */
    private static final int GAIN = 0xFF7CF29A;
    /** Type badge backdrop and glyph colours, normal and disabled. */
    private static final Color ICON_BACK = new Color(0x1A1C22);
    /**
     * Paired with typeIcon's off flag; the normal glyph colour is plain white.
     */
    private static final Color ICON_OFF_BACK = new Color(0x24262C);
    private static final Color ICON_OFF = new Color(0x7C808A);
    /** Type badge size. */
    private static final int ICON = 9;
    /**
     * Keyed by a type's resource-key path and stored as RGB without alpha; typeColour reads this
     * map first and falls back to the type's own colour.
     */
    private static final Map<String, Integer> TYPE_COLOURS = Map.ofEntries(
            Map.entry("normal", 0x9FA19F), Map.entry("fire", 0xE62829), Map.entry("water", 0x2980EF),
            Map.entry("electric", 0xFAC000), Map.entry("grass", 0x3FA129), Map.entry("ice", 0x3DCEF3),
            Map.entry("fighting", 0xFF8000), Map.entry("poison", 0x9141CB), Map.entry("ground", 0x915121),
            Map.entry("flying", 0x81B9EF), Map.entry("psychic", 0xEF4179), Map.entry("bug", 0x91A119),
            Map.entry("rock", 0xAFA981), Map.entry("ghost", 0x704170), Map.entry("dragon", 0x5060E1),
            Map.entry("dark", 0x624D4E), Map.entry("steel", 0x60A1B8), Map.entry("fairy", 0xEF70EF));
    /**
     * Four shades each, one per pixel row of the plate bar, top to bottom; the thin bars in
     * mateRow and the tiles use only index 1. The choice is above 0.5 green, above 0.2 yellow,
     * otherwise red.
     */
    private static final int[] HP_GREEN = {0xFF7CF29A, 0xFF34D464, 0xFF34D464, 0xFF1FA648};
    private static final int[] HP_YELLOW = {0xFFFBE278, 0xFFF4C022, 0xFFF4C022, 0xFFC8960C};
    private static final int[] HP_RED = {0xFFFB8A76, 0xFFEE4630, 0xFFEE4630, 0xFFBC2A1A};

    /**
     * Sizes are in scaled units. FOE_W also sets the width of every left-column row, and the
     * overlap checks against the chat and the docked panel use it as the column's right edge.
     */
    private static final int FOE_W = 150;
    private static final int FOE_H = 30;
    private static final int OWN_W = 158;
    private static final int OWN_H = 44;
    private static final int TILE_W = 76;
    private static final int TILE_H = 30;
    /**
     * lift converts this height into GUI pixels so that the chat can sit above the box.
     */
    private static final int BOX_H = 48;
    private static final int MATE_H = 16;    // a teammate's row in the left column
    private static final int TIMER_H = 12;   // the battle timer row
    private static final int ROW_GAP = 2;    // between stacked rows
    private static final int TIMER = 0xFF45D7FF;
    private static final int SHIELD_ON = 0xFFE8C36A;
    private static final int SHIELD_OFF = 0xFF4A4E58;
    /**
     * Translucent backing, alpha 0xC0, shared by the timer and teammate rows.
     */
    private static final int ROW_BACK = 0xC014161C;
    /**
     * render reserves one ROW_H row between the tiles and our plate: tilesBottom = ownY - GAP -
     * ROW_H - GAP.
     */
    private static final int GAP = 3;
    private static final int ROW_H = 13;
    /** Screen-edge margin. */
    private static final int MARGIN = 6;
    /**
     * STATUS_BAND is in unscaled GUI pixels; it is taken off guiHeight before dividing by the
     * scale. STACK is the scaled height of the right-hand stack, used by pixels, dockPixels and
     * chatLift.
     */
    private static final int STATUS_BAND = 54;
    private static final int STACK = 132;
    /**
     * Panel layout traced: names at top+3, seven stat rows at 9-pixel pitch reach top+66, the rule
     * sits at top+76, and the three field rows at top+79, +88 and +97 end inside the 108 height.
     */
    private static final int RANK_W = 134;
    private static final int RANK_H = 108;
    private static final int RANK_ROW = 9;
    private static final int RANK_LEFT = 41;   // the stat-name column
    private static final int RANK_GROUP = 41;  // width of one side's column
    private static final int RANK_GAP = 6;     // gutter between the columns
    /**
     * ranks passes the array index to Ranks.stage as the stat index, so this order decides which
     * stage each label shows.
     */
    private static final String[] RANK_STATS = {"공격", "방어", "특수공격", "특수방어", "스피드", "명중률", "회피율"};
    /**
     * Indexed by the field's weather and terrain codes after clamping into range; index 0 means
     * none and is drawn dim.
     */
    private static final String[] WEATHERS = {"없음", "쾌청", "비", "모래바람", "싸라기눈", "눈", "난기류", "아주 강한 햇살", "강한 비"};
    private static final String[] TERRAINS = {"없음", "일렉트릭필드", "그래스필드", "미스트필드", "사이코필드"};
    /** Scale of the small text, recomputed for each pixel scale. */
    private static float small = 2f / 3f;
    /** Characters revealed per tick. */
    private static final float TYPE_SPEED = 2.2f;
    /** Ticks a finished line stays on screen before the prompt takes over. */
    private static final int MESSAGE_HOLD = 70;
    /** Shorter hold while a prompt is waiting. */
    private static final int ASK_HOLD = 10;
    /** Rows the box shows at once. */
    private static final int BOX_ROWS = 3;
    private static final int ROW_PITCH = 12;
    /** Lines kept in the history. */
    private static final int HISTORY_LIMIT = 200;
    /** Ticks after the last scroll before the box returns to the newest line. */
    private static final int SCROLL_HOLD = 100;
    /** Colour of plain history lines. */
    private static final int PAST = 0xFF9CA3B0;
    /** Turn divider. */
    static final int TURN = 0xFF55FFFF;
    /** A thrown ball. */
    static final int THROW = 0xFFFFFF55;
    /** A break-out or a faint. */
    static final int ALERT = 0xFFFF5555;
    /** Line colours by translation key. */
    private static final Map<String, Integer> LINE_COLOURS = Map.of(
            "pixelmon.pokeballs.throw", THROW,
            "pixelmon.pokeballs.brokefree", ALERT,
            "battlecontroller.fainted", ALERT,
            "battlecontroller.hasfainted", ALERT,
            "battlecontroller.outofpokemon", ALERT);

    /**
     * A line remembered, stripped of everything but its words.
     */
    record Line(String text, int colour, boolean turn) {}

    /**
     * What the box is saying right now.
     */
    private static String message = "";
    /** The live line's colour. */
    private static int messageColour = WHITE;
    /**
     * Half of Long.MIN_VALUE makes tick - messageStart very large without overflowing, so an unset
     * line counts as long finished.
     */
    private static long messageStart = Long.MIN_VALUE / 2;
    /** Everything the battle has said so far, oldest first. */
    private static final java.util.List<Line> history = new java.util.ArrayList<>();
    /** The last turn seen, so each turn is marked once. */
    private static int lastTurn = -1;
    /**
     * The turn to mark before the next line — added only once that line arrives.
     */
    private static int pendingTurn;
    /**
     * The history broken to the box's width.
     */
    private static final java.util.List<Line> pastRows = new java.util.ArrayList<>();
    /**
     * Cache key for pastRows: the box width and the number of history lines wrapped. The value -1
     * forces a rebuild, and say sets it that way after each new line.
     */
    private static int pastWidth = -1;
    private static int pastCount = -1;
    /** Rows scrolled up from the newest — zero follows the battle. */
    private static int scroll;
    /**
     * Same half-minimum trick as messageStart, so an untouched scroll already counts as expired.
     */
    private static long scrollTick = Long.MIN_VALUE / 2;
    /** What the box last drew, rows joined. */
    private static String drawn = "";

    /**
     * Only static members; the class holds the HUD's global state.
     */
    private BattleHud() {}

    /**
     * Builds the sprite id; all sprite constants call this during class initialisation.
     */
    private static ResourceLocation sprite(String name) {
        return ResourceLocation.fromNamespaceAndPath("irochibattle",
                "battle/" + name);
    }

    /**
     * Show a new line and add it to the history.
     */
    public static void say(Component component, long start) {
        // getString flattens the component to plain text, dropping styling; the colour comes
        // separately from the translation key.
        message = component.getString();
        messageColour = lineColour(component);
        messageStart = start;
        // An empty component still clears the live line, but it adds nothing to the history and
        // leaves any pending turn marker for the next non-empty line.
        if (message.isEmpty()) {
            return;
        }
        // The queued turn becomes a divider placed just before this line, so a turn that produces
        // no text never leaves a marker.
        if (pendingTurn > 0) {
            history.add(new Line(pendingTurn + "턴 째", TURN, true));
        }
        pendingTurn = 0;
        history.add(new Line(message, messageColour, false));
        // Drops the oldest entries so that at most 200 remain; turn dividers count toward that
        // limit.
        while (history.size() > HISTORY_LIMIT) {
            history.remove(0);
        }
        // A new line invalidates the wrapped-row cache, so messageBox rewraps it.
        pastCount = -1;
    }

    /**
     * A line's colour, by its translation key.
     */
    private static int lineColour(Component component) {
        // Only translatable components whose key is in LINE_COLOURS are coloured; for example key
        // battlecontroller.fainted gives ALERT. Literal text and any other key give WHITE.
        return (component.getContents() instanceof net.minecraft.network.chat.contents.TranslatableContents c
                && LINE_COLOURS.containsKey(c.getKey()))
                ? LINE_COLOURS.get(c.getKey()) : WHITE;
    }

    /**
     * Track the battle's turn; its marker is written with the next line.
     */
    private static void turn(int lastTurn) {
        // render calls this every frame with the manager's turn, so an unchanged turn must do
        // nothing.
        if (lastTurn == BattleHud.lastTurn) {
            return;
        }
        BattleHud.lastTurn = lastTurn;
        // The marker shows one more than the reported turn: a reported 2 queues a divider for 3.
        // Zero or negative turns are stored but queue nothing, and a later turn change before any
        // line arrives overwrites the queued number.
        if (lastTurn > 0) {
            pendingTurn = lastTurn + 1;
        }
    }

    /**
     * Everything the battle has said so far, oldest first.
     */
    static java.util.List<Line> lines() {
        // Hands out the live list itself, so the caller sees later additions, and any change made
        // through it changes the box's history.
        return history;
    }

    /**
     * Clears the message, history, row cache, turn tracking and scroll, and also resets
     * BattleInfo.
     */
    public static void reset() {
        message = "";
        messageColour = WHITE;
        messageStart = Long.MIN_VALUE / 2;
        history.clear();
        pastRows.clear();
        pastCount = -1;
        lastTurn = -1;
        pendingTurn = 0;
        scroll = 0;
        drawn = "";
        BattleInfo.reset();
    }

    /**
     * What is on screen, for debugging.
     */
    public static String debug() {
        // Reports the scroll offset, the history size and the rows joined during the last
        // messageBox call.
        return "scroll=" + scroll + " history=" + history.size()
                + " | " + (drawn.isEmpty() ? "none" : drawn);
    }

    /**
     * Scroll the history by the given rows.
     */
    public static void scroll(int delta, long tick) {
        // Ignored with no history. The offset is only kept from going below zero here; messageBox
        // clamps the upper end each frame. Setting scrollTick restarts the SCROLL_HOLD countdown.
        if (history.isEmpty()) {
            return;
        }
        scroll = Math.max(0, scroll + delta);
        scrollTick = tick;
    }

    /** Whether the line is still typing or within its hold. */
    public static boolean speaking(long tick) {
        // Uses the long hold: a 22-character line types for 22 / 2.2 = 10 ticks, then holds 70, so
        // this is true up to 80 ticks after it starts.
        return speaking(tick, MESSAGE_HOLD);
    }

    /**
     * Whether the line is still typing or within the given hold.
     */
    public static boolean speaking(long tick, int hold) {
        // Both sides are scaled by TYPE_SPEED, so the check amounts to elapsed ticks <= length /
        // TYPE_SPEED + hold. An empty message is never speaking.
        return !message.isEmpty()
                && (tick - messageStart) * TYPE_SPEED <= message.length() + hold * TYPE_SPEED;
    }

    /**
     * Draw the battle HUD.
     */
    public static void render(GuiGraphics graphics, ClientBattleManager manager,
                              long tick, float partialTick, boolean canAsk, boolean showRanks) {
        // Draw order matters: the column bottom feeds BattleInfo's area, the undocked rank panel's
        // top moves the message box, and the tiles sit above our plate.
        Minecraft minecraft = Minecraft.getInstance();
        Font font = minecraft.font;

        // begin pushes the scaled pose; the popPose further down must match it before the docked
        // panel draws.
        float scale = begin(graphics);
        // Screen size in scaled units, so the layout constants below are scaled units too.
        int width = (int) Math.floor(graphics.guiWidth() / scale);
        int height = (int) Math.floor(graphics.guiHeight() / scale);

        // The foe shown in the rank panel is the first non-null displayed enemy; our side is the
        // current Pokémon's card.
        PixelmonClientData foe = first(manager.displayedEnemyPokemon);
        PixelmonClientData own = current(manager);
        // The turn is tracked before the message box draws, so a divider is queued ahead of the
        // next line.
        turn(manager.battleTurn);

        // The column starts below any overlay bar rows that reach into it; foeTop takes the
        // unscaled GUI width.
        int columnBottom = leftColumn(graphics, font, manager, own, MARGIN, foeTop(graphics.guiWidth(), scale));
        float[] dock = dock(graphics);
        // The undocked panel is used only when ranks are requested and the panel does not dock; -1
        // means it is not drawn.
        int rankTop = showRanks && dock == null ? rankTop(graphics, minecraft, font, scale, height) : -1;
        if (rankTop >= 0) {
            ranks(graphics, font, own, foe, MARGIN, rankTop);
        }
        if (!FreeView.watching()) {
            // BattleInfo gets the space from just below the column down to above the rank panel,
            // or down to above the message box area when no panel is shown.
            BattleInfo.render(graphics, font, manager, foe, MARGIN, columnBottom + ROW_GAP * 2,
                    rankTop >= 0 ? rankTop - ROW_GAP * 2
                            : (int) Math.floor((graphics.guiHeight() - STATUS_BAND) / scale) - BOX_H - MATE_H);
        }

        // Our plate is anchored to the bottom-right corner inside the margin.
        int ownX = width - MARGIN - OWN_W;
        int ownY = height - MARGIN - OWN_H;
        if (own != null) {
            ownPlate(graphics, font, manager.fullOurPokemon, own, ownX, ownY);
        }

        // The command stack is 155 units wide at the right margin; the two tile rows end at
        // tilesBottom.
        int stackX = width - MARGIN - 155;
        int tilesBottom = ownY - GAP - ROW_H - GAP;
        // beginFrame precedes the tiles each frame; tiles reports every drawn tile back to
        // BattleMenu for cursor outlines.
        BattleMenu.beginFrame();
        boolean watching = FreeView.watching();
        // No layout, and so no tiles, without our Pokémon or while FreeView.watching() is true.
        BattleMenu.Layout layout = own != null && !watching ? BattleMenu.layout(manager) : null;
        if (layout != null) {
            tiles(graphics, font, layout, stackX, tilesBottom - TILE_H * 2 - GAP, scale);
        }

        // The bottom of the usable area in scaled units; the hint sits one TIMER_H above the
        // message box.
        int bottom = (int) Math.floor((graphics.guiHeight() - STATUS_BAND) / scale);
        int hintY = bottom - BOX_H - TIMER_H;
        if (watching) {
            watchHint(graphics, font, width, hintY);
        } else if (FreeView.skipsEvolution()) {
            skipHint(graphics, font, width, hintY);
        } else {
            hint(graphics, font, BattleMenu.hintAlpha(tick, partialTick), width, hintY);
        }
        // With an undocked rank panel the box's left bound moves from 8 to 144, clearing the
        // 134-wide panel at the margin; its right bound stays 79 left of the stack.
        messageBox(graphics, font, own, BattleMenu.prompt(), tick, partialTick, canAsk,
                width, bottom, rankTop >= 0 ? 144 : 8, stackX - 79);

        // The scaled space ends here, so the docked panel below can set its own scale.
        graphics.pose().popPose();

        // The docked panel draws at its own pixel scale, with the small text scaled to match.
        if (showRanks && dock != null) {
            // The pose scale is the dock's pixel size over the GUI scale. small is switched to
            // match that size for the panel and then restored.
            float gui = (float) (dock[2] / minecraft.getWindow().getGuiScale());
            float outer = small;
            small = small((int) dock[2]);
            graphics.pose().pushPose();
            graphics.pose().translate(dock[0], dock[1], 0);
            graphics.pose().scale(gui, gui, 1);
            ranks(graphics, font, own, foe, 0, 0);
            graphics.pose().popPose();
            small = outer;
        }
        // Ends the blending that begin and every sprite call turn on.
        RenderSystem.disableBlend();
    }

    /**
     * Blit a sprite with blending on.
     */
    static void sprite(GuiGraphics graphics, ResourceLocation location, int x, int y, int w, int h) {
        // Each blit turns blending and the default blend function back on, so sprite alpha
        // composites whatever state earlier draws left.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        graphics.blitSprite(location, x, y, w, h);
    }

    /**
     * A type badge, falling back to Pixelmon's own renderer when the smooth images cannot be drawn.
     */
    static void typeIcon(GuiGraphics graphics, Type type, int x, int y, int size, boolean off) {
        // Both smooth draws must succeed. If the backdrop fails, the glyph is not tried and the
        // fallback draws the whole icon; if only the glyph fails, the fallback draws over the
        // backdrop.
        Color back = off ? ICON_OFF_BACK : ICON_BACK;
        Color fore = off ? ICON_OFF : Color.WHITE;
        if (SmoothImage.draw(graphics, Resources.TYPE_BACKGROUND_CIRCLE, x, y, size, size, back)
                && SmoothImage.draw(graphics, type.icon().getTexture(), x, y, size, size, fore)) {
            return;
        }
        type.renderIcon(graphics, x, y, size, size, Resources.TYPE_BACKGROUND_CIRCLE, back, fore, 0f);
        // Puts the shader colour back to white so the badge colours do not tint later draws.
        graphics.setColor(1f, 1f, 1f, 1f);
    }

    /** Small text scale: two thirds of the pixel scale, rounded to whole pixels. */
    private static float small(int guiScale) {
        // Keeps small text on whole device pixels: GUI scale 3 gives 2/3, 2 gives round(1.33) = 1
        // so 1/2, 4 gives 3/4, and 1 gives 1.
        return Math.max(1, Math.round(guiScale * 2f / 3f)) / (float) guiScale;
    }

    /**
     * The docked rank panel's origin and its pixel scale, or null when it does not dock.
     */
    private static float[] dock(GuiGraphics graphics) {
        // Returns {x, y, pixel scale}. x is the column anchor minus the panel width in GUI pixels,
        // so the panel's right edge meets the anchor.
        int gui = pixels(graphics);
        int px = dockPixels(graphics, gui);
        if (px == 0) {
            return null;
        }
        float[] column = Surroundings.columnAnchor(graphics.guiWidth(), graphics.guiHeight());
        // RANK_W * px device pixels divided by the GUI scale gives the panel width in GUI pixels.
        return new float[]{column[0] - (float) (RANK_W * px / Minecraft.getInstance().getWindow().getGuiScale()),
                column[1], px};
    }

    /**
     * The rank panel's pixel scale when docked, or 0 when it does not fit.
     */
    private static int dockPixels(GuiGraphics graphics, int gui) {
        // Without a dockable spot no size is tried.
        if (!Surroundings.dockable(FreeView::rankSpan)) {
            return 0;
        }
        Minecraft m = Minecraft.getInstance();
        double guiScale = m.getWindow().getGuiScale();
        float[] column = Surroundings.columnAnchor(graphics.guiWidth(), graphics.guiHeight());
        // The room between the anchor's y and the top of the right stack, in device pixels,
        // divided by RANK_H gives the largest pixel size that fits, capped at gui. The 1e-6 keeps
        // floor from losing a whole step to rounding error.
        int max = (int) Math.min(gui, Math.floor((graphics.guiHeight() - STACK * gui / guiScale - 1.0 - column[1]) * guiScale / 108d + 1e-6));
        // Docking at under half the HUD's size is refused; for gui 3 the panel needs at least 2.
        if (max < (gui + 1) / 2) {
            return 0;
        }
        // The panel must stay on screen and clear of the left column.
        float x = column[0] - (float) (RANK_W * max / guiScale);
        float scale = (float) (gui / guiScale);
        // Needs 4 GUI pixels from the screen's left edge, and either a left edge past the left
        // column or a top below the column's bottom, with a 4-pixel gap in each case.
        if (x >= ROW_GAP * 2 && (x >= (FOE_W + MARGIN) * scale + ROW_GAP * 2
                || column[1] >= leftBottom(m, m.font, graphics.guiWidth(), scale) * scale + ROW_GAP * 2)) {
            return max;
        }
        return 0;
    }

    /**
     * The horizontal span of the docked panel, or null when it does not dock.
     */
    public static float[] rankSpan(GuiGraphics graphics) {
        // 134 equals RANK_W; the span is the docked x plus the panel width in GUI pixels.
        float[] dock = dock(graphics);
        return dock == null ? null : new float[]{dock[0],
                dock[0] + (float) (134f * dock[2] / Minecraft.getInstance().getWindow().getGuiScale())};
    }

    /**
     * Draw our plate and the message box on their own.
     */
    public static void renderField(GuiGraphics graphics, PixelmonClientData own,
                                   List<PixelmonClientData> party, long tick, float partialTick) {
        Minecraft minecraft = Minecraft.getInstance();
        // Used without a battle manager: only our plate and the message box. The prompt is null
        // and asking is false, so the box shows the live line while it types and holds, and
        // history only when scrolled back.
        float scale = begin(graphics);
        int width = (int) Math.floor(graphics.guiWidth() / scale);
        int height = (int) Math.floor(graphics.guiHeight() / scale);

        int ownX = width - MARGIN - OWN_W;
        int ownY = height - MARGIN - OWN_H;
        int stackX = width - MARGIN - 155;
        if (own != null) {
            ownPlate(graphics, minecraft.font, party, own, ownX, ownY);
        }
        messageBox(graphics, minecraft.font, own, null, tick, partialTick, false,
                width, (int) Math.floor((graphics.guiHeight() - STATUS_BAND) / scale), 8, stackX - 79);

        graphics.pose().popPose();
        RenderSystem.disableBlend();
    }

    /**
     * Enter the scaled space and hand back its factor.
     */
    private static float begin(GuiGraphics graphics) {
        // Also updates small for this pixel scale, so every small-text draw in the frame matches
        // it.
        int pixels = pixels(graphics);
        float scale = (float) (pixels / Minecraft.getInstance().getWindow().getGuiScale());
        small = small(pixels);
        RenderSystem.enableBlend();
        graphics.pose().pushPose();
        graphics.pose().scale(scale, scale, 1);
        return scale;
    }

    /**
     * Where the left column begins — below any overlay bar rows that reach into it.
     */
    private static int foeTop(int width, float scale) {
        // Rows come in GUI pixels, with x at index 0 and bottom at index 2. Any row starting left
        // of the column's right edge, plus 2, pushes the column down; the last such row in the
        // array decides. For example, scale 1 and row {100, _, 20} give a top of 23.
        float right = (FOE_W + MARGIN) * scale + 2;
        float bottom = 0;
        for (float[] row : barRows()) {
            if (row[0] < right) {
                bottom = row[2] + GAP;
            }
        }
        return bottom == 0 ? MARGIN : Math.max(MARGIN, (int) Math.ceil(bottom / scale));
    }

    /**
     * The reflected method is looked up once and cached; barRowsMissing latches a failed lookup.
     */
    private static java.lang.reflect.Method barRows;
    private static boolean barRowsMissing;

    /**
     * The overlay's bar rows, read by reflection; empty when that mod is not installed.
     */
    private static float[][] barRows() {
        if (barRowsMissing) {
            return new float[0][];
        }
        try {
            if (barRows == null) {
                // Optional class loaded by name; the method is static, so it is invoked with a
                // null receiver.
                barRows = Class.forName("local.irochionline.hud.HudNotices").getMethod("barRows");
            }
            return (float[][]) barRows.invoke(null);
        } catch (ClassNotFoundException | NoSuchMethodException | LinkageError dormant) {
            barRowsMissing = true;   // looked once, never again
            return new float[0][];
        } catch (ReflectiveOperationException | RuntimeException broken) {
            return new float[0][];
        }
    }

    /**
     * The HUD's pixel scale: the largest that lets the rank panel dock, otherwise the largest
     * that fits beside the right column.
     */
    private static int pixels(GuiGraphics graphics) {
        double guiScale = Minecraft.getInstance().getWindow().getGuiScale();
        int width = graphics.guiWidth();
        int height = graphics.guiHeight();
        // For example, guiWidth 427 gives (213.5 - 95) / 164 = 0.72; at GUI scale 3 that floors to
        // 2, so the search starts at 2 pixels.
        double wRatio = (width / 2.0 - 95) / 164.0;
        int above = (int) Mth.clamp(Math.floor(Math.min(1, wRatio) * guiScale + 1e-6),
                1, Math.max(1, Math.floor(guiScale)));
        // The largest size that lets the rank panel dock wins.
        for (int px = above; px >= 1; px--) {
            if (dockPixels(graphics, px) > 0) {
                return px;
            }
        }
        // Otherwise the size is limited by width and by the vertical room under the right column
        // divided by STACK, clamped to 1 .. floor(GUI scale).
        int pixels = (int) Mth.clamp(Math.floor(Math.min(1, Math.min(wRatio, (height - Surroundings.rightColumnBottom(width, height) - 1.0) / STACK)) * guiScale + 1e-6),
                1, Math.max(1, Math.floor(guiScale)));
        return pixels;
    }

    /**
     * GUI pixels the chat must keep clear at the bottom for the message box.
     */
    public static int lift(GuiGraphics graphics) {
        // 16 GUI pixels plus the box height: at pixel size 2 and GUI scale 3 the box is 48 * 2 / 3
        // = 32, so 48.
        return 16 + (int) Math.ceil(BOX_H * (pixels(graphics) / Minecraft.getInstance().getWindow().getGuiScale()));
    }

    /**
     * Like {@link #lift}, also clearing the tile column and the undocked rank panel.
     */
    public static int chatLift(GuiGraphics graphics, boolean canAsk) {
        int lift = lift(graphics);
        Minecraft minecraft = Minecraft.getInstance();
        float scale = (float) (pixels(graphics) / minecraft.getWindow().getGuiScale());
        int width = (int) Math.floor(graphics.guiWidth() / scale);
        int height = (int) Math.floor(graphics.guiHeight() / scale);
        // Only when the chat reaches the tile column.
        ChatComponent chat = minecraft.gui.getChat();
        // The left side is the chat's right edge in GUI pixels, from its left, padding and scaled
        // width; it is compared with the stack's left edge.
        if (Surroundings.chatLeft() + 4.0 + (Mth.ceil(chat.getWidth() / chat.getScale()) + 8) * chat.getScale() > (width - MARGIN - 155) * scale) {
            // Raises the clearance so that the chat's bottom, offset 40 from the screen bottom,
            // clears the top of the stack.
            lift = Math.max(lift, graphics.guiHeight() - 40 - (int) Math.floor((height - STACK) * scale) + 1);
        }
        // The undocked panel is taken into account only when canAsk is true and the panel does not
        // dock.
        int rankTop = canAsk && dock(graphics) == null ? rankTop(graphics, minecraft, minecraft.font, scale, height) : -1;
        return rankTop < 0 ? lift : Math.max(lift, graphics.guiHeight() - 40 - (int) Math.floor(rankTop * scale) + 1);
    }

    /**
     * Top of the undocked rank panel, or -1 when it does not fit below the left column.
     */
    private static int rankTop(GuiGraphics graphics, Minecraft minecraft, Font font, float scale, int height) {
        // By default the panel's bottom sits at the screen margin.
        int stdRankTop = height - MARGIN;
        // Keep above the offhand slot when it is shown left of the hotbar and would overlap.
        if (minecraft.player != null && !minecraft.player.getOffhandItem().isEmpty()
                && minecraft.player.getMainArm() == HumanoidArm.RIGHT
                && 140 * scale > graphics.guiWidth() / 2f - 91 - 29 - 2) {
            // The offhand slot check uses the hotbar's half width of 91 and the slot beside it.
            // When the slot would overlap, the panel's bottom moves to 24 GUI pixels above the
            // screen bottom.
            stdRankTop = Math.min(stdRankTop, (int) Math.floor((graphics.guiHeight() - 24) / scale));
        }
        int top = stdRankTop - RANK_H;
        // -1 when the panel would come within 4 units of the left column's bottom.
        return top < leftBottom(minecraft, font, graphics.guiWidth(), scale) + ROW_GAP * 2 ? -1 : top;
    }

    /**
     * The rank panel: stat stages for both sides, then the field state under a rule.
     */
    private static void ranks(GuiGraphics graphics, Font font, PixelmonClientData own,
                              PixelmonClientData foe, int left, int top) {
        // Stat names sit in the first 41 units; our pips follow, then the foe's after a 6-unit
        // gutter.
        sprite(graphics, RANK_PANEL, left, top, RANK_W, RANK_H);
        int ownX = left + RANK_LEFT;
        int foeX = ownX + RANK_GROUP + RANK_GAP;
        int col = ownX;
        int y = top + GAP;
        rankName(graphics, font, own, col, y);
        rankName(graphics, font, foe, foeX, y);
        for (int i = 0; i < RANK_STATS.length; i++) {
            y += RANK_ROW;
            graphics.drawString(font, RANK_STATS[i], left + MARGIN - 1, y, WHITE, true);
            // A missing side shows all pips off.
            pips(graphics, col, y + 1, own == null ? 0 : Ranks.stage(own.pokemonUUID, i));
            pips(graphics, foeX, y + 1, foe == null ? 0 : Ranks.stage(foe.pokemonUUID, i));
        }
        y += RANK_ROW + 1;
        int rule = y;
        int rows = rule + GAP;
        // A faint one-pixel translucent white rule separates stats from field state.
        graphics.fill(left + MARGIN - 1, rule, left + RANK_W - MARGIN + 1, rule + 1, 0x2EFFFFFF);

        Net.RankState.Field field = Ranks.field();
        // With no field state only the stat rows are drawn.
        if (field == null) {
            return;
        }
        // Out-of-range codes are clamped; for example 12 shows the last entry. Code 0 is drawn dim
        // with no turns.
        fieldRow(graphics, font, left, rows, "날씨",
                WEATHERS[Mth.clamp(field.weather(), 0, WEATHERS.length - 1)],
                field.weather() > 0, field.weatherTurns());
        fieldRow(graphics, font, left, rows + RANK_ROW, "필드",
                TERRAINS[Mth.clamp(field.terrain(), 0, TERRAINS.length - 1)],
                field.terrain() > 0, field.terrainTurns());
        // The trick room count is both the on flag and the turns shown.
        fieldRow(graphics, font, left, rows + RANK_ROW * 2, "트릭룸",
                field.trickRoom() > 0 ? "발동" : "없음",
                field.trickRoom() > 0, field.trickRoom());
    }

    /**
     * One side's name over its column, in small text when it is too wide.
     */
    private static void rankName(GuiGraphics graphics, Font font, PixelmonClientData who,
                                 int x, int y) {
        // A missing side leaves its column header blank.
        if (who == null) {
            return;
        }
        String name = who.getDisplayName().getString();
        int width = font.width(name);
        if (width <= RANK_GROUP) {
            graphics.drawString(font, name, x + (RANK_GROUP - width) / 2, y, SOFT, true);
        } else {
            // Cuts the name to RANK_GROUP / small unscaled pixels, about 61 at small 2/3, so that
            // after scaling it fits the 41-unit column; the small text is centred and lowered 2
            // units.
            String fit = font.plainSubstrByWidth(name, (int) (RANK_GROUP / small));
            small(graphics, font, Component.literal(fit),
                    x + (RANK_GROUP - Math.round(font.width(fit) * small)) / 2, y + 2, SOFT, true);
        }
    }

    /**
     * Six pips for one side's stage of one stat.
     */
    private static void pips(GuiGraphics graphics, int left, int y, int stage) {
        // The sign picks the up or down sprite and the magnitude lights that many pips, at most
        // six. Six 6-pixel pips at a 7-pixel pitch span exactly 41 units, RANK_GROUP.
        ResourceLocation lit = stage > 0 ? RANK_UP : RANK_DOWN;
        for (int i = 0; i < 6; i++) {
            sprite(graphics, i < Math.abs(stage) ? lit : RANK_OFF, left + i * 7, y, 6, 6);
        }
    }

    /**
     * One battlefield line under the rule: label, value, and turns left while it stands.
     */
    private static void fieldRow(GuiGraphics graphics, Font font, int left, int y,
                                 String label, String value, boolean live, int turns) {
        // The value column starts at RANK_GROUP from the panel's left; turns are right-aligned
        // only while live and positive.
        graphics.drawString(font, label, left + MARGIN - 1, y, DIM, true);
        graphics.drawString(font, value, left + RANK_GROUP, y, live ? WHITE : DIM, true);
        if (live && turns > 0) {
            String remaining = turns + "턴";
            graphics.drawString(font, remaining,
                    left + RANK_W - MARGIN + 1 - font.width(remaining), y, SOFT, true);
        }
    }

    /**
     * The left column: foe plates, the timer, then our other Pokémon and allies. Returns its bottom.
     */
    private static int leftColumn(GuiGraphics graphics, Font font, ClientBattleManager manager,
                                  PixelmonClientData own, int left, int top) {
        // bottom starts at top, so an empty column returns its own top. Each row moves top down by
        // its height plus ROW_GAP.
        int bottom = top;
        for (PixelmonClientData foe : present(manager.displayedEnemyPokemon)) {
            foePlate(graphics, font, foe, left, top);
            bottom = top + FOE_H;
            top = bottom + ROW_GAP;
        }
        BattleTimeRemaining time = timeLeft(manager);
        if (time != null) {
            timer(graphics, font, time, left, top);
            bottom = top + TIMER_H;
            top = bottom + ROW_GAP;
        }
        for (PixelmonClientData mate : mates(manager, own)) {
            mateRow(graphics, font, mate, left, top);
            bottom = top + MATE_H;
            top = bottom + ROW_GAP;
        }
        return bottom;
    }

    /** The column's height, estimated without drawing. */
    private static int leftHeight(ClientBattleManager manager) {
        // Estimates without drawing: a null manager counts one plate. At least one foe slot is
        // counted even with none present, and the last row's trailing gap is removed.
        if (manager == null) {
            return FOE_H;
        }
        int height = Math.max(1, present(manager.displayedEnemyPokemon).size()) * (FOE_H + ROW_GAP);
        if (timeLeft(manager) != null) {
            height += TIMER_H + ROW_GAP;
        }
        int mates = mates(manager, current(manager)).size();
        return height + mates * (MATE_H + ROW_GAP) - ROW_GAP;
    }

    /**
     * The column's bottom.
     */
    private static int leftBottom(Minecraft minecraft, Font font, int width, float scale) {
        // Reads the global battle manager, not a passed one, and measures from the same top that
        // render uses.
        return foeTop(width, scale) + leftHeight(ClientProxy.battleManager);
    }

    /**
     * Where the chat is clipped below the left column, or -1 when the chat does not reach it.
     */
    public static int chatClip(GuiGraphics graphics) {
        Minecraft minecraft = Minecraft.getInstance();
        float scale = (float) (pixels(graphics) / minecraft.getWindow().getGuiScale());
        // A chat starting right of the column needs no clip.
        if (Surroundings.chatLeft() >= (FOE_W + MARGIN) * scale) {
            return -1;
        }
        // The column bottom converted to GUI pixels, plus 2.
        return (int) Math.ceil(leftBottom(minecraft, minecraft.font, graphics.guiWidth(), scale) * scale) + 2;
    }

    /**
     * The battle timer, or null when there is none.
     */
    private static BattleTimeRemaining timeLeft(ClientBattleManager manager) {
        // A total of zero or less counts as no timer, and a runtime exception from the lookup also
        // yields null.
        try {
            BattleTimeRemaining remaining = manager.get(ContextKeys.BATTLE_TIME_REMAINING);
            return remaining == null || remaining.totalTicks() <= 0 ? null : remaining;
        } catch (RuntimeException abnormal) {
            return null;
        }
    }

    private static void timer(GuiGraphics graphics, Font font, BattleTimeRemaining time,
                              int left, int top) {
        graphics.fill(left, top, left + FOE_W, top + TIMER_H, ROW_BACK);
        // Formatted as m:ss: 125 seconds gives 2:05. Negative remainders show 0:00.
        int seconds = Math.max(0, time.remainingSeconds());
        String clock = String.format(Locale.ROOT, "%d:%02d", seconds / 60, seconds % 60);
        int textX = left + FOE_W - MARGIN + 1 - font.width(clock);
        int trackLeft = left + MARGIN - 1;
        // The track runs from the left padding to 4 pixels before the right-aligned clock, and
        // progress sets the filled share.
        int trackWidth = textX - 4 - trackLeft;
        graphics.fill(trackLeft, top + 4, trackLeft + trackWidth, top + 8, 0xFF2A2E36);
        graphics.fill(trackLeft, top + 4, trackLeft + Math.round(trackWidth * time.progress()),
                top + 8, TIMER);
        graphics.drawString(font, clock, textX, top + 2, WHITE, true);
    }

    /**
     * Our other active Pokémon, then allies.
     */
    private static List<PixelmonClientData> mates(ClientBattleManager manager,
                                                  PixelmonClientData mine) {
        // Our current Pokémon is left out by UUID; with no current Pokémon every displayed one of
        // ours is listed. Allies follow.
        java.util.List<PixelmonClientData> mates = new java.util.ArrayList<>();
        for (PixelmonClientData pokemon : present(manager.displayedOurPokemon)) {
            if (mine == null || !pokemon.pokemonUUID.equals(mine.pokemonUUID)) {
                mates.add(pokemon);
            }
        }
        mates.addAll(present(manager.displayedAllyPokemon));
        return mates;
    }

    /**
     * A teammate's row in the left column.
     */
    private static void mateRow(GuiGraphics graphics, Font font, PixelmonClientData pokemon,
                                int left, int top) {
        graphics.fill(left, top, left + FOE_W, top + MATE_H, ROW_BACK);
        String level = "Lv." + pokemon.level;
        int levelX = left + FOE_W - MARGIN + 1 - font.width(level);
        String name = pokemon.getDisplayName().getString();
        // Space for the name between the left padding and the level. An overflowing name is cut to
        // leave room for the ellipsis.
        int room = levelX - 4 - (left + MARGIN - 1);
        if (font.width(name) > room) {
            name = font.plainSubstrByWidth(name, Math.max(0, room - font.width("\u2026"))) + "\u2026";
        }
        graphics.drawString(font, name, left + MARGIN - 1, top + 2, WHITE, true);
        graphics.drawString(font, level, levelX, top + 2, SOFT, true);
        int trackX = left + MARGIN - 1;
        int trackWidth = FOE_W - 10;
        int trackY = top + 12;
        // A zero or negative max shows an empty bar; otherwise the ratio is clamped to 0..1.
        float hp = pokemon.maxHealth <= 0 ? 0f : (float) Mth.clamp(pokemon.health.get() / pokemon.maxHealth, 0, 1);
        int[] colour = hp > 0.5f ? HP_GREEN : hp > 0.2f ? HP_YELLOW : HP_RED;
        graphics.fill(trackX, trackY, trackX + trackWidth, trackY + 2, 0xFF2A2E36);
        if (hp > 0) {
            // Any health above zero shows at least one pixel.
            graphics.fill(trackX, trackY, trackX + Math.max(1, Math.round(trackWidth * hp)), trackY + 2, colour[1]);
        }
    }

    /**
     * One foe plate: name, status, level, HP and shields.
     */
    private static void foePlate(GuiGraphics graphics, Font font, PixelmonClientData pokemon, int left, int top) {
        // Name and gender start at +8, the status badge follows them, and the level is
        // right-aligned 16 units in.
        sprite(graphics, PLATE_FOE, left, top, FOE_W, FOE_H);
        int textX = identity(graphics, font, pokemon, left + 8, top + 5);
        status(graphics, font, pokemon, textX, top + 3);
        graphics.drawString(font, "Lv." + pokemon.level,
                left + FOE_W - 16 - font.width("Lv." + pokemon.level), top + 5, SOFT, true);

        health(graphics, pokemon, left + 8, top + 16);

        if (pokemon.maxShields > 0) {
            // The cell width is 24 / shields, kept in 2..6: 3 shields give 6, 5 give 4, 13 give 2.
            // Each cell is drawn one pixel narrower to leave a gap.
            int cell = Math.max(2, Math.min(6, 24 / pokemon.maxShields));
            for (int i = 0; i < pokemon.maxShields; i++) {
                int x = left + FOE_W - 28 + i * cell;
                graphics.fill(x, top + 17, x + cell - 1, top + 23,
                        i < pokemon.shields ? SHIELD_ON : SHIELD_OFF);
            }
        }
    }

    /**
     * Ours: name, level, HP, the party and experience.
     */
    private static void ownPlate(GuiGraphics graphics, Font font, List<PixelmonClientData> party,
                                 PixelmonClientData pokemon, int left, int top) {
        // Everything is indented 20 units to leave room for the plate sprite's left part.
        sprite(graphics, PLATE_OWN, left, top, OWN_W, OWN_H);
        int textX = identity(graphics, font, pokemon, left + 20, top + 5);
        status(graphics, font, pokemon, textX, top + 3);
        graphics.drawString(font, "Lv." + pokemon.level,
                left + OWN_W - 8 - font.width("Lv." + pokemon.level), top + 5, SOFT, true);

        health(graphics, pokemon, left + 20, top + 16);
        // Current HP is rounded up and floored at 0, so 0.3 shows as 1.
        String hp = (int) Math.ceil(Math.max(0, pokemon.health.get())) + " / " + pokemon.maxHealth;
        graphics.drawString(font, hp, left + OWN_W - 8 - font.width(hp), top + 26, WHITE, true);

        // Party balls share the third line with the HP text on the right.
        party(graphics, party, left + 20, top + 27);

        int expLeft = left + 12;
        int expWidth = OWN_W - 20;
        int expTop = top + 37;
        graphics.fill(expLeft, expTop, expLeft + expWidth, expTop + 2, 0xFF14161C);
        // The experience fill is the clamped fraction of a 138-unit track.
        graphics.fill(expLeft, expTop, expLeft + Math.round(expWidth
                * Mth.clamp(pokemon.expFraction, 0, 1)), expTop + 2, 0xFF58C8FF);
    }

    /**
     * Name and gender; returns the x after them.
     */
    private static int identity(GuiGraphics graphics, Font font, PixelmonClientData pokemon, int textX, int top) {
        // Returns the x just after the name and gender glyph; the glyph starts 3 units after the
        // name, and other genders add nothing.
        MutableComponent name = pokemon.getDisplayName();
        graphics.drawString(font, name, textX, top, WHITE, true);
        int glyphX = textX + font.width(name) + 3;
        Gender gender = Gender.getGender(pokemon.gender);
        if (gender == Gender.MALE) {
            sprite(graphics, GENDER_M, glyphX, top, 6, 7);
            glyphX += 9;
        } else if (gender == Gender.FEMALE) {
            sprite(graphics, GENDER_F, glyphX, top, 5, 7);
            glyphX += 8;
        }
        return glyphX;
    }

    /**
     * The HP tag beside the bar, then the bar.
     */
    private static void health(GuiGraphics graphics, PixelmonClientData pokemon, int left, int top) {
        // The inner bar is 96 pixels inside the 100-pixel frame, with at least 1 while alive: 37%
        // gives round(35.52) = 36 pixels in yellow.
        sprite(graphics, HP_TAG, left, top + 1, 9, 7);
        int inner = left + 12;
        sprite(graphics, HP_FRAME, inner, top, 100, 8);
        float hp = pokemon.maxHealth <= 0 ? 0f : (float) Mth.clamp(pokemon.health.get() / pokemon.maxHealth, 0, 1);
        int filled = hp <= 0 ? 0 : Math.max(1, Math.round(96 * hp));
        int[] colour = hp > 0.5f ? HP_GREEN : hp > 0.2f ? HP_YELLOW : HP_RED;
        // Four one-pixel rows, each taking its shade from the palette.
        for (int row = 0; row < 4; row++) {
            graphics.fill(inner + 2, top + 2 + row, inner + 2 + filled, top + 3 + row, colour[row]);
        }
    }

    /**
     * A tinted badge for the major status; nothing for the rest.
     */
    private static void status(GuiGraphics graphics, Font font, PixelmonClientData pokemon, int left, int top) {
        StatusType type;
        try {
            // A negative code means no status; a lookup that throws draws nothing.
            type = pokemon.status < 0 ? null : StatusType.getEffect(pokemon.status);
        } catch (RuntimeException absent) {
            return;
        }
        if (type == null) {
            return;
        }
        String name;
        int rgb;
        // Only these five major statuses get a badge; every other effect draws nothing.
        switch (type) {
            case Burn -> { name = "화상"; rgb = 0xF07838; }
            case Freeze -> { name = "얼음"; rgb = 0x68C4EE; }
            case Paralysis -> { name = "마비"; rgb = 0xE2B818; }
            case Poison, PoisonBadly -> { name = "독"; rgb = 0xA648C4; }
            case Sleep -> { name = "잠듦"; rgb = 0x8890A4; }
            default -> { return; }
        }
        int width = font.width(name) + 8;
        // The badge sprite is tinted through the shader colour, which is reset before the text is
        // drawn.
        graphics.setColor((rgb >> 16 & 0xFF) / 255f, (rgb >> 8 & 0xFF) / 255f, (rgb & 0xFF) / 255f, 1f);
        sprite(graphics, BADGE, left, top, width, 11);
        graphics.setColor(1f, 1f, 1f, 1f);
        graphics.drawString(font, name, left + 4, top + 2, WHITE, true);
    }

    /**
     * Six party balls — healthy, fainted or empty — shown only for more than one Pokémon.
     */
    private static void party(GuiGraphics graphics, List<PixelmonClientData> party, int left, int top) {
        // A single Pokémon or no party shows no balls. Only the first six entries appear, and null
        // entries show as empty.
        if (party == null || party.size() <= 1) {
            return;
        }
        for (int i = 0; i < 6; i++) {
            ResourceLocation dot = BALL_NONE;
            if (i < party.size() && party.get(i) != null) {
                dot = party.get(i).health.get() > 0 ? BALL_OK : BALL_FAINT;
            }
            sprite(graphics, dot, left + i * 9, top, 7, 7);
        }
    }

    /**
     * The command tiles.
     *
     * @param top the top of the tile area; the page readout is drawn above it.
     */
    private static void tiles(GuiGraphics graphics, Font font, BattleMenu.Layout layout,
                              int left, int top, float scale) {
        // When one label of a kind overflows, all labels of that kind use small text.
        boolean listFits = true;
        // List tiles are recognised by a height of exactly 19 and move tiles by a height of at
        // least TILE_H; a move tile only forces small text if it has a type.
        boolean moveFits = true;
        for (BattleMenu.Tile tile : layout.tiles) {
            if (font.width(tile.label) <= labelRoom(font, tile)) {
                continue;
            }
            if (tile.h == 19) {
                listFits = false;
            } else if (tile.h >= TILE_H && tile.type != null) {
                moveFits = false;
            }
        }

        for (BattleMenu.Tile tile : layout.tiles) {
            int x = left + tile.x;
            int y = top + tile.y;
            boolean move = tile.h >= TILE_H;
            boolean listTile = tile.h == 19;
            // A typed tile's colour replaces its tint, from typeColour split into float channels.
            float[] rgb = tile.tint;
            int accent = 0;
            if (tile.type != null) {
                accent = typeColour(tile.type);
                rgb = new float[]{(accent >> 16 & 0xFF) / 255f, (accent >> 8 & 0xFF) / 255f, (accent & 0xFF) / 255f};
            }

            // A disabled standard-width move tile uses its own untinted sprite; other disabled
            // tiles take the FAINT tint.
            if (tile.off && move && tile.w == TILE_W) {
                sprite(graphics, MOVE_TILE_OFF, x, y, tile.w, tile.h);
            } else {
                float[] lit = tile.off ? FAINT : rgb;
                graphics.setColor(lit[0], lit[1], lit[2], 1f);
                sprite(graphics,
                        move ? (tile.w > TILE_W ? MOVE_TILE_WIDE : MOVE_TILE)
                                : listTile ? LIST_TILE
                                : (tile.w > TILE_W ? ROW_TILE_WIDE
                                : tile.w == 36 ? ROW_TILE_36
                                : tile.w == 37 ? ROW_TILE_37 : ROW_TILE),
                        x, y, tile.w, tile.h);
                graphics.setColor(1f, 1f, 1f, 1f);
            }

            // Dark text on bright tints, white otherwise.
            float brightness = 0.299f * rgb[0] + 0.587f * rgb[1] + 0.114f * rgb[2];
            boolean dark = brightness > 0.66f;
            int colour = tile.off ? OFF : dark ? DARK : WHITE;
            boolean shadow = colour == WHITE;

            String effect = move ? effectWords(tile.effect) : null;
            boolean detailed = tile.sub != null || (tile.right != null && tile.rightSmall);
            // Text row: a move with an effect line uses 3; a detailed move is centred for two
            // lines, (h - 17) / 2; a plain 30-high move uses 11. A list tile uses 4 with a bar and
            // 6 without, and other rows use 3.
            int ty = y + (move ? (effect != null ? 3 : detailed ? (tile.h - 17) / 2 : (tile.h - 8) / 2)
                    : listTile ? (tile.h - (tile.bar >= 0 ? 11 : 7)) / 2 : 3);

            // The second line sits 9 above the bottom when an effect line takes the middle,
            // otherwise 12 below the text row.
            int sub = effect != null ? y + tile.h - 9 : ty + 12;
            int at = x + 5;
            int right = x + tile.w - 5;

            if (!tile.key.isEmpty()) {
                // The key badge is at least 9 wide; the label then starts 7 past the tile edge
                // plus the badge.
                int badge = Math.max(9, font.width(tile.key) + 3);
                sprite(graphics, KEY_BADGE, x + 4, ty - 1, badge, 9);
                graphics.drawString(font, tile.key, x + 4 + (badge + 1) / 2 - font.width(tile.key) / 2,
                        ty, tile.off ? OFF : WHITE, false);
                at = x + 7 + badge;
            }
            if (move && tile.type != null) {
                typeIcon(graphics, tile.type.value(), at, ty - 1, ICON, tile.off);
                at += ICON + 2;
            }
            // The gain is right-aligned and moves the right edge in for whatever comes next.
            if (tile.gain != null) {
                graphics.drawString(font, tile.gain, right - font.width(tile.gain), ty, tile.off ? OFF : GAIN, shadow);
                right -= font.width(tile.gain) + 3;
            }
            // Small right text on a move tile drops to the second line, so only non-move tiles
            // give up label room for it.
            if (tile.right != null) {
                int w = tile.rightSmall ? Math.round(font.width(tile.right) * small) : font.width(tile.right);
                if (tile.rightSmall) {
                    small(graphics, font, tile.right, right - w, move ? sub : ty + 2, colour, shadow);
                } else {
                    graphics.drawString(font, tile.right, right - w, ty, tile.off ? OFF : SOFT, shadow);
                }
                if (!move) {
                    right -= w + 3;
                }
            }

            // A label that does not fit is drawn small and squeezed, then cut if still too wide.
            int room = labelRoom(font, tile);
            if (tile.labelSmall || (listTile && !listFits) || (move && tile.type != null && !moveFits)
                    || font.width(tile.label) > room) {
                Component text = tile.label;
                // First squeezes horizontally, to no less than 75%, then cuts whatever is still
                // too wide. For example, room 50 and width 90 at small 2/3 give 60, fit 0.83 and
                // exactly 50, so nothing is cut.
                float fit = Mth.clamp(room / (font.width(text) * small), 0.75f, 1f);
                if (font.width(text) * small * fit > room) {
                    text = Component.literal(font.plainSubstrByWidth(text.getString(),
                            (int) (room / (small * fit))));
                }
                graphics.pose().pushPose();
                graphics.pose().translate(at, 0, 0);
                graphics.pose().scale(fit, 1, 1);
                small(graphics, font, text, 0, ty + 2, tile.labelSmall && !tile.off ? SOFT : colour, shadow);
                graphics.pose().popPose();
            } else {
                graphics.drawString(font, tile.label, at, ty, colour, shadow);
            }
            if (move && tile.sub != null) {
                small(graphics, font, tile.sub, x + 5, sub, colour, shadow);
            }
            if (effect != null) {
                // The effect text is placed 5 from the left but pulled in, to no less than 2, when
                // it would overrun the right edge.
                graphics.drawString(font, effect, Math.max(x + 2, Math.min(x + 5, x + tile.w - 2 - font.width(effect))),
                        y + 12, colour, shadow);
            }
            // A negative bar value means no bar; a positive one shows at least one pixel.
            if (tile.bar >= 0) {
                int barX = x + 5;
                int barWidth = tile.w - 10;
                int barY = y + tile.h - 4;
                graphics.fill(barX, barY, barX + barWidth, barY + 2, 0xFF14161C);
                int[] track = tile.bar > 0.5f ? HP_GREEN : tile.bar > 0.2f ? HP_YELLOW : HP_RED;
                if (tile.bar > 0) {
                    graphics.fill(barX, barY, barX + Math.max(1, Math.round(barWidth * tile.bar)), barY + 2, track[1]);
                }
            }
            // Outline the tile under the cursor.
            if (BattleMenu.drawn(tile, x * scale, y * scale, (x + tile.w) * scale, (y + tile.h) * scale)) {
                graphics.fill(x - 1, y - 1, x + tile.w + 1, y, WHITE);
                graphics.fill(x - 1, y + tile.h, x + tile.w + 1, y + tile.h + 1, WHITE);
                graphics.fill(x - 1, y, x, y + tile.h, WHITE);
                graphics.fill(x + tile.w, y, x + tile.w + 1, y + tile.h, WHITE);
            }
        }

        if (layout.pages != null) {
            // Page readout with its Tab key, right-aligned above the tiles.
            Component page = Component.literal(layout.pages);
            int pageWidth = Math.round(font.width(page) * small);
            int keyWidth = font.width("Tab") + 3;
            // The readout is right-aligned to left + 155, the stack's width, with the Tab badge 3
            // units to its left.
            int keyRight = left + 152 + 3;
            small(graphics, font, page, keyRight - pageWidth, top - 8, WHITE, true);
            sprite(graphics, KEY_BADGE, keyRight - pageWidth - 3 - keyWidth, top - 11, keyWidth, 9);
            graphics.drawString(font, "Tab",
                    keyRight - pageWidth - 3 - keyWidth + (keyWidth + 1) / 2 - font.width("Tab") / 2,
                    top - 10, WHITE, false);
        }
    }

    /**
     * Korean effectiveness words; unknown and neutral return null.
     */
    private static String effectWords(double effect) {
        // NaN and neutral give no text. Zero means no effect, 4 or more very super effective,
        // above 1 super effective, and anything else not very effective.
        if (Double.isNaN(effect) || effect == 1d) {
            return null;
        }
        if (effect == 0d) {
            return "효과 없음";
        }
        if (effect >= 4d) {
            return "효과가 매우 굉장함";
        }
        return effect > 1d ? "효과가 굉장함" : "효과가 별로";
    }

    /**
     * Width left for a tile's label.
     */
    private static int labelRoom(Font font, BattleMenu.Tile tile) {
        // Follows the x advance in tiles: 5 units of padding, or the key badge and its gap.
        int number = tile.key.isEmpty() ? 5 : 7 + Math.max(9, font.width(tile.key) + 3);
        int width = tile.w - 2 - number;
        if (tile.h >= TILE_H) {
            // Move tiles also lose the 11 units of the type icon; their right text sits on the
            // second line.
            return width - 2 - (tile.type != null ? 9 + 2 : 0);
        }
        if (tile.gain != null) {
            width -= font.width(tile.gain) + 3;
        }
        if (tile.right != null) {
            width -= (tile.rightSmall ? Math.round(font.width(tile.right) * small) : font.width(tile.right)) + 3;
        }
        // Side text costs a further 3 units of margin.
        return tile.gain != null || tile.right != null ? width - 3 : width;
    }

    /**
     * The ALT hint, faded by the given alpha.
     */
    private static void hint(GuiGraphics graphics, Font font, float pulse, int width, int top) {
        int alpha = Math.round(pulse * 255);
        // Below an alpha of 8 nothing is drawn; the alpha is otherwise shifted into the colour's
        // top byte.
        if (alpha < 8) {
            return;
        }
        String text = "ALT를 꾹 눌러 커서를 만드세요";
        graphics.drawString(font, text, (width - font.width(text)) / 2, top, (alpha << 24) | 0xFFFFFF, true);
    }

    private static void watchHint(GuiGraphics graphics, Font font, int width, int top) {
        // Centred under the same rules as the ALT hint, at a fixed alpha of 0xA0.
        MutableComponent text = Component.empty()
                .append(FreeView.spectateKeyName())
                .append("  관전 종료");
        graphics.drawString(font, text, (width - font.width(text)) / 2, top, 0xA0FFFFFF, true);
    }

    private static void skipHint(GuiGraphics graphics, Font font, int width, int top) {
        String text = "Space  건너뛰기";
        graphics.drawString(font, text, (width - font.width(text)) / 2, top, 0xA0FFFFFF, true);
    }

    /**
     * A type's colour: the palette by path, then the type's own colour.
     */
    private static int typeColour(Holder<Type> type) {
        // An unbound holder gives an empty path, which misses the palette and falls through to the
        // type's own colour.
        String path = type.unwrapKey()
                .map(key -> key.location().getPath()).orElse("");
        Integer known = TYPE_COLOURS.get(path);
        if (known != null) {
            return known;
        }
        java.awt.Color color = type.value().color();
        return color.getRed() << 16 | color.getGreen() << 8 | color.getBlue();
    }

    /**
     * The Pokémon's types, falling back to the species' first form when its form is unknown.
     */
    static List<Holder<Type>> types(PixelmonClientData pokemon) {
        // A null Pokémon or species gives null. A known form uses its own types, otherwise the
        // species' first form's, and any runtime exception gives null.
        if (pokemon == null || pokemon.species == null) {
            return null;
        }
        try {
            if (pokemon.form != null && pokemon.species.hasForm(pokemon.form)) {
                return pokemon.getTypes();
            }
            Stats base = pokemon.species.getFirstForm();
            return base == null ? null : base.getTypes();
        } catch (RuntimeException blackbox) {
            return null;
        }
    }

    /**
     * The message box: history rows, then the live line being typed, or the prompt once it has
     * finished.
     */
    private static void messageBox(GuiGraphics graphics, Font font, PixelmonClientData own,
                                   Component prompt, long tick, float partialTick,
                                   boolean asking, int width, int viewportBottom, int boxLeft, int boxRight) {
        drawn = "";
        // Characters revealed so far, including the partial tick for smooth typing.
        float shown = (tick - messageStart + partialTick) * TYPE_SPEED;
        String reveal = message;
        // An expired scroll snaps back to the newest rows before the local copy below is taken.
        if (scroll > 0 && tick - scrollTick >= SCROLL_HOLD) {
            scroll = 0;
        }
        // While the live line is typing or holding, it is the last history entry and is drawn from
        // live rows instead.
        int kept = history.size() - 1;   // the live line is drawn separately, below
        int scroll = BattleHud.scroll;
        // Once the line and its hold are over, ASK_HOLD when a prompt waits, the whole history is
        // wrapped. The box then shows the prompt, or the what-to-do line while asking for our
        // Pokémon, or history only when scrolled back. Otherwise it draws nothing.
        if (reveal.isEmpty() || shown > reveal.length() + (prompt != null ? ASK_HOLD : MESSAGE_HOLD) * TYPE_SPEED) {
            kept = history.size();
            if (prompt == null && (!asking || own == null)) {
                if (scroll <= 0) {
                    return;
                }
                reveal = "";
                // With no live row the stored offset counts one row for it, so scroll 1 shows the
                // newest history rows.
                scroll = scroll - 1;
            } else {
                reveal = prompt != null ? prompt.getString()
                        : Component.translatable("gui.mainmenu.whatdo", own.getDisplayName()).getString();
                shown = Float.MAX_VALUE;   // finished
            }
        }

        // At most 252 wide, within boxLeft and 8 short of boxRight, centred when room allows.
        // Screen width 480 gives stackX 319 and boxRight 240, so the width is 224 and left is 8.
        int boxWidth = Math.min(252, boxRight - 8 - boxLeft);
        int left = Math.max(boxLeft, Math.min((width - boxWidth) / 2, boxRight - 8 - boxWidth));
        int top = viewportBottom - BOX_H;
        // Too narrow for wrapped text: the box is skipped.
        if (boxWidth < 120) {
            return;
        }
        sprite(graphics, MSG_BOX, left, top, boxWidth, BOX_H);
        // History rows are rebuilt only when the width or the line count changes.
        int lasts = Math.max(0, kept);
        if (pastWidth != boxWidth || pastCount != lasts) {
            pastRows.clear();
            for (int i = 0; i < lasts; i++) {
                Line line = history.get(i);
                // Each history line is wrapped to the text width, 22 less than the box, and its
                // colour and turn flag are copied to every row.
                for (FormattedText row : font.getSplitter().splitLines(
                        Component.literal(line.text()), boxWidth - 22, Style.EMPTY)) {
                    pastRows.add(new Line(row.getString(), line.colour(), line.turn()));
                }
            }
            pastWidth = boxWidth;
            pastCount = lasts;
        }
        java.util.List<String> live = new java.util.ArrayList<>();
        if (!reveal.isEmpty()) {
            for (FormattedText row : font.getSplitter().splitLines(
                    Component.literal(reveal), boxWidth - 22, Style.EMPTY)) {
                live.add(row.getString());
            }
        }
        int revealed = (int) Math.min(shown, Integer.MAX_VALUE);
        int printed = 0;
        int current = 0;   // the last live row the typing has reached
        // Finds the last row whose start offset lies before the revealed count, so rows not yet
        // reached take no space and the box grows as typing reaches them.
        for (int i = 0; i < live.size(); i++) {
            if (printed < revealed) {
                current = i;
            }
            printed += live.get(i).length();
        }
        int total = pastRows.size() + (live.isEmpty() ? 0 : current + 1);
        // Clamps so the view never scrolls past the oldest three rows. The stored offset is
        // rewritten, adding back the absent live row, so over-scrolling snaps back.
        int first = Mth.clamp(scroll, 0, Math.max(0, total - BOX_ROWS));
        if (BattleHud.scroll > 0) {
            BattleHud.scroll = first + (reveal.isEmpty() ? 1 : 0);
        }
        int view = total - first;
        // The view shows rows read up to view, at most BOX_ROWS of them.
        int read = Math.max(0, view - BOX_ROWS);
        StringBuilder heard = new StringBuilder();
        for (int i = read; i < view; i++) {
            int rowY = top + 7 + (i - read) * ROW_PITCH;
            if (i < pastRows.size()) {
                Line line = pastRows.get(i);
                graphics.drawString(font, line.text(), left + 10, rowY, past(line.colour()), true);
                // Rows are joined for debug; history rows carry a middle dot.
                heard.append(heard.length() > 0 ? " / " : "").append('\u00B7').append(line.text());
                continue;
            }
            int row = i - pastRows.size();
            int after = 0;
            for (int k = 0; k < row; k++) {
                after += live.get(k).length();
            }
            String part = live.get(row);
            // Only the revealed part of a live row is drawn: the revealed count less the
            // characters of the earlier live rows.
            int show = Mth.clamp(revealed - after, 0, part.length());
            if (show > 0) {
                graphics.drawString(font, part.substring(0, show), left + 10, rowY, messageColour, true);
            }
            heard.append(heard.length() > 0 ? " / " : "").append(part);
        }
        drawn = heard.toString();

        // Steady while scrolled back or showing history only; blinking once the line is typed out.
        boolean done = revealed >= reveal.length();
        // The cursor stays lit while scrolled back or showing history only, and blinks every 8
        // ticks once the line is fully typed.
        if (first > 0 || reveal.isEmpty() || (done && (tick / 8) % 2 == 0)) {
            sprite(graphics, MSG_CURSOR, left + boxWidth - 15, top + BOX_H - 10, 7, 4);
        }
    }

    /**
     * A history line's colour: plain lines grey, coloured ones at three quarters brightness.
     */
    static int past(int ink) {
        // Plain white lines turn grey. Coloured lines keep 3/4 of each channel: ALERT becomes
        // 0xFFBF3F3F.
        if (ink == WHITE) {
            return PAST;
        }
        int r = (ink >> 16 & 0xFF) * 3 / 4;
        int g = (ink >> 8 & 0xFF) * 3 / 4;
        int b = (ink & 0xFF) * 3 / 4;
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    /**
     * Draw at {@link #small} and return the x where the next element starts.
     */
    private static int small(GuiGraphics graphics, Font font, Component text, int x, int y, int colour, boolean shadow) {
        // Scales around the given point, so x and y are in the outer space; the returned x adds
        // the scaled width.
        graphics.pose().pushPose();
        graphics.pose().translate(x, y, 0);
        graphics.pose().scale(small, small, 1);
        graphics.drawString(font, text, 0, 0, colour, shadow);
        graphics.pose().popPose();
        return x + Math.round(font.width(text) * small);
    }

    /**
     * The first non-null slot.
     */
    static PixelmonClientData first(PixelmonClientData[] pokemon) {
        // Null when the array is null or every slot is null.
        if (pokemon == null) {
            return null;
        }
        for (PixelmonClientData one : pokemon) {
            if (one != null) {
                return one;
            }
        }
        return null;
    }

    /**
     * Skips null slots and cards without a UUID, since mates and current match cards by UUID.
     */
    private static List<PixelmonClientData> present(PixelmonClientData[] pokemon) {
        java.util.List<PixelmonClientData> seen = new java.util.ArrayList<>();
        if (pokemon != null) {
            for (PixelmonClientData one : pokemon) {
                if (one != null && one.pokemonUUID != null) {
                    seen.add(one);
                }
            }
        }
        return seen;
    }

    /**
     * The displayed card for our current Pokémon, else the first displayed one.
     */
    static PixelmonClientData current(ClientBattleManager manager) {
        // An exception from the manager counts as no current Pokémon.
        PixelmonClientData active = null;
        try {
            active = manager.getCurrentPokemon();
        } catch (RuntimeException hidden) {
        }
        // The displayed card whose UUID matches the current Pokémon is returned.
        if (active != null && active.pokemonUUID != null) {
            for (PixelmonClientData one : present(manager.displayedOurPokemon)) {
                if (active.pokemonUUID.equals(one.pokemonUUID)) {
                    return one;
                }
            }
        }
        // Falls back to the first non-null displayed card, which may have no UUID.
        return first(manager.displayedOurPokemon);
    }
}

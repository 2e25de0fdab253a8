/*
 * Builds the battle command dock as one tile layout per page and turns key presses and mouse
 * clicks into Pixelmon battle actions. page() picks the page on each call from the battle
 * manager's mode, its level-up and new-move queues, and the static sub-page state, and layout()
 * builds that page's tiles and records them as shown. key() turns GLFW keys into string tokens and
 * queues them. tick() consumes them on the next call, routing E, R, T and Esc to shared handlers
 * and everything else to press(), which runs the action of the matching tile in a freshly built
 * layout. Each drawn frame must call beginFrame() and then drawn() for every tile, because click()
 * hit-tests against exactly those rectangles. Most actions either append a packet to the manager's
 * selectedActions or send one straight to the server, then return the sub-page to MOVES.
 */
package local.irochibattle.client;

import com.mojang.blaze3d.platform.Window;
import com.pixelmonmod.pixelmon.api.battles.AttackCategory;
import com.pixelmonmod.pixelmon.api.battles.BagSection;
import com.pixelmonmod.pixelmon.api.battles.BattleMode;
import com.pixelmonmod.pixelmon.api.battles.action.BattleAction;
import com.pixelmonmod.pixelmon.api.battles.action.type.AttackBattleAction;
import com.pixelmonmod.pixelmon.api.battles.action.type.StruggleBattleAction;
import com.pixelmonmod.pixelmon.api.battles.action.type.SwitchBattleAction;
import com.pixelmonmod.pixelmon.api.battles.action.type.UseBagItemBattleAction;
import com.pixelmonmod.pixelmon.api.battles.attack.AttackRegistry;
import com.pixelmonmod.pixelmon.api.context.ContextKeys;
import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.api.pokemon.type.Type;
import com.pixelmonmod.pixelmon.api.util.helpers.NetworkHelper;
import com.pixelmonmod.pixelmon.battles.attacks.Attack;
import com.pixelmonmod.pixelmon.battles.attacks.ZMove;
import com.pixelmonmod.pixelmon.client.gui.battles.AttackData;
import com.pixelmonmod.pixelmon.client.gui.battles.BattleScreen;
import com.pixelmonmod.pixelmon.client.gui.battles.ClientBattleManager;
import com.pixelmonmod.pixelmon.client.gui.battles.PixelmonClientData;
import com.pixelmonmod.pixelmon.client.storage.ClientStorageManager;
import com.pixelmonmod.pixelmon.comm.PixelmonStatsData;
import com.pixelmonmod.pixelmon.comm.packetHandlers.LevelUpPacket;
import com.pixelmonmod.pixelmon.comm.packetHandlers.ReplaceMovePacket;
import com.pixelmonmod.pixelmon.comm.packetHandlers.battles.BattleActionPacket;
import com.pixelmonmod.pixelmon.comm.packetHandlers.battles.EnforcedRevivePacket;
import com.pixelmonmod.pixelmon.comm.packetHandlers.battles.FleePacket;
import com.pixelmonmod.pixelmon.init.registry.ItemRegistration;
import com.pixelmonmod.pixelmon.items.ItemData;
import com.pixelmonmod.pixelmon.items.ReviveItem;
import com.pixelmonmod.pixelmon.items.medicine.MedicineItem;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import local.irochionline.client.CursorRequests;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.Item;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.lwjgl.glfw.GLFW;

/** The bottom command dock of the battle HUD, driven by keyboard and, while ALT is held, by mouse.
 *
 *  Moves, targets, bag, party, switching, running, level-ups and move learning
 *  are all laid out here as tiles and sent as the matching battle actions.
 */
public final class BattleMenu {

    /** Tile width and full-row width. */
    static final int W = 76;
    /**
     * WIDE spans two tiles plus a 3-pixel gap (76 + 3 + 76 = 155), and COLUMN = 76 + 3 starts the
     * right column just past that gap.
     */
    static final int WIDE = 155;
    /** Right-column x and two-column pitch. */
    static final int COLUMN = 79;
    /** Large command tile height and vertical pitch. */
    static final int BIG = 30;
    /**
     * The 3-pixel gap between rows means two big rows end at 33 + 30 = 63, three pixels above
     * ROW_Y.
     */
    static final int BIG_STEP = 33;
    /** Space-saving list tile height and vertical pitch. */
    static final int LIST = 19;
    /**
     * Three list rows at y 0, 22 and 44 end at 63, so the six list slots that PAGE_SIZE relies on
     * fit above the key row.
     */
    static final int LIST_STEP = 22;
    /** Lower key row height and y. */
    static final int ROW = 13;
    /**
     * ROW_Y = 66 keeps the same 3-pixel gap below both the second big row and the third list row.
     */
    static final int ROW_Y = 66;
    /**
     * Each key starts three pixels after the previous key ends (0+36+3 = 39, 39+37+3 = 79, 79+36+3
     * = 118), and the last ends at 118+37 = 155, matching WIDE.
     */
    private static final int[] KEY_X = {0, 39, 79, 118};
    /**
     * Widths are paired index-for-index with KEY_X.
     */
    private static final int[] KEY_W = {36, 37, 36, 37};

    /**
     * RGB fractions used as tile tints: SLATE is the default, GOLD marks the current key or a
     * confirming choice, and FOE and ALLY colour the target tiles.
     */
    static final float[] SLATE = {0.27f, 0.29f, 0.35f};
    static final float[] GOLD = {0.91f, 0.76f, 0.42f};
    static final float[] FOE = {0.62f, 0.24f, 0.24f};
    static final float[] ALLY = {0.20f, 0.40f, 0.62f};

    /**
     * Items per bag page, which equals the six list slots that fit above the key row.
     */
    private static final int PAGE_SIZE = 6;
    /**
     * The cursor hint lasts this many ticks after onBattleStart, fading in and out over HINT_FADE
     * ticks at each end.
     */
    private static final int HINT_TICKS = 240;
    private static final int HINT_FADE = 20;

    /** Command sub-page. NONE means no bottom panel is shown. */
    enum Page { NONE, MOVES, TARGETS, BAG, ITEMS, APPLY, ETHER, SWITCH, RUN, FORCED, REVIVE, LEVEL_UP, LEARN, FORGET, LEARN_CONFIRM }

    /** One authored rectangle. The action is optional and runs on key and mouse presses. */
    static final class Tile {
        /**
         * Position and size are relative to the dock origin; a negative x, as with -COLUMN for the
         * boost and last-item tiles, places a tile to the left of the dock.
         */
        final int x, y, w, h;
        /**
         * The token press() matches against; a tile with an empty key cannot be reached by
         * keyboard but is still clickable when it has an action.
         */
        String key = "";
        Component label = Component.empty();
        /**
         * Optional second line, such as move facts or the side word on a target tile.
         */
        Component sub;
        /**
         * Optional right-hand text such as PP or level; rightSmall is the size flag set together
         * with it by right().
         */
        Component right;
        /**
         * Stat increase text, set only on level-up tiles.
         */
        Component gain;
        boolean labelSmall;
        boolean rightSmall;
        /**
         * Disabled tiles are skipped by press() and never registered by drawn(), so neither a key
         * nor a click can run them.
         */
        boolean off;
        float[] tint = SLATE;
        /**
         * Move type, set by moveTile; it stays null on every other tile.
         */
        Holder<Type> type;
        /**
         * NaN means no effectiveness was computed; debug() prints the value only when it is not
         * NaN.
         */
        double effect = Double.NaN;
        /**
         * Health fraction from 0 to 1 on party tiles; -1 means the tile has no bar.
         */
        float bar = -1f;
        /**
         * Run by both press() and click(); a null action makes the tile inert.
         */
        Runnable action;

        /**
         * Each setter returns this so a tile can be built in a single chained expression.
         */
        Tile(int x, int y, int w, int h) { this.x = x; this.y = y; this.w = w; this.h = h; }
        Tile key(String k) { this.key = k; return this; }
        Tile label(Component value) { this.label = value; return this; }
        Tile label(String value) { return label(Component.literal(value)); }
        Tile right(String value, boolean small) { this.right = Component.literal(value); this.rightSmall = small; return this; }
        Tile tint(float[] value) { this.tint = value; return this; }
        Tile off(boolean value) { this.off = value; return this; }
        Tile does(Runnable value) { this.action = value; return this; }
    }

    /**
     * A page's tiles in the order they were added; press() runs the first enabled tile whose key
     * matches, so order decides ties.
     */
    static final class Layout {
        final Page page;
        final List<Tile> tiles = new ArrayList<>();
        /**
         * Optional headline for the page; pages holds an "n / m" counter only when the item list
         * spans more than one page.
         */
        Component prompt;
        String pages;
        Layout(Page page) { this.page = page; }
        /**
         * Returns the tile so callers can keep chaining setters onto it.
         */
        Tile add(Tile tile) { tiles.add(tile); return tile; }
    }

    // --- sub-page state, valid only for the battle and Pokemon it was opened for ---
    private static Page sub = Page.MOVES;
    /**
     * The battle controller and active-Pokemon index that sub was opened for; page() treats any
     * non-MOVES sub as expired when either differs. The initial -1 matches nothing.
     */
    private static int subBattle = -1, subPokemon = -1;
    /**
     * Zero-based bag page; Tab increments it without bound and items() wraps it back into range
     * with floorMod.
     */
    private static int itemPage;
    /** The Run screen drives both ordinary flight and flight from a forced switch.
     *  Returning from that frame must therefore return to the switch page it came from. */
    private static boolean runFromForced;
    /** 0 asks to learn, 1 asks which move to replace, 2 is the final confirmation. */
    private static int learnStage;
    /** Selected replacement slot. -1 means not learning the move. */
    private static int learnSlot;
    /** The party member whose moves the PP page lists, picked on the page before it. */
    private static PixelmonClientData restoreTarget;

    /**
     * Filled by move() from setTargeting for each foe and ally slot; targets() disables the tile
     * wherever the flag is false.
     */
    private static boolean[] foeTargets = new boolean[0];
    private static boolean[] ownTargets = new boolean[0];
    /**
     * Created lazily on the first exhausted moveset and reused afterwards.
     */
    private static Attack struggle;

    // --- input and hit-test state ---
    private static final List<String> queued = new ArrayList<>();
    /**
     * Parallel lists: index i of hitBoxes and hitTiles belong to the same tile. They are rebuilt
     * every frame by beginFrame() and drawn().
     */
    private static final List<float[]> hitBoxes = new ArrayList<>();
    private static final List<Tile> hitTiles = new ArrayList<>();
    /**
     * The last layout built by layout(); prompt() and debug() read it, so both reflect the most
     * recent build.
     */
    private static Layout shown;
    /**
     * Whether this menu currently asks CursorRequests for a cursor; cursorUsed records that it
     * happened at least once this battle, which hides the hint.
     */
    private static boolean cursor;
    private static boolean cursorUsed;
    /**
     * Starts far in the past, so gameTime minus it exceeds HINT_TICKS and hintAlpha returns 0
     * until onBattleStart sets a real tick.
     */
    private static long battleStart = -4611686018427387904L;

    /**
     * Not instantiable; all state is static and shared across battles.
     */
    private BattleMenu() {}

    /** Starts a fresh battle with the normal command page and shows the cursor hint again. */
    static void onBattleStart(long tick) {
        // Resetting sub and learnStage drops pages left over from the previous battle, and
        // clearing queued discards keys pressed before the start.
        sub = Page.MOVES;
        learnStage = 0;
        queued.clear();
        // Clearing cursorUsed shows the hint again, and battleStart anchors the hint's clock in
        // hintAlpha.
        cursorUsed = false;
        battleStart = tick;
    }

    /** @return whether this menu handles {@code mode} itself. */
    static boolean handles(BattleMode mode) {
        // These are the modes whose pages this class draws itself; settle() uses the same set so
        // it never restores one of them after leaving level-up or learning.
        return mode == BattleMode.ENFORCED_SWITCH || mode == BattleMode.ENFORCED_REVIVE
            || mode == BattleMode.LEVEL_UP || mode == BattleMode.REPLACE_ATTACK
            || mode == BattleMode.YES_NO_REPLACE_MOVE;
    }

    /** @return whether a level-up or a move to learn is still waiting. */
    static boolean pending(ClientBattleManager manager) {
        // A null manager counts as nothing pending.
        return manager != null && (manager.hasLevelUps() || manager.hasNewAttacks());
    }

    /** Picks the page from the manager's level-up and new-move queues and its mode.
     *  Level-ups and learning wait until earlier messages have been shown. */
    static Page page(ClientBattleManager manager) {
        // Spectators never get a panel.
        if (manager == null || manager.isSpectating) return Page.NONE;
        // Level-ups are served before new moves, and the panel stays hidden while earlier battle
        // messages remain.
        if (manager.hasLevelUps()) return manager.hasMoreMessages() ? Page.NONE : Page.LEVEL_UP;
        if (manager.hasNewAttacks()) {
            // Only the first learning stage waits for messages; once the player is choosing a slot
            // or confirming, the page stays up even if new messages arrive.
            if (learnStage == 0 && manager.hasMoreMessages()) return Page.NONE;
            // learnStage 1 maps to FORGET, 2 to LEARN_CONFIRM, and anything else to LEARN.
            return learnStage == 1 ? Page.FORGET : learnStage == 2 ? Page.LEARN_CONFIRM : Page.LEARN;
        }
        // This is reached only when neither queue has entries, so the next move-learning prompt
        // always starts at stage 0.
        learnStage = 0;
        if (manager.battleEnded) return Page.NONE;
        BattleMode mode = manager.getMode();
        // A sub-page counts as open only while it is not MOVES and still belongs to this battle
        // controller and this active Pokemon.
        boolean open = sub != Page.MOVES && subBattle == manager.battleControllerIndex && subPokemon == manager.currentPokemon;
        // During a forced switch, RUN is kept only when it was entered from the forced page
        // (runFromForced); an ordinary RUN left open falls back to the forced party page.
        if (mode == BattleMode.ENFORCED_SWITCH) return open && sub == Page.RUN && runFromForced ? Page.RUN : Page.FORCED;
        // Revive mode always shows the party page in revive form, whatever sub holds.
        if (mode == BattleMode.ENFORCED_REVIVE) return Page.REVIVE;
        // Any mode other than the main menu or attack choice, or a missing current Pokemon, hides
        // the panel and resets sub so the next turn opens on moves. && binds tighter than ||, so
        // the null check stands on its own.
        if (mode != BattleMode.MAIN_MENU && mode != BattleMode.CHOOSE_ATTACK || manager.getCurrentPokemon() == null) {
            sub = Page.MOVES;
            return Page.NONE;
        }
        // An expired sub-page, or a RUN reached from a forced switch that is no longer active,
        // falls back to moves. For example, after the forced switch resolves the mode becomes
        // MAIN_MENU while runFromForced is still true.
        if (!open || runFromForced && sub == Page.RUN) sub = Page.MOVES;
        return sub;
    }

    /**
     * Stamps the battle and Pokemon that page() compares against; pages entered with a plain
     * assignment to sub, such as ITEMS from section(), keep the stamp set when BAG was opened.
     */
    private static void open(ClientBattleManager manager, Page next) {
        sub = next;
        subBattle = manager.battleControllerIndex;
        subPokemon = manager.currentPokemon;
    }

    /** @return the layout of the current page, or null when no panel is shown. */
    static Layout layout(ClientBattleManager manager) {
        // page() is recomputed here and can itself reset sub and learnStage as a side effect.
        Page page = page(manager);
        // The switch expression must name every Page constant, so adding a page requires a case
        // here. A builder may still return another page's layout, as targets() does when it falls
        // back to moves().
        Layout layout = switch (page) {
            case NONE -> null;
            case MOVES -> moves(manager);
            case TARGETS -> targets(manager);
            case BAG -> bag(manager);
            case ITEMS -> items(manager);
            case APPLY -> apply(manager);
            case ETHER -> ether(manager);
            case SWITCH, FORCED, REVIVE -> party(manager, page);
            case RUN -> run(manager);
            case LEVEL_UP -> levelUp(manager);
            case LEARN, FORGET, LEARN_CONFIRM -> learn(manager, page);
        };
        // shown is updated even to null, so prompt() returns null while no panel is shown.
        shown = layout;
        return layout;
    }

    static Component prompt() { return shown == null ? null : shown.prompt; }

    // -------------------------------------------------------- tile builders ---

    /** Large two-column tile, for moves and short command choices. */
    private static Tile big(int i) { return new Tile(i % 2 * COLUMN, i / 2 * BIG_STEP, W, BIG); }
    /** Two-column space-saving tile, for party rows and item rows. */
    private static Tile list(int i) { return new Tile(i % 2 * COLUMN, i / 2 * LIST_STEP, W, LIST); }
    /** Full-width large tile. */
    private static Tile wide(int i) { return new Tile(0, i * BIG_STEP, WIDE, BIG); }
    /** Full-width small tile in the bottom-key row. */
    private static Tile wideRow() { return new Tile(0, ROW_Y, WIDE, ROW); }

    private static boolean canBag(ClientBattleManager manager) {
        // Bag use is allowed unless the battle context sets BAG_CLAUSE; a missing key counts as
        // false.
        return !(Boolean) manager.getOrDefault(ContextKeys.BAG_CLAUSE, false);
    }

    private static boolean canRun(ClientBattleManager manager) {
        // Running needs the manager's canFlee and no CANNOT_FORFEIT flag in the context, again
        // defaulting to false.
        return manager.canFlee && !(Boolean) manager.getOrDefault(ContextKeys.CANNOT_FORFEIT, false);
    }

    /** Forfeit when the battle allows it, otherwise flee. */
    private static String runWord(ClientBattleManager manager) { return manager.canForfeit() ? "항복" : "도망"; }

    /** The permanent action row: bag, run, switch and menu. */
    private static void keys(Layout layout, ClientBattleManager manager, String current) {
        // A key tile turns gold when it is the current page's key and is disabled when its command
        // is unavailable. tick() calls bagKey, runKey and switchKey directly, bypassing the tile,
        // so those handlers repeat the same availability checks.
        layout.add(new Tile(KEY_X[0], ROW_Y, KEY_W[0], ROW)).key("E").label("가방")
            .tint("E".equals(current) ? GOLD : SLATE).off(!canBag(manager)).does(() -> bagKey(manager));
        layout.add(new Tile(KEY_X[1], ROW_Y, KEY_W[1], ROW)).key("R").label(runWord(manager))
            .tint("R".equals(current) ? GOLD : SLATE).off(!canRun(manager)).does(() -> runKey(manager));
        layout.add(new Tile(KEY_X[2], ROW_Y, KEY_W[2], ROW)).key("T").label("교체")
            .tint("T".equals(current) ? GOLD : SLATE).off(!manager.canSwitch).does(() -> switchKey(manager));
        // key() produces no token for this key, so within this class the menu tile fires only by
        // mouse click.
        layout.add(new Tile(KEY_X[3], ROW_Y, KEY_W[3], ROW)).key(FreeView.keyName().getString()).label("메뉴")
            .does(FreeView::openMenu);
    }

    // ------------------------------------------------------------------ pages ---

    /** Fills a tile with a move's name, type, category, power, accuracy and PP. */
    private static Tile moveTile(Tile tile, Attack attack) {
        // The label is the translated move name and type keeps the move's type for the renderer.
        tile.label(Component.translatable(attack.getMove().getTranslationKey()));
        tile.type = attack.getType();
        // The facts line is built from the move's base power and accuracy.
        tile.sub = facts(attack.getAttackCategory(), attack.getMove().getBasePower(), attack.getMove().getAccuracy());
        // PP is shown as current over maximum, for example "5/15", in the small size.
        return tile.right(attack.getPP() + "/" + attack.getMaxPP(), true);
    }

    private static Component facts(AttackCategory category, int power, int accuracy) {
        // Anything that is neither physical nor special is shown as status.
        String kind = category == AttackCategory.PHYSICAL ? "물" : category == AttackCategory.SPECIAL ? "특" : "변";
        // Non-positive power or accuracy renders as a dash; for example power 0 with accuracy 100
        // gives the status letter, a dash, then "100%". Z-move tiles pass -1 as accuracy, so their
        // accuracy is always a dash.
        return Component.literal(kind + " " + (power > 0 ? power : "—") + " " + (accuracy > 0 ? accuracy + "%" : "—"));
    }

    /** A move counts as usable when it has PP and is not disabled, or while dynamaxed. */
    private static boolean usable(ClientBattleManager manager, Attack attack) {
        // Dynamax lifts the disabled check but not the PP check; for example, a disabled move with
        // 5 PP and 2 dynamax turns left counts as usable.
        return attack != null && (!attack.getDisabled() || manager.dynamaxing || manager.dynamaxTurnsLeft > 0) && attack.getPP() > 0;
    }

    private static Layout moves(ClientBattleManager manager) {
        Layout layout = new Layout(Page.MOVES);
        PixelmonClientData pokemon = manager.getCurrentPokemon();
        // At most four moves are shown, and a null moveset counts as zero, which leaves exhausted
        // true and shows only Struggle.
        int count = pokemon.moveset == null ? 0 : Math.min(4, pokemon.moveset.size());
        boolean exhausted = true;
        // exhausted stays true only when no slot is usable; null slots count as unusable.
        for (int i = 0; i < count; i++) if (usable(manager, pokemon.moveset.get(i))) exhausted = false;
        if (exhausted) {
            if (struggle == null) struggle = new Attack(AttackRegistry.STRUGGLE);
            // Struggle gets a full-width tile in the second row on key 1, with its PP text
            // removed.
            moveTile(layout.add(wide(1)).key("1"), struggle).does(() -> struggle(manager)).right = null;
        } else {
            // Types of the first displayed opponent, used only for the effectiveness figure; this
            // may be null.
            var enemy = BattleHud.types(BattleHud.first(manager.displayedEnemyPokemon));
            // With two moves or fewer the tiles move down one row, keeping the real move indexes.
            int rowShift = count <= 2 ? 1 : 0;
            for (int i = 0; i < count; i++) {
                Attack attack = pokemon.moveset.get(i);
                if (attack == null) continue;
                // Copies the loop index so the lambda captures a fixed slot.
                int slot = i;
                // Tile position: slot 3 with four moves lands at x 79, y (1 + 0) × 33 = 33; with
                // only two moves, slot 1 lands at x 79, y (0 + 1) × 33 = 33.
                Tile tile = moveTile(layout.add(new Tile(i % 2 * COLUMN, (i / 2 + rowShift) * BIG_STEP, W, BIG)).key(String.valueOf(i + 1)), attack)
                    .does(() -> move(manager, slot));
                // With the Z-move view on, each tile shows its Z-move, and moves without one are
                // disabled further down.
                ZMove zMove = manager.showZMoves ? attack.getMove().getZMove(pokemon, false) : null;
                if (zMove != null) {
                    tile.label(zMove.getLocalizedName());
                    // The Z-move's own base power is shown; accuracy -1 renders as a dash.
                    tile.sub = facts(attack.getAttackCategory(), zMove.basePower, -1);
                }
                // A tile is disabled when it has no PP, is disabled, or has no Z-move while the Z
                // view is on.
                tile.off = !attack.hasPP() || attack.getDisabled() || manager.showZMoves && zMove == null;
                // Type effectiveness against the first shown opponent.
                if (!tile.off && enemy != null && attack.getMove().getAttackCategory() != AttackCategory.STATUS)
                    tile.effect = attack.getType().value().getTotalEffectiveness(enemy);
            }
        }

        // The move page highlights none of the bottom keys.
        keys(layout, manager, null);
        // When a boost is available it adds a key-5 tile one column left of the dock on the key
        // row; otherwise Boost.clear is called for this manager.
        Boost boost = Boost.available(manager);
        if (boost == null) {
            Boost.clear(manager);
        } else {
            layout.add(new Tile(-COLUMN, ROW_Y, W, ROW)).key("5").label(boost.label).tint(Boost.on(manager) ? GOLD : SLATE)
                .does(() -> boost.toggle(manager));
        }
        return layout;
    }

    private static Layout targets(ClientBattleManager manager) {
        Layout layout = new Layout(Page.TARGETS);
        // selectedAttack is the plain move index stored by move() before this page was opened.
        Attack attack = attackAt(manager.getCurrentPokemon(), manager.selectedAttack);
        // If the move vanished, sub is reset as well so the next page() call agrees with the moves
        // layout returned here.
        if (attack == null) { sub = Page.MOVES; return moves(manager); }
        layout.prompt = Component.empty().append(Component.translatable(attack.getMove().getTranslationKey()))
            .append("을(를) 누구에게 쓸까?");

        // The combined count decides tile size: up to four get big tiles, more get list tiles,
        // which fit six.
        int total = foeTargets.length + ownTargets.length;
        int n = 0;
        // Foes come first, then allies, with n running across both so numbering continues; with
        // two foes and two allies, the foes take keys 1–2 and the allies 3–4.
        for (int i = 0; i < foeTargets.length; i++, n++) {
            int target = i;
            // A missing display entry yields null, which produces a disabled tile labelled only
            // with the side word.
            targetTile(layout, total, n, manager.displayedEnemyPokemon != null && i < manager.displayedEnemyPokemon.length ? manager.displayedEnemyPokemon[i] : null, "상대", FOE, !foeTargets[i])
                .does(() -> target(manager, target, true));
        }
        for (int i = 0; i < ownTargets.length; i++, n++) {
            int target = i;
            targetTile(layout, total, n, manager.teamPokemon != null && i < manager.teamPokemon.length ? manager.getPokemon(manager.teamPokemon[i]) : null, "내 편", ALLY, !ownTargets[i])
                .does(() -> target(manager, target, false));
        }
        // Esc returns to the move list by way of back(), which also clears selectedAttack.
        layout.add(wideRow()).key("Esc").label("기술 다시 고르기").does(() -> back(manager));
        return layout;
    }

    private static Tile targetTile(Layout layout, int total, int i, PixelmonClientData pokemon, String word, float[] colour, boolean off) {
        // A tile is disabled when the targeting check returned false or no Pokemon is shown in
        // that slot.
        Tile tile = layout.add(total <= 4 ? big(i) : list(i)).tint(colour).off(off || pokemon == null);
        tile.label(pokemon == null ? Component.literal(word) : pokemon.getDisplayName());
        // The side word appears as a subtitle only on big tiles, where there is room for it.
        if (total <= 4) tile.sub = Component.literal(word);
        // Disabled tiles get no key, so the numbers of enabled tiles keep their positions rather
        // than being renumbered.
        if (!tile.off) tile.key(String.valueOf(i + 1));
        return tile;
    }

    private static String sectionName(BagSection section) {
        // The switch expression must name every BagSection constant, so a new section needs a name
        // here.
        return switch (section) {
            case POKEBALLS -> "볼";
            case HP -> "회복";
            case BATTLE_ITEMS -> "배틀 도구";
            case STATUS_RESTORE -> "상태 회복";
        };
    }

    private static Layout bag(ClientBattleManager manager) {
        Layout layout = new Layout(Page.BAG);
        layout.prompt = Component.literal("어느 주머니를 열까?");
        // Each section gets a big tile at its ordinal, so the sections fill the two-by-two grid
        // and their keys are ordinal + 1.
        for (BagSection section : BagSection.values()) {
            int count = manager.getBagItems(section).size();
            layout.add(big(section.ordinal())).key(String.valueOf(section.ordinal() + 1)).label(sectionName(section))
                .right(count + "종", true).off(count == 0).does(() -> section(manager, section));
        }
        keys(layout, manager, "E");
        // Quick use of the last item sits on key 5, left of the dock, and appears only when the
        // manager reports it still available and a matching stack exists in its section.
        if (manager.getLastUsedItemIfStillAvailable().isPresent()) {
            BagSection section = manager.lastItem.getKey();
            // find() swaps in the current stack of the same item, so the action uses up-to-date
            // data.
            ItemData item = find(manager, section, manager.lastItem.getValue());
            if (item != null) layout.add(new Tile(-COLUMN, ROW_Y, W, ROW)).key("5").label(item.itemStack().getHoverName())
                .does(() -> useItem(manager, section, item));
        }
        return layout;
    }

    private static ItemData find(ClientBattleManager manager, BagSection section, ItemData item) {
        // Stacks match by Item alone, ignoring any other stack data, and the first match wins.
        for (ItemData candidate : manager.getBagItems(section)) if (candidate.itemStack().getItem().equals(item.itemStack().getItem())) return candidate;
        return null;
    }

    private static Layout items(ClientBattleManager manager) {
        Layout layout = new Layout(Page.ITEMS);
        BagSection section = manager.bagSection;
        // With no section chosen, the page falls back to the bag and sub is corrected to match.
        if (section == null) { sub = Page.BAG; return bag(manager); }
        List<ItemData> items = manager.getBagItems(section);
        // Ceiling division with a floor of one: 13 items gives (13 + 5) / 6 = 3 pages, and 0 items
        // still gives 1.
        int pages = Math.max(1, (items.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        // Wraps Tab's unbounded increments; itemPage 3 with 3 pages becomes 0.
        itemPage = Math.floorMod(itemPage, pages);
        layout.prompt = Component.literal(sectionName(section) + " · 무엇을 쓸까?");
        if (pages > 1) layout.pages = (itemPage + 1) + " / " + pages;
        // Shows the slice for the current page; for example, page index 2 of 13 items shows only
        // item 12, on key 1.
        for (int i = 0; i < PAGE_SIZE && itemPage * PAGE_SIZE + i < items.size(); i++) {
            ItemData item = items.get(itemPage * PAGE_SIZE + i);
            layout.add(list(i)).key(String.valueOf(i + 1)).label(item.itemStack().getHoverName())
                .right("×" + item.itemStack().getCount(), false).does(() -> useItem(manager, section, item));
        }
        keys(layout, manager, "E");
        return layout;
    }

    private static boolean revives(Item item) {
        // The three reviving items are compared by identity with the registered entries.
        return item == ItemRegistration.REVIVE.value().asItem() || item == ItemRegistration.MAX_REVIVE.value().asItem()
            || item == ItemRegistration.REVIVAL_HERB.value().asItem();
    }

    private static boolean restoresMove(Item item) {
        // These items lead to the ETHER page so the player can pick which move to restore.
        return item == ItemRegistration.ETHER.value() || item == ItemRegistration.MAX_ETHER.value()
            || item == ItemRegistration.LEPPA_BERRY.value();
    }

    /**
     * A blocked member shows its reason in place of the level and gets no key and no health bar.
     */
    private static Tile partyTile(Layout layout, int i, PixelmonClientData pokemon, String block) {
        Tile tile = layout.add(list(i)).label(pokemon.getDisplayName());
        if (block != null) return tile.off(true).right(block, true);
        // The health fraction is clamped to the range 0 to 1, and a non-positive maximum gives 0.
        tile.bar = pokemon.maxHealth <= 0 ? 0 : (float) Math.max(0, Math.min(1, pokemon.health.get() / pokemon.maxHealth));
        // Keys follow the party slot index, so a blocked slot leaves a gap in the numbering.
        return tile.key(String.valueOf(i + 1)).right("Lv." + pokemon.level, true);
    }

    private static Layout apply(ClientBattleManager manager) {
        Layout layout = new Layout(Page.APPLY);
        // Without an item or party data, the page falls back to the bag.
        if (manager.itemToUse == null || manager.fullOurPokemon == null) { sub = Page.BAG; return bag(manager); }
        Item item = manager.itemToUse.itemStack().getItem();
        boolean revive = revives(item);
        layout.prompt = Component.empty().append(manager.itemToUse.itemStack().getHoverName()).append("을(를) 누구에게 쓸까?");
        // At most the first six party slots are considered.
        for (int i = 0; i < manager.fullOurPokemon.size() && i < 6; i++) {
            PixelmonClientData pokemon = manager.fullOurPokemon.get(i);
            if (pokemon == null) continue;
            boolean fainted = pokemon.health.get() <= 0;
            // Revive items may target only fainted members and all other items only conscious
            // ones; for example, a fainted member shows the fainted text for a potion, and a
            // healthy one shows the cannot-use text for a revive.
            partyTile(layout, i, pokemon, revive == fainted ? null : fainted ? "기절" : "쓸 수 없음")
                .does(() -> applyTo(manager, pokemon));
        }
        keys(layout, manager, "E");
        return layout;
    }

    private static Layout ether(ClientBattleManager manager) {
        Layout layout = new Layout(Page.ETHER);
        PixelmonClientData pokemon = restoreTarget;
        // restoreTarget is set by applyTo(); if it or the item is missing, the page falls back to
        // the bag.
        if (manager.itemToUse == null || pokemon == null || pokemon.moveset == null) { sub = Page.BAG; return bag(manager); }
        layout.prompt = Component.literal("어느 기술의 PP를 회복할까?");
        for (int i = 0; i < Math.min(4, pokemon.moveset.size()); i++) {
            Attack attack = pokemon.moveset.get(i);
            if (attack == null) continue;
            int slot = i;
            // Each move tile restores PP to that slot through restoreMove().
            moveTile(layout.add(big(i)).key(String.valueOf(i + 1)), attack).does(() -> restoreMove(manager, slot));
        }
        keys(layout, manager, "E");
        return layout;
    }

    private static boolean active(ClientBattleManager manager, UUID uuid) {
        // A null team array means no member counts as active.
        if (manager.teamPokemon != null) for (UUID active : manager.teamPokemon) if (uuid.equals(active)) return true;
        return false;
    }

    private static Layout party(ClientBattleManager manager, Page page) {
        Layout layout = new Layout(page);
        layout.prompt = Component.literal(page == Page.SWITCH ? "누구로 교체할까?" : page == Page.FORCED ? "다음 포켓몬을 고르자." : "누구를 되살릴까?");
        if (manager.fullOurPokemon != null) for (int i = 0; i < manager.fullOurPokemon.size() && i < 6; i++) {
            PixelmonClientData pokemon = manager.fullOurPokemon.get(i);
            if (pokemon == null) continue;
            boolean fainted = pokemon.health.get() <= 0;
            // The checks run in order: fainted (except on the revive page), then on the field,
            // then already switching in, then conscious members on the revive page. So on REVIVE a
            // fainted member that is not active stays selectable.
            String block = fainted && page != Page.REVIVE ? "기절" : active(manager, pokemon.pokemonUUID) ? "출전 중" : pokemon.isSwitchingIn ? "교체 예정" : page == Page.REVIVE && !fainted ? "쓸 수 없음" : null;
            partyTile(layout, i, pokemon, block).does(() -> choose(manager, page, pokemon));
        }
        // The switch page gets the normal key row with T highlighted, the forced page gets only a
        // run row when fleeing is allowed, and the revive page gets neither.
        if (page == Page.SWITCH) keys(layout, manager, "T");
        else if (page == Page.FORCED && !manager.enforcedFleeFailed && !manager.preventFleeOnSwitch)
            layout.add(wideRow()).key("R").label(runWord(manager)).does(() -> runKey(manager));
        return layout;
    }

    private static Layout run(ClientBattleManager manager) {
        Layout layout = new Layout(Page.RUN);
        // The forfeit or flee wording follows the manager's canForfeit().
        boolean forfeit = manager.canForfeit();
        layout.prompt = Component.literal(forfeit ? "정말 항복할까?" : "정말 도망칠까?");
        // R on this page reaches runKey, which on the RUN page calls flee(), the same action as
        // this tile.
        layout.add(wide(0)).key("R").label(forfeit ? "항복한다" : "도망친다").tint(GOLD).does(() -> flee(manager));
        layout.add(wide(1)).key("Esc").label("그만둔다").does(() -> back(manager));
        // Without a key row after a forced switch, bag and switch cannot be reached from this
        // page.
        if (!runFromForced) keys(layout, manager, "R");
        return layout;
    }

    private static Layout levelUp(ClientBattleManager manager) {
        Layout layout = new Layout(Page.LEVEL_UP);
        // Reads the head of the level-up queue; page() selects LEVEL_UP only while that queue has
        // entries.
        LevelUpPacket packet = manager.levelUpList.get(0);
        PixelmonClientData pokemon = manager.getPokemon(packet.pokemonUUID);
        // If the manager cannot resolve the UUID, the Pokemon copy carried in the packet is used
        // instead.
        if (pokemon == null) pokemon = packet.poke;
        layout.prompt = Component.translatable("gui.levelupscreen.lvlup", pokemon == null ? Component.empty() : pokemon.getDisplayName(), packet.levelAfter);
        String[] names = {"HP", "공격", "방어", "특수공격", "특수방어", "스피드"};
        // Stats before and after the level-up; missing stats read as zeros.
        int[] before = stats(packet.statsLevel1), after = stats(packet.statsLevel2);
        for (int i = 0; i < 6; i++) {
            Tile tile = layout.add(list(i)).label(names[i]).right(String.valueOf(after[i]), false);
            tile.labelSmall = true;
            // The gain is after minus before for each stat, so stats 20 and 23 show "+3".
            tile.gain = Component.literal("+" + (after[i] - before[i]));
        }
        // key() produces the Space token only while this page is showing.
        layout.add(wideRow()).key("Space").label("다음").does(() -> nextLevelUp(manager));
        return layout;
    }

    private static int[] stats(PixelmonStatsData data) {
        // Field order matches the names array above.
        return data == null ? new int[6] : new int[]{data.HP, data.Attack, data.Defense, data.SpecialAttack, data.SpecialDefense, data.Speed};
    }

    private static Layout learn(ClientBattleManager manager, Page page) {
        Layout layout = new Layout(page);
        // Reads the head of the new-move queue; page() selects a learning page only while it has
        // entries.
        AttackData pending = manager.newAttackList.get(0);
        Pokemon pokemon = ClientStorageManager.party().find(pending.pokemonUUID);
        // If the Pokemon is not found in the client party, the whole queue is dropped and null is
        // returned, so layout() hides the dock.
        if (pokemon == null) { manager.newAttackList.clear(); return null; }
        MutableComponent who = pokemon.getDisplayName();
        MutableComponent attack = Component.translatable(pending.attack.getMove().getTranslationKey());
        if (page == Page.LEARN) {
            layout.prompt = Component.empty().append(who).append("은(는) ").append(attack).append("을(를) 배우고 싶다. 기술을 잊고 배울까?");
            moveTile(layout.add(wide(0)), pending.attack);
            // Stage 1 makes the next page() call show the list of moves to forget.
            layout.add(big(2)).key("1").label("배운다").tint(GOLD).does(() -> learnStage = 1);
            // Declining records slot -1 and goes straight to confirmation.
            layout.add(big(3)).key("2").label("그만둔다").does(() -> { learnSlot = -1; learnStage = 2; });
        } else if (page == Page.FORGET) {
            layout.prompt = Component.literal("어느 기술을 잊게 할까?");
            for (int i = 0; i < Math.min(4, pokemon.getMoveset().size()); i++) {
                Attack old = pokemon.getMoveset().get(i);
                if (old == null) continue;
                int slot = i;
                // The chosen slot is stored in learnSlot and read by the confirmation page.
                moveTile(layout.add(big(i)).key(String.valueOf(i + 1)), old).does(() -> { learnSlot = slot; learnStage = 2; });
            }
            // Esc or this tile returns to the first learning prompt.
            layout.add(wideRow()).key("Esc").label("뒤로").does(() -> learnStage = 0);
        } else {
            // forgotten is null when declining or when the stored slot is out of range.
            Attack forgotten = learnSlot < 0 || learnSlot >= pokemon.getMoveset().size() ? null : pokemon.getMoveset().get(learnSlot);
            // A chosen slot that is now empty or out of range returns to the forget list,
            // rebuilding it directly.
            if (learnSlot >= 0 && forgotten == null) { learnStage = 1; return learn(manager, Page.FORGET); }
            layout.prompt = forgotten == null ? Component.empty().append(attack).append("을(를) 배우지 않을까?")
                : Component.empty().append(Component.translatable(forgotten.getMove().getTranslationKey())).append("을(를) 잊고 ").append(attack).append("을(를) 배울까?");
            moveTile(layout.add(wide(0)), pending.attack);
            layout.add(big(2)).key("1").label(forgotten == null ? "배우지 않는다" : "잊고 배운다").tint(GOLD)
                .does(() -> answerLearn(manager, pending, pokemon, learnSlot));
            // Going back from a decline returns to the first prompt, otherwise to the slot list.
            layout.add(big(3)).key("2").label("뒤로").does(() -> learnStage = learnSlot < 0 ? 0 : 1);
        }
        return layout;
    }

    private static Attack attackAt(PixelmonClientData pokemon, int index) {
        // Any null or out-of-range input, including selectedAttack -1, yields null.
        return pokemon == null || pokemon.moveset == null || index < 0 || index >= pokemon.moveset.size() ? null : pokemon.moveset.get(index);
    }

    // ---------------------------------------------------------- shared actions ---

    private static void bagKey(ClientBattleManager manager) {
        // E opens the bag from moves, switch or run, and from deeper bag pages it steps back one
        // level.
        Page page = page(manager);
        switch (page) {
            case MOVES, SWITCH, RUN -> {
                // The bag stays closed while bag use is disallowed or while on a RUN page reached
                // from a forced switch.
                if (!canBag(manager) || page == Page.RUN && runFromForced) return;
                // Any boost choice is cleared and bagSection reset, so the bag opens on its
                // section list.
                Boost.clear(manager);
                manager.bagSection = null;
                open(manager, Page.BAG);
            }
            // From the bag page itself, E closes the bag; from deeper pages it steps up one level,
            // as back() does.
            case BAG -> sub = Page.MOVES;
            case ITEMS -> sub = Page.BAG;
            case APPLY -> sub = Page.ITEMS;
            case ETHER -> sub = Page.APPLY;
            default -> { }
        }
    }

    private static void switchKey(ClientBattleManager manager) {
        Page page = page(manager);
        // T toggles the switch page off, or opens it from moves, the bag pages, or an ordinary run
        // page when switching is allowed.
        if (page == Page.SWITCH) sub = Page.MOVES;
        else if ((page == Page.MOVES || page == Page.BAG || page == Page.ITEMS || page == Page.APPLY || page == Page.ETHER
                || page == Page.RUN && !runFromForced) && manager.canSwitch) {
            Boost.clear(manager);
            open(manager, Page.SWITCH);
        }
    }

    private static void runKey(ClientBattleManager manager) {
        Page page = page(manager);
        // On the RUN page, R confirms and flees.
        if (page == Page.RUN) flee(manager);
        else if (page == Page.FORCED) {
            // From the forced page, running is blocked after a failed forced flee or when the
            // battle prevents it.
            if (manager.enforcedFleeFailed || manager.preventFleeOnSwitch) return;
            // Marking the origin makes page() keep RUN during ENFORCED_SWITCH and makes flee() use
            // the outgoing Pokemon.
            runFromForced = true;
            open(manager, Page.RUN);
        } else if ((page == Page.MOVES || page == Page.BAG || page == Page.ITEMS || page == Page.APPLY || page == Page.ETHER || page == Page.SWITCH) && canRun(manager)) {
            Boost.clear(manager);
            // An ordinary run clears the flag so page() does not treat this RUN as forced.
            runFromForced = false;
            open(manager, Page.RUN);
        }
    }

    private static void back(ClientBattleManager manager) {
        // Each page steps back to its parent; pages not listed ignore Esc.
        switch (page(manager)) {
            // Clearing selectedAttack drops the half-chosen move.
            case TARGETS -> { manager.selectedAttack = -1; sub = Page.MOVES; }
            case BAG, SWITCH -> sub = Page.MOVES;
            case ITEMS -> sub = Page.BAG;
            case APPLY -> sub = Page.ITEMS;
            case ETHER -> sub = Page.APPLY;
            // Clearing runFromForced lets the forced party page come back when leaving a forced
            // run.
            case RUN -> { sub = Page.MOVES; runFromForced = false; }
            case FORGET -> learnStage = 0;
            // From confirmation, a decline returns to the first prompt and a chosen slot to the
            // slot list.
            case LEARN_CONFIRM -> learnStage = learnSlot < 0 ? 0 : 1;
            default -> { }
        }
    }

    private static boolean hasBack(Page page) {
        // These are the pages where key() turns Esc into a token; the list must agree with the
        // cases that back() handles.
        return page == Page.TARGETS || page == Page.BAG || page == Page.SWITCH || page == Page.RUN
            || page == Page.ITEMS || page == Page.APPLY || page == Page.ETHER || page == Page.FORGET
            || page == Page.LEARN_CONFIRM;
    }

    private static void send(ClientBattleManager manager, BattleAction action) {
        // Queues the packet on selectedActions; ball use, forced revive and flee send straight to
        // the server instead.
        manager.selectedActions.add(new BattleActionPacket(manager.battleControllerIndex, action));
    }

    private static void move(ClientBattleManager manager, int index) {
        PixelmonClientData pokemon = manager.getCurrentPokemon();
        // The index may be stale if the moveset changed, so a missing move ends the action here.
        Attack attack = attackAt(pokemon, index);
        if (attack == null) return;
        BattleScreen screen = FreeView.targeting(manager);
        // Without a targeting screen or target grid, the choice menu is opened instead.
        if (screen == null || manager.targetted == null) { FreeView.openChoiceMenu(); return; }
        // These guards repeat the tile's disabled checks at the moment the action runs.
        if (!attack.hasPP() || attack.getDisabled()) return;
        if (manager.showZMoves && attack.getMove().getZMove(pokemon, false) == null) return;
        // Moves that need a chosen target record the plain index and open TARGETS instead of
        // sending.
        if (screen.canSelectTarget(attack)) {
            manager.selectedAttack = index;
            // Row 1 of targetted holds foes and row 0 allies; a missing row gives zero slots.
            foeTargets = new boolean[manager.targetted.length > 1 && manager.targetted[1] != null ? manager.targetted[1].length : 0];
            ownTargets = new boolean[manager.targetted[0] != null ? manager.targetted[0].length : 0];
            // Each slot is probed with the other side set to -1, and the results decide which
            // target tiles are enabled.
            for (int i = 0; i < foeTargets.length; i++) foeTargets[i] = screen.setTargeting(pokemon, attack, i, -1);
            for (int i = 0; i < ownTargets.length; i++) ownTargets[i] = screen.setTargeting(pokemon, attack, -1, i);
            open(manager, Page.TARGETS);
            return;
        }
        // Passing -1 for both sides hands target choice to the screen before the action is built
        // from targetted.
        screen.setTargeting(pokemon, attack, -1, -1);
        // Z-moves are indexed after the four normal moves, so slot 2 is sent as 6.
        manager.selectedAttack = index + (manager.showZMoves ? 4 : 0);
        send(manager, new AttackBattleAction(pokemon.pokemonUUID, manager.targetted, manager.selectedAttack,
            manager.megaEvolving, manager.dynamaxing, manager.terastallizing));
        // usedZMove is never reset here; once set it stays set.
        if (!manager.usedZMove) manager.usedZMove = manager.showZMoves;
        manager.selectedMove();
        sub = Page.MOVES;
    }

    private static void target(ClientBattleManager manager, int index, boolean isEnemy) {
        PixelmonClientData pokemon = manager.getCurrentPokemon();
        Attack attack = attackAt(pokemon, manager.selectedAttack);
        BattleScreen screen = FreeView.targeting(manager);
        if (attack == null || screen == null) return;
        // If setTargeting reports the choice is not ready, the page stays open for another pick.
        boolean ready = isEnemy ? screen.setTargeting(pokemon, attack, index, -1) : screen.setTargeting(pokemon, attack, -1, index);
        if (!ready) return;
        // selectedAttack still holds the plain index here, so the Z offset of 4 is added only at
        // send time.
        send(manager, new AttackBattleAction(pokemon.pokemonUUID, manager.targetted, manager.selectedAttack + (manager.showZMoves ? 4 : 0),
            manager.megaEvolving, manager.dynamaxing, manager.terastallizing));
        if (!manager.usedZMove) manager.usedZMove = manager.showZMoves;
        manager.selectedMove();
        sub = Page.MOVES;
    }

    private static void struggle(ClientBattleManager manager) {
        PixelmonClientData pokemon = manager.getCurrentPokemon();
        BattleScreen screen = FreeView.targeting(manager);
        // Same fallback as move() when no targeting screen exists.
        if (screen == null || manager.targetted == null) { FreeView.openChoiceMenu(); return; }
        screen.setTargeting(pokemon, struggle, -1, -1);
        // Struggle is sent with the target grid left by setTargeting.
        send(manager, new StruggleBattleAction(pokemon.pokemonUUID, manager.targetted));
        manager.selectedMove();
    }

    private static boolean ballsBlocked(ClientBattleManager manager, BagSection section) {
        // Only the ball section can be blocked.
        if (section != BagSection.POKEBALLS) return false;
        int enemies = 0;
        if (manager.displayedEnemyPokemon != null) for (var enemy : manager.displayedEnemyPokemon) if (enemy != null && enemy.health.get() > 0) enemies++;
        // Balls are blocked when the opponent cannot be caught or more than one conscious enemy is
        // shown; the message says "multiple" only when catching is otherwise allowed.
        if (!manager.canCatchOpponent() || enemies > 1) {
            manager.addMessage(manager.canCatchOpponent() ? "gui.choosebag.multiple" : "gui.choosebag.nopokeballs", new Object[0]);
            // After the message the dock returns to moves.
            sub = Page.MOVES;
            return true;
        }
        return false;
    }

    private static void section(ClientBattleManager manager, BagSection section) {
        if (ballsBlocked(manager, section)) return;
        manager.bagSection = section;
        // Each newly opened section starts on its first page.
        itemPage = 0;
        sub = Page.ITEMS;
    }

    private static void useItem(ClientBattleManager manager, BagSection section, ItemData item) {
        if (ballsBlocked(manager, section)) return;
        manager.bagSection = section;
        manager.itemToUse = item;
        // Recording the item feeds the quick-use key on the bag page.
        manager.lastItem = new ImmutablePair<>(section, item);
        // Non-ball items go to APPLY to choose which party member receives them.
        if (section != BagSection.POKEBALLS) { sub = Page.APPLY; return; }
        // Balls skip the action queue: queued actions are cleared, the packet is sent now, and the
        // mode becomes WAITING.
        manager.selectedActions.clear();
        NetworkHelper.sendToServer(new BattleActionPacket(manager.battleControllerIndex, new UseBagItemBattleAction(
            manager.getCurrentPokemon().pokemonUUID, item.itemStack().copy(), 0)));
        manager.setMode(BattleMode.WAITING);
        sub = Page.MOVES;
    }

    private static void applyTo(ClientBattleManager manager, PixelmonClientData target) {
        if (manager.itemToUse == null) return;
        Item item = manager.itemToUse.itemStack().getItem();
        // Repeats apply()'s rule: revive items only on fainted members, others only on conscious
        // ones.
        if (revives(item) != (target.health.get() <= 0)) return;
        // PP items remember the target and open ETHER; the packet is sent only after a move slot
        // is chosen.
        if (restoresMove(item)) { restoreTarget = target; sub = Page.ETHER; return; }
        send(manager, new UseBagItemBattleAction(manager.getCurrentPokemon().pokemonUUID, target.pokemonUUID, manager.itemToUse.itemStack().copy()));
        manager.selectedMove();
        sub = Page.MOVES;
    }

    private static void restoreMove(ClientBattleManager manager, int slot) {
        if (manager.itemToUse == null) return;
        // The slot argument tells which move's PP is restored.
        send(manager, new UseBagItemBattleAction(manager.getCurrentPokemon().pokemonUUID, restoreTarget.pokemonUUID, manager.itemToUse.itemStack().copy(), slot));
        manager.selectedMove();
        sub = Page.MOVES;
    }

    private static void choose(ClientBattleManager manager, Page page, PixelmonClientData pokemon) {
        // A voluntary switch sends false as the last flag, and the chosen member is marked as
        // switching in so the party page blocks it.
        if (page == Page.SWITCH) {
            if (!manager.canSwitch) return;
            send(manager, new SwitchBattleAction(pokemon.pokemonUUID, manager.getCurrentPokemon().pokemonUUID, false));
            pokemon.isSwitchingIn = true;
            manager.selectedMove();
            sub = Page.MOVES;
            return;
        }
        // Forced switch and revive both need the active Pokemon in the current slot.
        UUID out = outgoing(manager);
        if (out == null || manager.getPokemon(out) == null) return;
        if (page == Page.FORCED) {
            send(manager, new SwitchBattleAction(pokemon.pokemonUUID, out, true));
            // A forced switch sends true as the last flag and calls the selectedMove overload with
            // true.
            manager.selectedMove(true);
        } else {
            // A revive is sent straight to the server rather than queued.
            NetworkHelper.sendToServer(new EnforcedRevivePacket(pokemon.pokemonUUID));
            manager.selectedMove();
            manager.selectedAttack = -1;
        }
    }

    private static UUID outgoing(ClientBattleManager manager) {
        // Returns the team UUID at currentPokemon, or null when the array is missing or the index
        // is out of range.
        return manager.teamPokemon != null && manager.currentPokemon >= 0 && manager.currentPokemon < manager.teamPokemon.length
            ? manager.teamPokemon[manager.currentPokemon] : null;
    }

    private static void flee(ClientBattleManager manager) {
        PixelmonClientData current = manager.getCurrentPokemon();
        // A flight started from a forced switch uses the outgoing Pokemon; otherwise the current
        // one is used.
        UUID uuid = runFromForced ? outgoing(manager) : current == null ? null : current.pokemonUUID;
        if (uuid == null) return;
        NetworkHelper.sendToServer(new FleePacket(uuid));
        // After sending, the mode becomes WAITING and all run state is reset.
        manager.setMode(BattleMode.WAITING);
        sub = Page.MOVES;
        runFromForced = false;
    }

    private static void nextLevelUp(ClientBattleManager manager) {
        // An empty queue makes the Space press do nothing.
        if (manager.levelUpList.isEmpty()) return;
        manager.levelUpList.remove(0);
        // Removing the last level-up leaves the mode through settle().
        if (!manager.hasLevelUps()) settle(manager);
    }

    private static void answerLearn(ClientBattleManager manager, AttackData data, Pokemon pokemon, int slot) {
        // The identity check ignores a confirmation if the head of the queue has changed since the
        // page was built.
        if (manager.newAttackList.isEmpty() || manager.newAttackList.get(0) != data) return;
        manager.newAttackList.remove(0);
        learnStage = 0;
        // Slot -1 sends a refusal to learn; the evolution check flag is passed through from the
        // queued data.
        NetworkHelper.sendToServer(new ReplaceMovePacket(pokemon.getUUID(), data.attack.getMove().getAttackName(), slot, data.checkEvo));
        // The mode is left only when no level-ups or moves remain.
        if (!pending(manager)) settle(manager);
    }

    /** Leaves the level-up and learn modes for the previous mode, or waiting. */
    private static void settle(ClientBattleManager manager) {
        BattleMode current = manager.getMode();
        // Only modes this class owns are left; the old mode is restored unless it is null or
        // itself one of those modes, in which case WAITING is used.
        if (current == BattleMode.LEVEL_UP || current == BattleMode.REPLACE_ATTACK || current == BattleMode.YES_NO_REPLACE_MOVE) {
            BattleMode old = manager.getOldMode();
            manager.setMode(old == null || handles(old) ? BattleMode.WAITING : old);
        }
        // checkClearedMessages runs only while the battle is still going.
        if (!manager.battleEnded) manager.checkClearedMessages();
    }

    // ------------------------------------------------------------------ input ---

    private static void press(ClientBattleManager manager, String key) {
        // The layout is rebuilt at press time, so keys match the current state rather than the
        // last drawn frame.
        Layout layout = layout(manager);
        if (layout == null) return;
        // The first enabled tile with a matching key and an action runs, and the search stops
        // there.
        for (Tile tile : layout.tiles) if (key.equals(tile.key) && !tile.off && tile.action != null) { tile.action.run(); return; }
    }

    /** Presses the tile bound to a number key. */
    static void digit(ClientBattleManager manager, int digit) { press(manager, String.valueOf(digit)); }

    /** GLFW key input. Mapped keys are queued for the next tick; ALT temporarily shows the cursor.
     *  @return true when the dock consumed the key. */
    static boolean key(ClientBattleManager manager, boolean authored, int key, int action) {
        // ALT press shows and ALT release hides the cursor; returning false lets other handlers
        // still see ALT.
        if (key == GLFW.GLFW_KEY_LEFT_ALT || key == GLFW.GLFW_KEY_RIGHT_ALT) {
            if (action == GLFW.GLFW_PRESS) setCursor(true);
            else if (action == GLFW.GLFW_RELEASE) setCursor(false);
            return false;
        }

        // Releases are ignored from here on, while repeats continue down the checks.
        if (action == GLFW.GLFW_RELEASE) return false;
        // G, H and J toggle info panels, but only when authored.
        BattleInfo.Panel panel = !authored ? null : switch (key) {
            case GLFW.GLFW_KEY_G -> BattleInfo.Panel.PARTY;
            case GLFW.GLFW_KEY_H -> BattleInfo.Panel.TYPES;
            case GLFW.GLFW_KEY_J -> BattleInfo.Panel.LOG;
            default -> null;
        };
        if (panel != null) {
            // Repeats are consumed without toggling again.
            if (action == GLFW.GLFW_PRESS) BattleInfo.toggle(panel);
            return true;
        }
        // While the log panel is up, arrow keys page it, on both press and repeat.
        if (BattleInfo.showing(BattleInfo.Panel.LOG)
                && (key == GLFW.GLFW_KEY_LEFT || key == GLFW.GLFW_KEY_RIGHT)) {
            BattleInfo.page(key == GLFW.GLFW_KEY_LEFT ? -1 : 1);
            return true;
        }
        // The page is read now to gate the Space, Esc and Tab tokens.
        Page page = page(manager);
        String token = switch (key) {
            case GLFW.GLFW_KEY_SPACE -> page == Page.LEVEL_UP ? "Space" : null;
            case GLFW.GLFW_KEY_E -> authored ? "E" : null;
            case GLFW.GLFW_KEY_R -> authored ? "R" : null;
            case GLFW.GLFW_KEY_T -> authored ? "T" : null;
            case GLFW.GLFW_KEY_ESCAPE -> hasBack(page) ? "Esc" : null;
            // Enter queues a token that opens chat on the next tick.
            case GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER -> authored ? "Enter" : null;
            case GLFW.GLFW_KEY_TAB -> page == Page.ITEMS ? "Tab" : null;
            default -> null;
        };
        if (token == null) return false;
        // Repeats are consumed but queue nothing, so holding a key fires it once.
        if (action == GLFW.GLFW_PRESS) queued.add(token);
        return true;
    }

    /** Consumes queued keyboard requests and keeps the mouse grabbed while the dock is active. */
    static void tick(ClientBattleManager manager, boolean authored) {
        Minecraft mc = Minecraft.getInstance();
        // When not authored, pending tokens are dropped and the cursor hidden.
        if (!authored) {
            queued.clear();
            if (cursor) setCursor(false);
            return;
        }
        // Losing window focus hides the cursor.
        if (cursor && !mc.isWindowActive()) setCursor(false);
        // Re-grab the mouse unless a cursor has been asked for.
        if (!cursor && !CursorRequests.requested() && mc.isWindowActive() && !mc.mouseHandler.isMouseGrabbed())
            mc.mouseHandler.grabMouse();
        if (queued.isEmpty()) return;
        // A snapshot is taken and the queue cleared first, so each token runs exactly once, in
        // press order.
        List<String> pending = new ArrayList<>(queued);
        queued.clear();
        for (String token : pending) switch (token) {
            case "E" -> bagKey(manager);
            case "R" -> runKey(manager);
            case "T" -> switchKey(manager);
            case "Esc" -> back(manager);
            // Tab only counts up; items() wraps the value.
            case "Tab" -> itemPage++;
            // Chat opens only when no other screen is showing.
            case "Enter" -> { if (mc.screen == null) mc.setScreen(new ChatScreen("")); }
            // Digits and Space fall through to press().
            default -> press(manager, token);
        }
    }

    /** Shows or hides the cursor while ALT is held. */
    private static void setCursor(boolean value) {
        Minecraft mc = Minecraft.getInstance();
        // Repeating the current state is a no-op.
        if (value == cursor) return;
        // The cursor is not shown while a screen is open or the battle HUD is hidden, and cursor
        // stays false in that case.
        if (value && (mc.screen != null || !FreeView.showsBattleHud())) return;
        cursor = value;
        if (value) cursorUsed = true;
        // The request is registered under the "battle" key.
        CursorRequests.set("battle", value);
    }

    /** Clears the previous frame's clickable rectangles before tiles are drawn again. */
    static void beginFrame() { hitBoxes.clear(); hitTiles.clear(); }

    /** Registers the visible tile rectangle. @return whether the cursor hovers over it. */
    static boolean drawn(Tile tile, float x0, float y0, float x1, float y1) {
        // Disabled or inert tiles are neither registered nor reported as hovered.
        if (tile.off || tile.action == null) return false;
        hitBoxes.add(new float[]{x0, y0, x1, y1});
        hitTiles.add(tile);
        // Hover is reported only in cursor mode, though the box is registered either way.
        if (!cursor) return false;
        double[] pos = mouse();
        // The hit test is half-open: x0 and y0 are inside, x1 and y1 are not.
        return pos[0] >= x0 && pos[0] < x1 && pos[1] >= y0 && pos[1] < y1;
    }

    private static double[] mouse() {
        Minecraft mc = Minecraft.getInstance();
        Window window = mc.getWindow();
        // Converts window pixels to GUI-scaled coordinates; for example, x 960 in a 1920-wide
        // window with a scaled width of 480 gives 240. Math.max avoids dividing by zero for a
        // zero-size window.
        return new double[]{mc.mouseHandler.xpos() * window.getGuiScaledWidth() / Math.max(1, window.getScreenWidth()),
            mc.mouseHandler.ypos() * window.getGuiScaledHeight() / Math.max(1, window.getScreenHeight())};
    }

    /** Consumes clicks in cursor mode and runs the same action as the keyboard. */
    public static boolean click(int button) {
        // Outside cursor mode, or with a screen open, the click is not consumed.
        if (!cursor || Minecraft.getInstance().screen != null) return false;
        // Other buttons are consumed but do nothing.
        if (button != GLFW.GLFW_MOUSE_BUTTON_LEFT) return true;
        double[] pos = mouse();
        // Hit-tests against the boxes from the last drawn frame; the first match wins and runs the
        // tile's action.
        for (int i = 0; i < hitBoxes.size(); i++) {
            float[] box = hitBoxes.get(i);
            if (pos[0] >= box[0] && pos[0] < box[2] && pos[1] >= box[1] && pos[1] < box[3]) {
                hitTiles.get(i).action.run();
                break;
            }
        }
        return true;
    }

    /** Fade envelope for the hint shown during the first 240 ticks of a battle. */
    static float hintAlpha(long gameTime, float partialTick) {
        // Ticks since battle start, including the partial tick for smooth fading.
        float tick = gameTime - battleStart + partialTick;
        // The hint is hidden after the cursor has been used, before the start, and past
        // HINT_TICKS.
        if (cursorUsed || tick < 0 || tick > HINT_TICKS) return 0;
        // A linear fade at each end: tick 10 gives 0.5, tick 120 gives 1, and tick 230 gives 10 /
        // 20 = 0.5.
        float fade = Math.min(1, Math.min(tick, HINT_TICKS - tick) / HINT_FADE);
        // At full fade the alpha pulses between 0.42 and 0.70 around 0.56.
        return fade * (.56f + .14f * (float) Math.sin(tick * 0.09817477042468103));
    }

    // ------------------------------------------------------------------ debug ---

    /** @return the last drawn rectangle of the tile bound to {@code key}, or null. */
    public static float[] debugBox(String key) {
        // Returns the first box registered for that key in the last frame, or null if none was
        // drawn.
        for (int i = 0; i < hitTiles.size(); i++) if (key.equals(hitTiles.get(i).key)) return hitBoxes.get(i);
        return null;
    }

    /** @return a one-line text summary of the shown page and its tiles. */
    public static String debug() {
        // Reports "none" while the battle HUD is hidden, even if a layout was built.
        Layout layout = FreeView.showsBattleHud() ? shown : null;
        if (layout == null) return "none";
        StringBuilder out = new StringBuilder(layout.page.name());
        if (layout.pages != null) out.append(" [").append(layout.pages).append(']');
        for (Tile tile : layout.tiles) {
            // Each tile is written as its key (or a dash), then ✕ for disabled or a colon for
            // enabled, then the label.
            out.append(" | ").append(tile.key.isEmpty() ? "-" : tile.key).append(tile.off ? "✕" : ":").append(tile.label.getString());
            if (tile.sub != null) out.append(" (").append(tile.sub.getString()).append(')');
            if (tile.right != null) out.append(' ').append(tile.right.getString());
            // The effectiveness multiplier is appended only for tiles where it was computed.
            if (!Double.isNaN(tile.effect)) out.append(" ×").append(tile.effect);
        }
        return out.toString();
    }
}

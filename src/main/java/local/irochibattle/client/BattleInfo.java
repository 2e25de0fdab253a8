/*
 * Draws one of three panels during a battle, below a row of key badges: a type matchup table, a
 * turn-by-turn log, or a party list. The state is static and shared between calls. toggle and page
 * change open and page, render reads them, and reset clears them along with the seen map. render
 * must run every frame, because it is the only place enemies are added to seen. The party panel
 * therefore lists only opponents that have been displayed since the last reset.
 */
package local.irochibattle.client;

import com.pixelmonmod.pixelmon.api.pokemon.type.Type;
import com.pixelmonmod.pixelmon.client.gui.battles.ClientBattleManager;
import com.pixelmonmod.pixelmon.client.gui.battles.PixelmonClientData;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceKey;

/**
 * 전투 화면의 상성·기록·파티 패널. H/J/G 키 배지 아래에 고른 패널 하나를 펼친다.
 */
final class BattleInfo {
    /**
     * W is the fixed panel width in pixels, and every panel body is laid out inside x..x+W with
     * PAD margins. ICON is the square size of one type icon.
     */
    private static final int W = 172, ROW = 10, PAD = 5, ICON = 10;
    private static final int BACK = 0xC8121620, EDGE = 0x33FFFFFF;

    private BattleInfo() {}

    enum Panel { NONE, TYPES, LOG, PARTY }

    private static final List<ResourceKey<Type>> ATTACKS = List.of(
            Type.NORMAL, Type.FIRE, Type.WATER, Type.ELECTRIC, Type.GRASS, Type.ICE,
            Type.FIGHTING, Type.POISON, Type.GROUND, Type.FLYING, Type.PSYCHIC, Type.BUG,
            Type.ROCK, Type.GHOST, Type.DRAGON, Type.DARK, Type.STEEL, Type.FAIRY);

    /**
     * These multipliers get their own row in the type panel, matched index for index with
     * GROUP_NAMES. An attack whose total effectiveness equals none of them, such as a neutral ×1,
     * is not drawn.
     */
    private static final double[] GROUPS = {4, 2, 0.5, 0.25, 0};
    private static final String[] GROUP_NAMES = {"×4", "×2", "×½", "×¼", "×0"};

    // page가 -1이면 최신 턴을 따라가고, 그 외엔 넘겨 본 턴에 고정한다.
    private static Panel open = Panel.NONE;
    private static int page = -1;
    // 지금까지 본 상대 포켓몬을 처음 본 순서대로 쌓아 둔다.
    private static final Map<UUID, PixelmonClientData> seen =
            new LinkedHashMap<>();

    /**
     * Closes the panel, goes back to following the latest turn, and forgets every opponent seen so
     * far.
     */
    static void reset() {
        open = Panel.NONE;
        page = -1;
        seen.clear();
    }

    static void toggle(Panel panel) {
        // Pressing the key of the open panel closes it, and any other key opens that panel
        // instead. Either way the log goes back to the latest turn.
        open = open == panel ? Panel.NONE : panel;
        page = -1;
    }

    static boolean showing(Panel panel) { return open == panel; }

    static void page(int delta) {
        int count = turns().size();
        if (count == 0) return;
        // With 5 turns while following (page -1), delta -1 gives base 4 and next 3, so page
        // becomes 3. A later delta +1 gives next 4, the last index, which is stored as -1 so the
        // view follows new turns again.
        int base = page < 0 ? count - 1 : page;
        int next = Math.max(0, Math.min(count - 1, base + delta));
        page = next == count - 1 ? -1 : next;
    }

    /** 키 배지를 그리고 그 아래로 선택한 패널을 펼친다. */
    static void render(GuiGraphics g, Font font, ClientBattleManager battle,
                       PixelmonClientData ours, int x, int y, int bottom) {
        // Records the enemies shown this frame, keyed by UUID. A put on an existing key refreshes
        // its data, but LinkedHashMap keeps the key's first position, so the list stays in
        // first-seen order.
        for (PixelmonClientData enemy : battle.displayedEnemyPokemon == null
                ? new PixelmonClientData[0] : battle.displayedEnemyPokemon) {
            if (enemy != null && enemy.pokemonUUID != null) seen.put(enemy.pokemonUUID, enemy);
        }
        int cursor = keys(g, font, x, y) + 3;
        // With less than 30 pixels of room under the badges, no panel is drawn. Each panel also
        // makes its own height check.
        if (open == Panel.NONE || bottom - cursor < 30) return;
        switch (open) {
            // The type panel receives ours, so its matchups are computed against the types of the
            // data passed as ours.
            case TYPES -> types(g, font, ours, x, cursor, bottom);
            case LOG -> log(g, font, x, cursor, bottom);
            case PARTY -> party(g, font, battle, x, cursor, bottom);
            default -> {}
        }
    }

    /** 세 패널의 단축키를 배지로 가로로 늘어놓고, 배지 아래 y를 돌려준다. */
    private static int keys(GuiGraphics g, Font font, int x, int y) {
        String[][] panes = {{"H", "상성", "TYPES"}, {"J", "기록", "LOG"}, {"G", "파티", "PARTY"}};
        int cursor = x;
        for (String[] pane : panes) {
            boolean lit = open.name().equals(pane[2]);
            BattleHud.sprite(g, BattleHud.KEY_BADGE, cursor, y, 9, 9);
            // The letter is centred on the 9-pixel badge (cursor + 5 minus half its width). The
            // label starts 3 pixels right of the badge, and the next badge starts 8 pixels after
            // the label.
            g.drawString(font, pane[0], cursor + 5 - font.width(pane[0]) / 2, y + 1, 0xFFFFFFFF, false);
            g.drawString(font, pane[1], cursor + 12, y + 1, lit ? 0xFFFFFFFF : 0xFF969CA8, true);
            cursor += 12 + font.width(pane[1]) + 8;
        }
        return y + 9;
    }

    private static void box(GuiGraphics g, int x, int y, int h) {
        // Fills the background first, then draws the four 1-pixel edge lines on top of it.
        g.fill(x, y, x + W, y + h, BACK);
        g.fill(x, y, x + W, y + 1, EDGE);
        g.fill(x, y + h - 1, x + W, y + h, EDGE);
        g.fill(x, y, x + 1, y + h, EDGE);
        g.fill(x + W - 1, y, x + W, y + h, EDGE);
    }

    // --- 타입 ---------------------------------------------------------------

    private static void types(GuiGraphics g, Font font, PixelmonClientData enemy, int x, int y, int bottom) {
        List<Holder<Type>> defender = BattleHud.types(enemy);
        List<Holder<Type>> attackers = attackTypes();
        // Nothing is drawn when the Pokémon or its types are missing, or when no attack type could
        // be resolved from the registry.
        if (enemy == null || defender == null || attackers.isEmpty()) return;
        List<List<Holder<Type>>> groups = new ArrayList<>();
        for (int i = 0; i < GROUPS.length; i++) groups.add(new ArrayList<>());
        for (Holder<Type> attack : attackers) {
            // Each attack type's combined multiplier against all defending types is compared with
            // a tolerance of 1e-6, so products such as 0.25 still land in their group.
            double factor = attack.value().getTotalEffectiveness(defender);
            for (int i = 0; i < GROUPS.length; i++) {
                if (Math.abs(factor - GROUPS[i]) < 1e-6) groups.get(i).add(attack);
            }
        }
        // 그룹 이름 옆으로 한 줄에 12개씩 가로로 접어 그린다.
        int perRow = 12;
        int rows = 0;
        // Rows per group use ceiling division: 13 types in one group give (13 + 11) / 12 = 2 rows,
        // and an empty group adds none.
        for (List<Holder<Type>> list : groups) if (!list.isEmpty()) rows += (list.size() + perRow - 1) / perRow;
        int height = 10 + 8 + rows * 12 + PAD - 2;
        // If the panel would pass bottom, it is skipped rather than clipped.
        if (y + height > bottom) return;
        box(g, x, y, height);

        int cy = y + PAD;
        // The name is cut to the width left after reserving 11 pixels per type icon plus a 4-pixel
        // gap. With two types, 172 - 10 - 22 - 4 = 136 pixels remain.
        g.drawString(font, font.plainSubstrByWidth(enemy.getDisplayName().getString(),
                W - PAD * 2 - 11 * defender.size() - 4), x + PAD, cy, 0xFFE4E6EA, true);
        int tx = x + W - PAD - 11 * defender.size();
        for (Holder<Type> type : defender) { BattleHud.typeIcon(g, type.value(), tx, cy - 1, ICON, false); tx += ICON + 1; }
        cy += ROW + 3;

        for (int i = 0; i < GROUPS.length; i++) {
            List<Holder<Type>> list = groups.get(i);
            if (list.isEmpty()) continue;
            int color = GROUPS[i] > 1 ? 0xFFFF5555 : GROUPS[i] == 0 ? 0xFF969CA8 : 0xFFE4E6EA;
            g.drawString(font, GROUP_NAMES[i], x + PAD, cy + 1, color, true);
            for (int k = 0; k < list.size(); k++) {
                // Starts a new icon row after every 12 icons, while the group label stays on the
                // first row.
                if (k > 0 && k % perRow == 0) cy += 12;
                BattleHud.typeIcon(g, list.get(k).value(), x + PAD + 20 + (k % perRow) * (ICON + 1), cy, ICON, false);
            }
            cy += 12;
        }
    }

    /**
     * Resolves the fixed ATTACKS keys against the current level's Type registry. It returns an
     * empty list when there is no level or no such registry, and drops any key the registry lacks.
     */
    private static List<Holder<Type>> attackTypes() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return List.of();
        ResourceKey<Registry<Type>> registryKey = ResourceKey.createRegistryKey(Type.NORMAL.registry());
        Registry<Type> registry = mc.level.registryAccess()
                .registry(registryKey).orElse(null);
        if (registry == null) return List.of();
        List<Holder<Type>> out = new ArrayList<>();
        for (ResourceKey<Type> key : ATTACKS) registry.getHolder(key).ifPresent(out::add);
        return out;
    }

    // --- 기록 ---------------------------------------------------------------

    /** 턴 구분선을 기준으로 묶인 기록(한 턴이 한 원소). */
    private static List<List<BattleHud.Line>> turns() {
        List<List<BattleHud.Line>> out = new ArrayList<>();
        List<BattleHud.Line> current = new ArrayList<>();
        for (BattleHud.Line line : BattleHud.lines()) {
            // A turn separator closes the group being built and starts the next one. Lines before
            // the first separator form their own group with no separator, so every later group
            // begins with its separator line.
            if (line.turn() && !current.isEmpty()) { out.add(current); current = new ArrayList<>(); }
            current.add(line);
        }
        // Adds the last group, which is still open. An empty log gives an empty list.
        if (!current.isEmpty()) out.add(current);
        return out;
    }

    private static void log(GuiGraphics g, Font font, int x, int y, int bottom) {
        List<List<BattleHud.Line>> turns = turns();
        if (turns.isEmpty()) return;
        // A stored page that is out of range falls back to the latest turn, just like page -1.
        int index = page >= 0 && page < turns.size() ? page : turns.size() - 1;
        List<BattleHud.Line> turn = turns.get(index);

        // 긴 문장은 패널 폭에 맞춰 줄바꿈한다.
        List<BattleHud.Line> wrapped = new ArrayList<>();
        // A group that does not start with a separator is the leading one, so it gets a fixed
        // first-turn heading instead.
        String heading = turn.get(0).turn() ? turn.get(0).text() : "1턴 째";
        for (BattleHud.Line line : turn) {
            if (line.turn()) continue;
            for (FormattedText part : font.getSplitter()
                    .splitLines(Component.literal(line.text()), W - PAD * 2, Style.EMPTY)) {
                // Each wrapped piece keeps its source line's colour and is marked as not a
                // separator.
                wrapped.add(new BattleHud.Line(part.getString(), line.colour(), false));
            }
        }
        // 창에 다 들어가지 않으면 마지막 줄들만 남긴다.
        int capacity = Math.max(1, (bottom - y - ROW - 10 - 3) / ROW);
        if (wrapped.size() > capacity) wrapped = wrapped.subList(wrapped.size() - capacity, wrapped.size());

        // The height reserves at least one line, so an empty turn still gets a box.
        int height = 10 + 8 + Math.max(1, wrapped.size()) * ROW + PAD - 1;
        box(g, x, y, height);
        int cy = y + PAD;
        g.drawString(font, heading, x + PAD, cy, 0xFF55FFFF, true);
        // Shows the 1-based position of the viewed turn out of the total number of turns.
        String nav = "← " + (index + 1) + " / " + turns.size() + " →";
        g.drawString(font, nav, x + W - PAD - font.width(nav), cy, 0xFF969CA8, true);
        cy += ROW + 3;
        for (BattleHud.Line line : wrapped) {
            g.drawString(font, line.text(), x + PAD, cy, line.colour(), true);
            cy += ROW;
        }
    }

    // --- 파티 ---------------------------------------------------------------

    private static void party(GuiGraphics g, Font font, ClientBattleManager battle, int x, int y, int bottom) {
        // 내 파티 아래에 지금까지 본 상대를 잇는다.
        List<PixelmonClientData> ours = battle.fullOurPokemon == null ? List.of() : battle.fullOurPokemon;
        List<PixelmonClientData> theirs = new ArrayList<>(seen.values());
        // The height counts both headings, one ROW per entry in ours, and at least one ROW for the
        // enemy section even when no enemy has been seen.
        int height = 10 + 7 + ours.size() * ROW + 4 + 12 + Math.max(1, theirs.size()) * ROW + PAD - 1;
        if (y + height > bottom) return;
        box(g, x, y, height);
        int cy = y + PAD;
        // null 칸도 한 줄 자리를 차지한다.
        g.drawString(font, "내 파티", x + PAD, cy, 0xFF969CA8, true);
        cy += ROW + 2;
        for (PixelmonClientData member : ours) { member(g, font, member, x, cy, false); cy += ROW; }
        cy += 4;
        g.drawString(font, "상대", x + PAD, cy, 0xFF969CA8, true);
        cy += ROW + 2;
        for (PixelmonClientData member : theirs) { member(g, font, member, x, cy, true); cy += ROW; }
    }

    /**
     * Lays out one row from the right edge leftwards: the HP value right-aligned, a 28-pixel bar 4
     * pixels before it, the level 4 pixels before the bar, and the name cut to the space that
     * remains.
     */
    private static void member(GuiGraphics g, Font font, PixelmonClientData pokemon, int x, int y, boolean enemy) {
        if (pokemon == null) return;
        double hp = pokemon.health == null ? 0 : pokemon.health.get();
        // maxHealth is floored at 1, so the percentage and the bar ratio never divide by zero.
        int max = Math.max(1, pokemon.maxHealth);
        boolean fainted = hp <= 0;
        String level = "Lv." + pokemon.level;
        // Enemies show a rounded percentage, while our own Pokémon show points with HP rounded up.
        // HP 37.2 of 80 shows 38/80 for ours and Math.round(46.5) = 47% for an enemy.
        String value = enemy ? Math.round(hp * 100 / max) + "%" : (int) Math.ceil(hp) + "/" + max;
        int right = x + W - PAD;
        int bar = 28;
        int barX = right - font.width(value) - 4 - bar;
        int levelX = barX - 4 - font.width(level);
        String name = font.plainSubstrByWidth(pokemon.getDisplayName().getString(), levelX - 4 - (x + PAD));
        g.drawString(font, name, x + PAD, y, fainted ? 0xFF969CA8 : 0xFFFFFFFF, true);
        g.drawString(font, level, levelX, y, 0xFF969CA8, true);
        float ratio = (float) Math.max(0, Math.min(1, hp / max));
        g.fill(barX, y + 3, barX + bar, y + 6, 0x40FFFFFF);
        // The bar colour changes above one half and again above one fifth.
        int color = ratio > 0.5f ? 0xFF4ADE80 : ratio > 0.2f ? 0xFFFACC15 : 0xFFF87171;
        // A positive ratio always fills at least one pixel. The example above fills Math.round(28
        // × 0.465) = 13 pixels.
        if (ratio > 0) g.fill(barX, y + 3, barX + Math.max(1, Math.round(bar * ratio)), y + 6, color);
        g.drawString(font, value, right - font.width(value), y, fainted ? 0xFF969CA8 : 0xFFFFFFFF, true);
    }
}

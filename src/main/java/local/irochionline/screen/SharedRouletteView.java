/*
 * Carries a shared roulette table's state from server to client inside a menu title. title()
 * serializes the whole record as JSON into the title's insertion text behind a versioned prefix,
 * and read() parses it back, returning null unless every field passes its shape and range checks.
 * The compact constructor replaces null lists with defaults and copies the rest, so the record's
 * lists cannot be changed afterwards. Static helpers map wheel numbers to payout, colour and text
 * ink, and convert between a number's bet cells and chest-grid slot indices.
 */
package local.irochionline.screen;

import com.google.gson.Gson;

import java.util.List;
import java.util.Set;
import java.util.function.UnaryOperator;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;

public record SharedRouletteView(int revision, long round, String phase, long phaseEndsAt,
                                 long serverNow, long spinStartedAt, int winnerIndex,
                                 List<Long> mine, long totalBet, String balance, long chip,
                                 List<Long> chips, long ownedChips, long selectedChips, long minBet,
                                 List<Integer> history, List<List<Long>> placedChips, List<Integer> chipCounts, int participants,
                                 long lastPayout, long lastNet, long lastRound, String message,
                                 int betSeconds, int spinSeconds, long heldChips, List<Long> storage, long storagePage, long storagePages) {
    /**
     * Parallel to MULTIPLIERS and COLORS: index i of each describes the same wheel number, e.g.
     * index 3 is number 10 with multiplier 11.
     */
    public static final int[] NUMBERS = {1, 3, 5, 10, 20};
    public static final int[] MULTIPLIERS = {2, 4, 6, 11, 21};
    public static final int[] COLORS = {0xFFD9484F, 0xFF3B7DD8, 0xFFE0B341, 0xFF8E5BD9, 0xFF1C1820};
    /**
     * The 25 wheel positions in order; winnerIndex points into this array, and every entry is one
     * of NUMBERS.
     */
    public static final int[] WHEEL = {3, 1, 5, 1, 3, 1, 10, 1, 3, 1, 5, 1, 3, 1, 20, 1, 3, 1, 5, 1, 3, 1, 10, 1, 5};
    public static final int PRESET_COUNT = 5;
    public static final int CHIP_SOURCE_BASE = 0;
    public static final int CHIP_SOURCE_COUNT = NUMBERS.length;
    public static final int SLOT_CLEAR_ALL = PRESET_COUNT;
    /**
     * Equals betSlot(0, 0), the first slot of the second grid row.
     */
    public static final int BET_BASE = 9;
    public static final int BET_SLOTS_PER_NUMBER = 5;
    private static final String PREFIX = "psc:sroulette:v8:";
    private static final Gson JSON = new Gson();

    public SharedRouletteView {
        // List.copyOf rejects null elements, so a null inside a parsed list throws here, and
        // read() turns that exception into null.
        mine = mine == null ? List.of(0L, 0L, 0L, 0L, 0L) : List.copyOf(mine);
        chips = chips == null ? List.of() : List.copyOf(chips);
        history = history == null ? List.of() : List.copyOf(history);
        // Each inner list is copied as well, with a null inner list becoming an empty one.
        placedChips = placedChips == null ? List.of(List.of(), List.of(), List.of(), List.of(), List.of()) : placedChips.stream().map(cells -> cells == null ? List.<Long>of() : List.copyOf(cells)).toList();
        storage = storage == null ? List.of() : List.copyOf(storage);
        chipCounts = chipCounts == null ? List.of(0, 0, 0, 0, 0) : List.copyOf(chipCounts);
    }
    /** Number columns sit on even grid columns; bet rows start on the second grid row. */
    public static int betSlot(int numberIndex, int numberCell) { return (numberCell + 1) * 9 + numberIndex * 2; }
    /**
     * Accepts only slots 9 to 53 on even columns; slot 13 has column 13 % 9 = 4, so number index
     * 2, while slot 14 lands on column 5 and gives -1.
     */
    public static int numberIndexFromBetSlot(int slot) { return slot >= 9 && slot < 54 && slot % 9 % 2 == 0 ? slot % 9 / 2 : -1; }
    /**
     * Row minus one, valid only for bet cells; slot 13 gives 13 / 9 - 1 = 0, inverting betSlot(2,
     * 0).
     */
    public static int cellFromBetSlot(int slot) { return numberIndexFromBetSlot(slot) < 0 ? -1 : slot / 9 - 1; }
    public static int indexOf(int number) { for (int i = 0; i < NUMBERS.length; i++) if (NUMBERS[i] == number) return i; return -1; }
    /**
     * An unknown number makes indexOf return -1, which Math.max lifts to 0, so it falls back to
     * the first colour.
     */
    public static int color(int number) { int index = indexOf(number); return COLORS[Math.max(0, index)]; }
    public static int ink(int number) { return number == 5 ? 0xFF261D08 : number == 20 ? 0xFFF5E2A4 : 0xFFFFFFFF; }
    public boolean betting() { return phase.equals("betting"); }
    public boolean spinning() { return phase.equals("spinning"); }
    /**
     * winnerIndex -1, which read() permits, yields 0 instead of a wheel number.
     */
    public int winnerNumber() { return winnerIndex >= 0 && winnerIndex < WHEEL.length ? WHEEL[winnerIndex] : 0; }
    public Component title() {
        return Component.literal("공동 룰렛").withStyle((UnaryOperator<Style>) style -> style.withInsertion(PREFIX + JSON.toJson(this)));
    }

    public static SharedRouletteView read(Component title) {
        String inserted = title.getStyle().getInsertion();
        // Rejects foreign prefixes and oversized insertions before any JSON parsing.
        if (inserted == null || !inserted.startsWith(PREFIX) || inserted.length() > 8192) return null;
        try {
            SharedRouletteView state = JSON.fromJson(inserted.substring(PREFIX.length()), SharedRouletteView.class);
            // Requires mine, chips, chipCounts and placedChips to have five entries each, with
            // five cells per placedChips list; storage must hold exactly 16 values and storagePage
            // must be below storagePages. history may hold at most 32 entries, each one a wheel
            // number, and heldChips may not exceed ownedChips.
            if (state == null || state.phase == null || !Set.of("betting", "spinning", "result").contains(state.phase) || state.round < 0 || state.winnerIndex < -1 || state.winnerIndex >= WHEEL.length || state.mine.size() != CHIP_SOURCE_COUNT || state.mine.stream().anyMatch(value -> value == null || value < 0) || state.totalBet < 0 || state.balance == null || state.chip <= 0 || state.ownedChips < 0 || state.selectedChips < 0 || state.minBet <= 0 || state.chips.size() != CHIP_SOURCE_COUNT || state.chips.stream().anyMatch(value -> value == null || value < 0) || state.placedChips.size() != NUMBERS.length || state.placedChips.stream().anyMatch(chips -> chips == null || chips.size() != BET_SLOTS_PER_NUMBER || chips.stream().anyMatch(value -> value == null || value < 0)) || state.heldChips < 0 || state.heldChips > state.ownedChips || state.storage.size() != 16 || state.storage.stream().anyMatch(value -> value == null || value < 0) || state.storagePage < 0 || state.storagePages < 1 || state.storagePage >= state.storagePages || state.chipCounts.size() != NUMBERS.length || state.chipCounts.stream().anyMatch(value -> value == null || value < 0) || state.history.size() > 32 || state.history.stream().anyMatch(value -> value == null || indexOf(value) < 0) || state.participants < 0 || state.lastPayout < 0 || state.message == null || state.betSeconds <= 0 || state.spinSeconds <= 0) return null;
            return state;
        } catch (RuntimeException exception) { return null; }
    }
}

/*
 * Holds slot ids for the chip bank: sixteen storage slots from 100 to 115, then the paging, spread
 * and gather ids. It also converts slot lists to and from a compact string of two lowercase
 * base-36 digits per slot.
 */
package local.irochionline.screen;

import java.util.ArrayList;
import java.util.List;

/** Slot ids and slot-list encoding for the casino chip bank. */
public final class CasinoBank {
    public static final int SLOT_RETURN = 7;
    public static final int STORAGE_BASE = 100;
    public static final int STORAGE_COUNT = 16;
    public static final int STORAGE_PREVIOUS = 116;
    public static final int STORAGE_NEXT = 117;
    public static final int SLOT_SPREAD = 118;
    public static final int SLOT_GATHER = 119;
    public static final int SPREAD_MAX = 64;

    private CasinoBank() {}

    /**
     * Matches 100 through 115 inclusive.
     */
    public static boolean storageSlot(int slot) {
        return slot >= STORAGE_BASE && slot < STORAGE_BASE + STORAGE_COUNT;
    }

    /** Slot indices encoded as lowercase base-36 pairs. */
    public static String slots(List<Integer> values) {
        StringBuilder text = new StringBuilder();
        for (int slot : values) {
            // Two base-36 digits cover 0 to 1295, so values outside that range are skipped, and
            // writing stops at 64 pairs. For example, 7 becomes "07" and 100 becomes "2s".
            if (slot < 0 || slot >= 36 * 36 || text.length() >= 2 * SPREAD_MAX) continue;
            String value = Integer.toString(slot, 36);
            text.append(value.length() < 2 ? "0" + value : value);
        }
        return text.toString();
    }

    public static List<Integer> slots(String text) {
        List<Integer> result = new ArrayList<>();
        // Reads whole pairs only, so a trailing odd character is ignored. Unparsable pairs and
        // repeated slots are dropped, and at most 64 slots are kept.
        for (int index = 0; text != null && index + 1 < text.length() && result.size() < SPREAD_MAX; index += 2) {
            try {
                int slot = Integer.parseInt(text.substring(index, index + 2), 36);
                if (!result.contains(slot)) result.add(slot);
            } catch (NumberFormatException ignored) {
            }
        }
        return result;
    }
}

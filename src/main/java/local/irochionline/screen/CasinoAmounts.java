package local.irochionline.screen;

import java.util.Locale;

/** Pure bounded math for player-entered casino operations. */
public final class CasinoAmounts {
    private CasinoAmounts() {}

    public static long parse(String text) {
        if (text == null || !text.matches("[0-9]{1,19}")) return 0L;
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException error) {
            return 0L;
        }
    }

    /**
     * Largest amount allowed by the given values, clamped so that neither
     * signed value overflows.
     */
    public static long maximum(long base, long available, long bankRoom, boolean bankCapacity) {
        if (base < 0L || available < 0L || bankRoom <= 0L) return 0L;
        long magnitudeCeiling = Long.MAX_VALUE;
        if (bankCapacity) {
            return Math.min(available, (magnitudeCeiling - base) / bankRoom);
        }
        return Math.min(base / bankRoom, magnitudeCeiling - available);
    }

    /** Coarse Korean abbreviation for large amounts. */
    public static String brief(long amount) {
        if (amount < 10_000L) return String.format(Locale.KOREA, "%,d", amount);
        String[] suffix = {"만", "억", "조", "경"};
        long magnitude = 10_000L;
        int level = 0;
        while (level < suffix.length - 1 && amount / magnitude >= 10_000L) {
            magnitude *= 10_000L;
            level++;
        }
        long whole = amount / magnitude;
        long tenth = amount % magnitude / (magnitude / 10L);
        String number = whole < 10L && tenth > 0L
                ? whole + "." + tenth : String.format(Locale.KOREA, "%,d", whole);
        return number + suffix[level];
    }

    /** Adds a signed delta to a value, keeping the result within zero and the capacity. */
    public static long addClamped(long current, long delta, long capacity) {
        long max = Math.max(0L, capacity);
        long base = Math.max(0L, Math.min(current, max));
        if (delta >= 0L) return base + Math.min(delta, max - base);
        if (delta == Long.MIN_VALUE) return 0L;
        return Math.max(0L, base - Math.min(base, -delta));
    }
}

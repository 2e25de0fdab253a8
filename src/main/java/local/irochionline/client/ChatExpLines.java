/*
 * Collapses a run of consecutive experience-gain lines for the same name into one translated line
 * showing their sum and how many lines went into it. Static state remembers the last component
 * shown and the running total. The caller passes the previous chat entry, and a run continues only
 * while that entry still holds the remembered component. cleared resets the run when the chat is
 * cleared.
 */
package local.irochionline.client;

import java.util.Locale;

import net.minecraft.client.GuiMessage;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;

/** Consecutive Pixelmon EXP lines collapse to one total. */
public final class ChatExpLines {
    private static final String KEY = "pixelmon.stats.gainexp";
    private static final String TOTAL = "chat.irochionline.gainexp_total";
    private static Component merged;
    private static String name;
    private static long total;
    private static int count;

    private ChatExpLines() {}

    /**
     * Folds an EXP line into the total of the one before it and returns the new
     * total, or null when the line starts a new total or is no EXP line.
     */
    public static Component merge(Component line, GuiMessage entry) {
        // Only the gain key with at least a name argument and an amount argument qualifies.
        if (!(line.getContents() instanceof TranslatableContents body)
                || !KEY.equals(body.getKey()) || body.getArgs().length < 2) return null;
        String who = text(body.getArgs()[0]);
        long amount = number(body.getArgs()[1]);
        if (amount < 0) return null;
        // Comparing by identity means any other line shown in between, or a different name, starts
        // a new run.
        boolean contiguous = entry != null && entry.content() == merged && who.equals(name);
        if (!contiguous) {
            name = who;
            total = amount;
            count = 1;
            merged = line;
            return null;
        }
        total += amount;
        count++;
        // Example: 1200 then 300 gives total 1500, shown as "1,500" with count 2.
        merged = Component.translatable(TOTAL, body.getArgs()[0], String.format(Locale.KOREA, "%,d", total), count)
                .withStyle(line.getStyle());
        return merged;
    }

    public static void cleared() {
        merged = null;
        name = null;
        total = 0;
        count = 0;
    }

    private static String text(Object value) {
        return value instanceof Component component ? component.getString() : String.valueOf(value);
    }

    private static long number(Object value) {
        if (value instanceof Number number) return number.longValue();
        String digits = text(value).replaceAll("[^0-9]", "");
        // More than 18 digits is rejected so parseLong cannot overflow; "1,234 EXP" becomes 1234.
        if (digits.isEmpty() || digits.length() > 18) return -1;
        return Long.parseLong(digits);
    }
}

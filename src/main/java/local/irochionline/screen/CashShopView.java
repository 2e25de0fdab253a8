/*
 * A record holding the full state of a cash shop screen, which travels as Gson JSON inside the
 * insertion text of a title component's style, after a fixed prefix. title() writes that payload.
 * marked() only checks for the prefix. read() parses the payload back and returns null when any
 * size, range or nullness rule fails, so callers get either a consistent view or nothing.
 */
package local.irochionline.screen;

import com.google.gson.Gson;

import java.util.List;
import java.util.function.UnaryOperator;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;

public record CashShopView(
        int revision,
        String balance,
        String query,
        int tab,
        List<Tab> tabs,
        int page,
        int pages,
        List<Entry> entries,
        int selected,
        int variant,
        List<Variant> variants,
        List<String> contents,
        List<String> conditions,
        String total,
        String blocked,
        boolean confirming,
        String message,
        int units,
        int maximumUnits,
        String currentExpiry,
        String expectedExpiry
) {
    public static final int TAB = 20;
    public static final int VARIANT = 32;
    public static final int BUY = 45;
    public static final int CONFIRM = 46;
    public static final int PREVIOUS = 47;
    public static final int CANCEL = 48;
    public static final int QUANTITY = 49;
    public static final int NEXT = 50;
    public static final int CLOSE = 53;
    private static final String PREFIX = "psc:cash-shop:v2:";
    private static final Gson JSON = new Gson();

    /**
     * Shorter constructor that sets units and maximumUnits to 1 and both expiry strings to empty.
     * These defaults pass read's checks: units is at least 1, units does not exceed maximumUnits,
     * and the strings are non-null.
     */
    public CashShopView(int revision, String balance, String query, int tab, List<Tab> tabs, int page, int pages,
            List<Entry> entries, int selected, int variant, List<Variant> variants, List<String> contents,
            List<String> conditions, String total, String blocked, boolean confirming, String message) {
        this(revision, balance, query, tab, tabs, page, pages, entries, selected, variant, variants, contents,
                conditions, total, blocked, confirming, message, 1, 1, "", "");
    }

    public record Tab(String name, int count) {
    }

    public record Entry(String name, String price, String quantity, String state) {
    }

    public record Variant(String quantity, String price) {
    }

    /**
     * The insertion carries the whole record as JSON, so any component built here can be decoded
     * again by read.
     */
    public Component title() {
        return Component.literal("캐시 상점")
                .withStyle((UnaryOperator<Style>) style -> style.withInsertion(PREFIX + JSON.toJson(this)));
    }

    public static boolean marked(Component component) {
        String insertion = component.getStyle().getInsertion();
        return insertion != null && insertion.startsWith(PREFIX);
    }

    public static CashShopView read(Component component) {
        String insertion = component.getStyle().getInsertion();
        // marked already rules out a null insertion, so the length call is reached only for
        // non-null text. The 24,576-character cap counts the prefix and stops oversized payloads
        // before parsing.
        if (!marked(component) || insertion.length() > 24_576) {
            return null;
        }
        try {
            // Gson yields null for an empty payload, which the next check rejects.
            CashShopView view = JSON.fromJson(insertion.substring(PREFIX.length()), CashShopView.class);
            // tab must index a list of 1 to 12 tabs; with 3 tabs, tab 3 fails. page must lie in
            // [0, pages). A selected value of -1 means no entry; otherwise it indexes entries, and
            // variant must then index a non-empty variants list. units must lie in
            // 1..maximumUnits, and maximumUnits is at most 64. confirming requires a selection and
            // an empty blocked string. A null string or list fails text or lines.
            if (view == null || view.revision < 0
                    || !text(view.balance, 80)
                    || !text(view.query, 64)
                    || view.tabs == null || view.tabs.isEmpty() || view.tabs.size() > 12
                    || view.tab < 0 || view.tab >= view.tabs.size()
                    || view.page < 0 || view.pages < 1 || view.page >= view.pages
                    || view.entries == null || view.entries.size() > 12
                    || view.selected < -1 || view.selected >= view.entries.size()
                    || view.variants == null || view.variants.size() > 8
                    || view.variant < 0
                    || view.selected >= 0 && (view.variants.isEmpty() || view.variant >= view.variants.size())
                    || !lines(view.contents, 16)
                    || !lines(view.conditions, 6)
                    || !text(view.total, 80)
                    || !text(view.blocked, 160)
                    || !text(view.message, 240)
                    || view.units < 1 || view.maximumUnits < 1
                    || view.maximumUnits > 64 || view.units > view.maximumUnits
                    || !text(view.currentExpiry, 120)
                    || !text(view.expectedExpiry, 120)
                    || view.confirming && (view.selected < 0 || !view.blocked.isEmpty())) {
                return null;
            }
            // A single null element or overlong field in any nested list rejects the whole view.
            for (Tab tab : view.tabs) {
                if (tab == null || !text(tab.name, 60) || tab.count < 0) {
                    return null;
                }
            }
            for (Entry entry : view.entries) {
                if (entry == null || !text(entry.name, 100) || !text(entry.price, 80)
                        || !text(entry.quantity, 80) || !text(entry.state, 160)) {
                    return null;
                }
            }
            for (Variant variant : view.variants) {
                if (variant == null || !text(variant.quantity, 80) || !text(variant.price, 80)) {
                    return null;
                }
            }
            return view;
        } catch (RuntimeException error) {
            return null;
        }
    }

    /**
     * Lengths are counted in UTF-16 chars, and null is never accepted.
     */
    private static boolean text(String value, int maximum) {
        return value != null && value.length() <= maximum;
    }

    /**
     * Each line may hold up to 240 chars, whatever the list's own size limit.
     */
    private static boolean lines(List<String> values, int maximum) {
        return values != null && values.size() <= maximum && values.stream().allMatch(value -> text(value, 240));
    }
}

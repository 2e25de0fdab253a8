/*
 * Carries a shop screen's state in a menu title's insertion text. title(base) copies the given
 * title and attaches the record as JSON behind its own prefix, and read() parses it back,
 * returning null on any parse error or out-of-range field. Nested records describe tabs, priced
 * entries and an optional sell-all sheet, and totalFor prices the selected entry for a chosen
 * quantity.
 */
package local.irochionline.screen;

import com.google.gson.Gson;

import java.math.BigInteger;
import java.util.List;
import java.util.Locale;
import java.util.function.UnaryOperator;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;

public record ShopView(int revision, String title, String balance, boolean sell, boolean canBuy, boolean canSell, String query, int tab, List<Tab> tabs, int page, int pages, List<Entry> entries, int selected, int quantity, int maximum, String total, String message, SellAll sellAll) {
    private static final String PREFIX = "psc:shop:v1:";
    private static final Gson JSON = new Gson();
    public record Tab(String name, int count) {}
    /** rate is the price against its base in hundredths of a percent; 0 (absent) reads as the base 10000. */
    public record Entry(String id, String name, String price, int held, String unit, String unavailable, long unitPrice, String currency, int rate) {
        public int rateOrBase() { return rate > 0 ? rate : 10000; }
    }
    /** The sell-all sheet, present when the shop offers it; open while the sheet shows. */
    public record SellAll(boolean open, String title, boolean keepHotbar, List<SellLine> lines, String noun, int kinds, int count, String total) {}
    /** One item kind the sheet would sell: item id, name, how many and what they fetch. */
    public record SellLine(String item, String name, int count, String amount) {}

    public String totalFor(int amount) {
        // selected is -1 when no entry is chosen, which yields the dash instead of a total.
        if (selected < 0 || selected >= entries.size()) return "—";
        Entry entry = entries.get(selected);
        // BigInteger keeps unitPrice times amount from overflowing a long, and amount is clamped
        // to 0 through maximum; with unitPrice 1500, amount 3 and maximum 2 the result is 3,000
        // followed by the currency.
        BigInteger value = BigInteger.valueOf(entry.unitPrice).multiply(BigInteger.valueOf(Math.clamp(amount, 0, maximum)));
        // Locale.KOREA supplies the comma digit grouping.
        return String.format(Locale.KOREA, "%,d %s", value, entry.currency);
    }

    public Component title(Component base) {
        // copy() leaves the caller's component without the insertion.
        return base.copy().withStyle((UnaryOperator<Style>) style -> style.withInsertion(PREFIX + JSON.toJson(this)));
    }
    public static ShopView read(Component menuTitle) {
        String inserted = menuTitle.getStyle().getInsertion();
        if (inserted == null || !inserted.startsWith(PREFIX) || inserted.length() > 24576) return null;
        try {
            ShopView view = JSON.fromJson(inserted.substring(PREFIX.length()), ShopView.class);
            // tab must index an existing tab, so at least one tab is required. A page holds at
            // most 12 entries, selected may be -1, and quantity may not exceed maximum.
            if (view == null || view.title == null || view.balance == null || view.query == null || view.query.length() > 64 || view.tabs == null || view.tabs.size() > 27 || view.tab < 0 || view.tab >= view.tabs.size() || view.entries == null || view.entries.size() > 12 || view.pages < 1 || view.page < 0 || view.page >= view.pages || view.selected < -1 || view.selected >= view.entries.size() || view.quantity < 0 || view.maximum < 0 || view.quantity > view.maximum || view.total == null || view.message == null) return null;
            for (Tab tab : view.tabs) if (tab == null || tab.name == null || tab.count < 0) return null;
            for (Entry entry : view.entries) if (entry == null || entry.id == null || entry.name == null || entry.price == null || entry.unit == null || entry.unavailable == null || entry.held < 0 || entry.unitPrice < 0 || entry.currency == null || entry.currency.length() > 16 || entry.rate < 0) return null;
            SellAll all = view.sellAll;
            // sellAll may be absent; when present, its strings and line list must be set, with at
            // most 64 lines.
            if (all != null && (all.title == null || all.noun == null || all.total == null || all.lines == null || all.lines.size() > 64 || all.kinds < 0 || all.count < 0)) return null;
            if (all != null) for (SellLine line : all.lines) if (line == null || line.item == null || line.name == null || line.amount == null || line.count < 0) return null;
            return view;
        } catch (RuntimeException e) { return null; }
    }
}

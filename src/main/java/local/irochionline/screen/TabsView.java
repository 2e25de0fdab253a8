/*
 * TabsView is a snapshot of a whole tabbed screen that travels inside a chat Component. title()
 * serializes the record to JSON and stores it, after a fixed prefix, as the component's style
 * insertion. read() parses it back, rejects bad input, and updates the shared static clock offset
 * that clock() then applies. The content is built from the immutable nested records, which offer
 * copy-with methods, and from the mutable Block class, whose fluent setters change the instance in
 * place. The static variant helpers pack a mouse button, shift and swap-key press into one int and
 * unpack it again.
 */
package local.irochionline.screen;

import com.google.gson.Gson;

import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;

/**
 * The last three components, rightSlots, now and chips, are set only through this canonical
 * constructor or the right() and now() copies. Each shorter overload below fills them with null,
 * 0L and null.
 */
public record TabsView(int revision, String tab, List<Tab> tabs, String title, List<Crumb> crumbs, List<String> segments,
        int segment, int segmentSlot, String money, String cash, List<Block> blocks, List<Quick> quick,
        List<Integer> tooltips, boolean canBack, boolean canForward, String hint, boolean storage,
        String storageTitle, String mode, String meta, List<Bag> bags, int sheetWidth, Notice notice,
        String blocked, List<String> segmentBadges, List<Integer> rightSlots, long now, Chips chips) {
    /**
     * read() rejects any insertion that does not start with this exact string, so changing it
     * makes views written with the old prefix unreadable.
     */
    private static final String PREFIX = "psc:tabs:v3:";
    /**
     * One shared Gson instance serves both title() and read(). Gson instances are thread-safe, so
     * concurrent calls can share it.
     */
    private static final Gson JSON = new Gson();
    public static final int TAB_SLOT = 0, QUICK_SLOT = 1, SEGMENT_SLOT = 2, CRUMB_SLOT = 3, CONTENT_SLOT = 4;
    /**
     * variantOf produces 0..3 for plain presses and 4..12 for swap buttons 0..8, which gives 13
     * distinct values.
     */
    public static final int VARIANTS = 13;
    /**
     * Both values fall in the swap range: variantSwap is true for each, and variantButton returns
     * 7 for 11 and 8 for 12.
     */
    public static final int NAV_BACK_VARIANT = 11, NAV_FORWARD_VARIANT = 12;
    /**
     * Only read() writes this, and only clock() reads it. Volatile makes the latest write visible
     * across threads. It stays 0 until a view with a positive now has been read.
     */
    private static volatile long clockOffset;

    public TabsView(int revision, String tab, List<Tab> tabs, String title, List<Crumb> crumbs, List<String> segments,
            int segment, int segmentSlot, String money, String cash, List<Block> blocks, List<Quick> quick,
            List<Integer> tooltips, boolean canBack, boolean canForward, String hint, boolean storage,
            String storageTitle, String mode, String meta, List<Bag> bags, int sheetWidth, Notice notice,
            String blocked, List<String> segmentBadges) {
        // Adds null rightSlots, a zero clock stamp and null chips to the full argument list.
        this(revision, tab, tabs, title, crumbs, segments, segment, segmentSlot, money, cash, blocks, quick,
                tooltips, canBack, canForward, hint, storage, storageTitle, mode, meta, bags, sheetWidth, notice,
                blocked, segmentBadges, null, 0L, null);
    }

    public TabsView(int revision, String tab, List<Tab> tabs, String title, List<Crumb> crumbs, List<String> segments,
            int segment, int segmentSlot, String money, String cash, List<Block> blocks, List<Quick> quick,
            List<Integer> tooltips, boolean canBack, boolean canForward, String hint, boolean storage,
            String storageTitle, String mode, String meta, List<Bag> bags, int sheetWidth, Notice notice,
            String blocked) {
        // segmentBadges becomes null, so segmentBadge() returns "" for every index. The call then
        // chains through the overload above.
        this(revision, tab, tabs, title, crumbs, segments, segment, segmentSlot, money, cash, blocks, quick,
                tooltips, canBack, canForward, hint, storage, storageTitle, mode, meta, bags, sheetWidth, notice,
                blocked, null);
    }

    /**
     * Overload without bags, sheet width, notice or blocked text.
     */
    public TabsView(int revision, String tab, List<Tab> tabs, String title, List<Crumb> crumbs, List<String> segments,
            int segment, int segmentSlot, String money, String cash, List<Block> blocks, List<Quick> quick,
            List<Integer> tooltips, boolean canBack, boolean canForward, String hint, boolean storage,
            String storageTitle, String mode, String meta) {
        // bags and notice become null and sheetWidth 0. blocked becomes an empty string rather
        // than null. The call then chains through the two overloads above.
        this(revision, tab, tabs, title, crumbs, segments, segment, segmentSlot, money, cash, blocks, quick,
                tooltips, canBack, canForward, hint, storage, storageTitle, mode, meta, null, 0, null, "");
    }

    /**
     * The same view with the given right slots; null or empty clears them.
     */
    public TabsView right(List<Integer> slots) {
        // Every other component is passed through as the same reference; only the slot list is
        // copied. List.copyOf gives an unmodifiable copy and throws on a null element. An empty
        // list is stored as null, so rightSlot() then returns false for every slot.
        return new TabsView(revision, tab, tabs, title, crumbs, segments, segment, segmentSlot, money, cash, blocks,
                quick, tooltips, canBack, canForward, hint, storage, storageTitle, mode, meta, bags, sheetWidth,
                notice, blocked, segmentBadges, slots != null && !slots.isEmpty() ? List.copyOf(slots) : null, now, chips);
    }

    public boolean rightSlot(int slot) {
        // The int is boxed to Integer, so contains compares by value. A null list means no slot is
        // a right slot.
        return rightSlots != null && rightSlots.contains(slot);
    }

    /**
     * The same view stamped with the given clock value.
     */
    public TabsView now(long now) {
        // The stamp is what read() uses to compute the clock offset. A value of 0 or less makes
        // the reader reset the offset to 0.
        return new TabsView(revision, tab, tabs, title, crumbs, segments, segment, segmentSlot, money, cash, blocks,
                quick, tooltips, canBack, canForward, hint, storage, storageTitle, mode, meta, bags, sheetWidth,
                notice, blocked, segmentBadges, rightSlots, now, chips);
    }

    /**
     * A segment's badge text, or empty when there is none.
     */
    public String segmentBadge(int index) {
        // Out-of-range indexes, a null list and null entries all give "". For example, index 2 on
        // a two-entry list returns "".
        return segmentBadges != null && index >= 0 && index < segmentBadges.size()
                && segmentBadges.get(index) != null ? segmentBadges.get(index) : "";
    }

    /**
     * Decodes the button from a variant: 0..3 encode button (0/1) plus shift, 4 and above a swap button.
     */
    public static int variantButton(int variant) {
        // Traced: 0 and 2 give 0, 1 and 3 give 1, and 4..12 give 0..8. Negative variants give 0.
        return variant > 0 && (variant == 1 || variant == 3) ? 1 : variant >= 4 ? variant - 4 : 0;
    }

    public static boolean variantShift(int variant) {
        return variant == 2 || variant == 3;
    }

    public static boolean variantSwap(int variant) {
        return variant >= 4;
    }

    /**
     * Encodes a press into a variant; swap buttons are clamped to 0..8.
     */
    public static int variantOf(int button, boolean shift, boolean swap) {
        // The non-swap path only tells button 1 apart from everything else: button 2 without shift
        // gives 0. For example, button 1 with shift gives 2+1=3, and swap button 20 is clamped to
        // 8, giving 12. Round trip: variantButton(variantOf(b, s, false)) is 1 only when b is 1.
        return swap ? 4 + Math.max(0, Math.min(8, button)) : (shift ? 2 : 0) + (button == 1 ? 1 : 0);
    }

    public boolean sheet() {
        // Comparing from the constant side means a null mode gives false instead of throwing.
        return "sheet".equals(mode) || "confirm".equals(mode);
    }

    /**
     * Attaches this view as JSON to the component's insertion.
     */
    public Component title(Component component) {
        // copy() leaves the caller's component unchanged. The whole record, nested lists and
        // Blocks included, is serialized. A view whose prefix plus JSON exceeds 60000 characters
        // will come back from read() as null.
        return component.copy().withStyle(style -> style.withInsertion(PREFIX + JSON.toJson(this)));
    }

    /**
     * Client wall clock corrected by the offset taken from the last read view's clock.
     */
    public static long clock() {
        // Adds the offset to the local time. For example, if the last read view was stamped 1000
        // while the local time was 900, the offset is 100, and clock() runs 100 ms ahead of
        // System.currentTimeMillis().
        return System.currentTimeMillis() + clockOffset;
    }

    /**
     * Reads a {@link #title} view back off a component's style; null for any plain or invalid one.
     */
    public static TabsView read(Component component) {
        String insertion = component.getStyle().getInsertion();
        if (insertion == null) {
            return null;
        }
        // The length cap counts the prefix too and is checked before any parsing, so oversized
        // strings are never handed to Gson.
        if (!insertion.startsWith(PREFIX) || insertion.length() > 60000) {
            return null;
        }
        try {
            // Gson maps the JSON object onto the record's components. Blocks are built through
            // their no-arg constructor, so any field missing from the JSON keeps its Block
            // default.
            TabsView view = JSON.fromJson(insertion.substring(PREFIX.length()), TabsView.class);
            // Only these components are required. Others, such as crumbs, quick, segments, bags,
            // notice or chips, may come back null, and callers must allow for that.
            if (view == null
                    || view.tab == null || view.tabs == null || view.title == null
                    || view.blocks == null || view.money == null || view.cash == null || view.tooltips == null) {
                return null;
            }
            // Caps 13 tabs and 60 top-level blocks. Blocks nested under items are not counted.
            if (view.tabs.size() > 13 || view.blocks.size() > 60) {
                return null;
            }
            // The offset is set only after validation succeeds, so a rejected view leaves the
            // clock unchanged. Any valid view with now <= 0 resets the offset to 0.
            clockOffset = view.now > 0L ? view.now - System.currentTimeMillis() : 0L;
            return view;
        } catch (RuntimeException ignored) {
            return null;
        }
    }

    public record Tab(String id, String name, String icon, int slot, int variant, String badge) {
        /**
         * badge defaults to an empty string.
         */
        public Tab(String id, String name, String icon, int slot, int variant) {
            this(id, name, icon, slot, variant, "");
        }
    }

    public record Crumb(String label, int slot, int variant) {}

    /** The storage page's bag tabs: their labels, the selected index and the slot a tab press goes to. */
    public record Chips(List<String> labels, int on, int slot) {}

    /**
     * Each shorter constructor below fills in defaults and forwards up the chain.
     */
    public record Quick(String icon, String name, int slot, int variant, String meta, String badge, boolean danger, boolean on) {
        public Quick(String icon, String name, int slot, int variant, String meta) {
            // The full defaults are an empty badge, danger false and on false.
            this(icon, name, slot, variant, meta, "", false, false);
        }

        public Quick(String icon, String name, int slot, int variant) {
            // meta defaults to an empty string before the constructor above applies the rest.
            this(icon, name, slot, variant, "");
        }
    }

    public record Pic(int slot, String id, int count, String tint, String tip) {}

    public record Act(String label, int slot, int variant, boolean travel) {}

    public record Place(String size, String image, String terrain, String name, String sub, String sub2, String rule, int slot, int variant, int slot2, int variant2, String state, float bar, long until, int pips, int pipsDone, Pic lead, String leadTex, List<Long> series, Act act, Pic corner, int cornerSlot, String cornerText, boolean travel) {}

    public record Shelf(String size, List<Pic> pics, String name, String sub, String state, int slot, int variant, boolean target, Act act, boolean travel) {}

    public record Key(String label, String sub, String state, boolean friend, int slot, int variant, Pic pic, float fill, int editSlot, int editVariant, boolean travel) {}

    public record Node(String label, String sub, String state, Pic pic, String tex, float at, int slot, int variant, String tip, List<Pic> gifts, List<Pic> unlocks, List<Stat> lines, List<Span> subSpans) {
        public Node(String label, String sub, String state, Pic pic, String tex, float at, int slot, int variant, String tip, List<Pic> gifts, List<Pic> unlocks) {
            // lines and subSpans default to null.
            this(label, sub, state, pic, tex, at, slot, variant, tip, gifts, unlocks, null, null);
        }
    }

    public record Bag(String name, String itemId, int used, int size, String state, String price, String stackData) {
        public Bag(String name, String itemId, int used, int size, String state, String price) {
            // stackData defaults to an empty string.
            this(name, itemId, used, size, state, price, "");
        }
    }

    public record Span(String text, int color, boolean bold) {}

    public record Notice(String text, String kind, long until, int flashSlot) {}

    public record Stat(String name, String value, int color) {}

    /**
     * Every method named after a component returns a new Row with just that component replaced;
     * the receiver is never changed. The shorter constructors fill defaults and chain down to the
     * canonical one.
     */
    public record Row(String icon, String name, String desc, String value, int valueColor, int slot,
                      String pill, int pillSlot, boolean primary, boolean enabled, int item, String badge,
                      String toggle, String pill2, int pill2Slot, boolean chevron, long until,
                      List<Integer> pics, String tag, List<Span> spans, boolean travel,
                      List<Span> valueSpans, String valueLabel, List<Stat> tip, boolean struck) {
        public static final int PILL_OFF = -2;

        public Row(String icon, String name, String desc, String value, int valueColor, int slot,
                   String pill, int pillSlot, boolean primary, boolean enabled, int item) {
            // Fills badge, toggle, pill2 and tag with empty strings. pill2Slot becomes -1, chevron
            // false, until 0 and pics null.
            this(icon, name, desc, value, valueColor, slot, pill, pillSlot, primary, enabled, item, "", "", "", -1, false, 0L, null, "");
        }

        public Row(String icon, String name, String desc, String value, int valueColor, int slot,
                   String pill, int pillSlot, boolean primary, boolean enabled, int item, String badge,
                   String toggle, String pill2, int pill2Slot, boolean chevron, long until,
                   List<Integer> pics, String tag) {
            // spans, valueSpans and tip default to null, travel and struck to false, and
            // valueLabel to an empty string.
            this(icon, name, desc, value, valueColor, slot, pill, pillSlot, primary, enabled, item, badge, toggle, pill2, pill2Slot, chevron, until, pics, tag, null, false, null, "", null, false);
        }

        public Row(String icon, String name, String desc, String value, int valueColor, int slot,
                   String pill, int pillSlot, boolean primary, boolean enabled) {
            // item defaults to -1.
            this(icon, name, desc, value, valueColor, slot, pill, pillSlot, primary, enabled, -1);
        }

        public Row spans(List<Span> value) {
            // The parameter named value shadows the value component, so this.value has to be used
            // to keep the row's value. The parameter goes into spans.
            return new Row(icon, name, desc, this.value, valueColor, slot, pill, pillSlot, primary, enabled, item, badge, toggle, pill2, pill2Slot, chevron, until, pics, tag, value, travel, valueSpans, valueLabel, tip, struck);
        }

        public Row valueSpans(List<Span> value) {
            return new Row(icon, name, desc, this.value, valueColor, slot, pill, pillSlot, primary, enabled, item, badge, toggle, pill2, pill2Slot, chevron, until, pics, tag, spans, travel, value, valueLabel, tip, struck);
        }

        public Row travel(boolean value) {
            return new Row(icon, name, desc, this.value, valueColor, slot, pill, pillSlot, primary, enabled, item, badge, toggle, pill2, pill2Slot, chevron, until, pics, tag, spans, value, valueSpans, valueLabel, tip, struck);
        }

        public Row badge(String value) {
            // A null badge is stored as an empty string.
            return new Row(icon, name, desc, this.value, valueColor, slot, pill, pillSlot, primary, enabled, item, value == null ? "" : value, toggle, pill2, pill2Slot, chevron, until, pics, tag, spans, travel, valueSpans, valueLabel, tip, struck);
        }

        // A locked row: the description and value spans are cleared and the value becomes the given text.
        public Row locked(String value) {
            // The call also resets valueColor to 0 and valueLabel to empty, and sets toggle to
            // "lock", which is what lock() tests.
            return new Row(icon, name, "", value == null ? "" : value, 0, slot, pill, pillSlot, primary, enabled, item, badge, "lock", pill2, pill2Slot, chevron, until, pics, tag, spans, travel, null, "", tip, struck);
        }

        public boolean lock() {
            // A later toggle() call overwrites the "lock" marker with "on" or "off", so calling it
            // after locked() removes the lock.
            return "lock".equals(toggle);
        }

        public Row toggle(boolean on) {
            // Clears value, valueColor and valueSpans but keeps valueLabel. toggle becomes "on" or
            // "off".
            return new Row(icon, name, desc, "", 0, slot, pill, pillSlot, primary, enabled, item, badge, on ? "on" : "off", pill2, pill2Slot, chevron, until, pics, tag, spans, travel, null, valueLabel, tip, struck);
        }

        public Row valueLabel(String value) {
            // A null label is stored as an empty string.
            return new Row(icon, name, desc, this.value, valueColor, slot, pill, pillSlot, primary, enabled, item, badge, toggle, pill2, pill2Slot, chevron, until, pics, tag, spans, travel, valueSpans, value == null ? "" : value, tip, struck);
        }

        public Row item(int value) {
            return new Row(icon, name, desc, this.value, valueColor, slot, pill, pillSlot, primary, enabled, value, badge, toggle, pill2, pill2Slot, chevron, until, pics, tag, spans, travel, valueSpans, valueLabel, tip, struck);
        }

        public Row tip(List<Stat> value) {
            return new Row(icon, name, desc, this.value, valueColor, slot, pill, pillSlot, primary, enabled, item, badge, toggle, pill2, pill2Slot, chevron, until, pics, tag, spans, travel, valueSpans, valueLabel, value, struck);
        }

        public Row struck(boolean value) {
            return new Row(icon, name, desc, this.value, valueColor, slot, pill, pillSlot, primary, enabled, item, badge, toggle, pill2, pill2Slot, chevron, until, pics, tag, spans, travel, valueSpans, valueLabel, tip, value);
        }

        public Row until(long value) {
            return new Row(icon, name, desc, this.value, valueColor, slot, pill, pillSlot, primary, enabled, item, badge, toggle, pill2, pill2Slot, chevron, value, pics, tag, spans, travel, valueSpans, valueLabel, tip, struck);
        }

        public Row pics(List<Integer> value) {
            return new Row(icon, name, desc, this.value, valueColor, slot, pill, pillSlot, primary, enabled, item, badge, toggle, pill2, pill2Slot, chevron, until, value, tag, spans, travel, valueSpans, valueLabel, tip, struck);
        }

        public Row tag(String value) {
            // A null tag is stored as an empty string.
            return new Row(icon, name, desc, this.value, valueColor, slot, pill, pillSlot, primary, enabled, item, badge, toggle, pill2, pill2Slot, chevron, until, pics, value == null ? "" : value, spans, travel, valueSpans, valueLabel, tip, struck);
        }

        public Row pill2(String pill2, int pill2Slot) {
            // The parameters shadow the components of the same name. A null pill2 is stored as an
            // empty string, and pill2Slot is taken unchanged.
            return new Row(icon, name, desc, value, valueColor, slot, pill, pillSlot, primary, enabled, item, badge, toggle, pill2 == null ? "" : pill2, pill2Slot, chevron, until, pics, tag, spans, travel, valueSpans, valueLabel, tip, struck);
        }

        public Row withChevron() {
            // Only sets chevron to true; no copy method sets it back to false.
            return new Row(icon, name, desc, value, valueColor, slot, pill, pillSlot, primary, enabled, item, badge, toggle, pill2, pill2Slot, true, until, pics, tag, spans, travel, valueSpans, valueLabel, tip, struck);
        }
    }

    /**
     * The shorter constructors chain down to this one, and the copy methods replace one component
     * each.
     */
    public record Tile(String icon, String name, String sub, int color, int slot, boolean enabled, int item, String state, int variant, float bar, long until, String meta, List<Span> spans) {
        public Tile(String icon, String name, String sub, int color, int slot, boolean enabled, int item, String state, int variant, float bar, long until, String meta) {
            // spans defaults to null.
            this(icon, name, sub, color, slot, enabled, item, state, variant, bar, until, meta, null);
        }

        public Tile(String icon, String name, String sub, int color, int slot, boolean enabled, int item, String state, int variant) {
            // bar becomes -1f, until 0 and meta empty.
            this(icon, name, sub, color, slot, enabled, item, state, variant, -1f, 0L, "");
        }

        public Tile(String icon, String name, String sub, int color, int slot, boolean enabled) {
            // item defaults to -1, state to empty and variant to -1.
            this(icon, name, sub, color, slot, enabled, -1, "", -1);
        }

        public Tile bar(float value) {
            return new Tile(icon, name, sub, color, slot, enabled, item, state, variant, value, until, meta, spans);
        }

        public Tile until(long value) {
            return new Tile(icon, name, sub, color, slot, enabled, item, state, variant, bar, value, meta, spans);
        }

        public Tile meta(String value) {
            // A null meta is stored as an empty string.
            return new Tile(icon, name, sub, color, slot, enabled, item, state, variant, bar, until, value == null ? "" : value, spans);
        }

        public Tile spans(List<Span> value) {
            return new Tile(icon, name, sub, color, slot, enabled, item, state, variant, bar, until, meta, value);
        }
    }

    public record Pill(String label, int slot, boolean primary, boolean enabled, boolean chip, boolean danger,
                       String url, String sub, boolean travel, String badge, String icon) {
        public Pill(String label, int slot, boolean primary, boolean enabled, boolean chip, boolean danger,
                    String url, String sub, boolean travel, String badge) {
            // icon defaults to an empty string.
            this(label, slot, primary, enabled, chip, danger, url, sub, travel, badge, "");
        }

        public Pill(String label, int slot, boolean primary, boolean enabled, boolean chip, boolean danger) {
            // url, sub and badge become empty strings, and travel false.
            this(label, slot, primary, enabled, chip, danger, "", "", false, "");
        }

        public Pill(String label, int slot, boolean primary, boolean enabled, boolean chip) {
            // danger defaults to false.
            this(label, slot, primary, enabled, chip, false);
        }

        public Pill(String label, int slot, boolean primary, boolean enabled) {
            // chip and danger both default to false.
            this(label, slot, primary, enabled, false, false);
        }

        public Pill url(String value) {
            return new Pill(label, slot, primary, enabled, chip, danger, value, sub, travel, badge, icon);
        }

        public Pill sub(String value) {
            return new Pill(label, slot, primary, enabled, chip, danger, url, value, travel, badge, icon);
        }

        public Pill travel(boolean value) {
            return new Pill(label, slot, primary, enabled, chip, danger, url, sub, value, badge, icon);
        }

        public Pill badge(String value) {
            return new Pill(label, slot, primary, enabled, chip, danger, url, sub, travel, value == null ? "" : value, icon);
        }

        public Pill icon(String value) {
            return new Pill(label, slot, primary, enabled, chip, danger, url, sub, travel, badge, value == null ? "" : value);
        }

        // A danger pill is enabled only when it has a slot.
        public static Pill danger(String label, int slot) {
            // primary and chip are false. For example, a slot of -1 gives a disabled pill, and
            // slot 0 an enabled one.
            return new Pill(label, slot, false, slot >= 0, false, true);
        }

        // A group caption: no slot, not a chip.
        public static Pill group(String caption) {
            // Slot -1 and chip false make group() true for the result.
            return new Pill(caption, -1, false, false, false);
        }

        public boolean group() {
            // The check is structural, not tied to the group factory: any non-chip pill with a
            // negative slot counts, including danger(label, -1).
            return !chip && slot < 0;
        }
    }

    public record Badge(String name, int color, String state) {}

    public record Step(String name, String sub, int color, String state, int slot, int item, float at) {
        public Step(String name, String sub, int color, String state, int slot) {
            // item defaults to -1 and at to -1f.
            this(name, sub, color, state, slot, -1, -1f);
        }

        public Step(String name, String sub, int color, String state) {
            // slot defaults to -1.
            this(name, sub, color, state, -1);
        }
    }

    public record Field(int key, String label, String value, String hint, boolean numeric, int limit) {}

    public record Day(int day, String state, int slot, int item, boolean premium, String name) {
        public Day(int day, String state, int slot) {
            // item defaults to -1, premium to false and name to empty.
            this(day, state, slot, -1, false, "");
        }

        public Day(int day, String state, int slot, int item, boolean premium) {
            this(day, state, slot, item, premium, "");
        }
    }

    public record RankingRow(int rank, String name, String tier, long score, long played, long wins, long losses, long draws, boolean complete, boolean me, int head, List<Pic> pokemon, String emblem) {}

    public record MapOrigin(String world, int x, int z) {}

    /**
     * A mutable block of content. Every setter writes a field and returns this, so a Block shared
     * between lists changes everywhere it is referenced. Because the class has a no-arg
     * constructor, Gson keeps these initializers for any field absent from the JSON.
     */
    public static final class Block {
        public String type = "text";
        public int cols = 1;
        public List<Block> items;
        public String label = "", right = "", icon = "", value = "", sub = "", barText = "", state = "";
        public int color = 0, subColor = 0;
        public float bar = -1f;
        public int slot = -1;
        /**
         * Only enabled starts true; primary and compact start false.
         */
        public boolean primary, enabled = true, compact;
        public int item = -1, key = -1, offset = 0;
        public long min = 0, max = 0, last = 0;
        public float weight = 1f;
        public long until = 0L;
        public int rightSlot = -1;
        public List<Stat> stats;
        public List<Row> rows;
        public List<Tile> tiles;
        public List<Pill> pills;
        public List<Badge> badges;
        public List<Step> steps;
        public List<Field> fields;
        public List<Day> days;
        public List<Long> series;
        public Map<String, Integer> controls;
        /**
         * Each stays null until at() or cell() stores a new four-element array in x, y, w, h
         * order.
         */
        public float[] at = null, cell = null;
        public String style = "", size = "", unit = "";
        public Pic lead;
        public boolean bleed, divider = false;
        public float fade = 0.4f;
        public Node marker;
        public List<Place> places;
        public List<Shelf> shelves;
        public List<Key> keys;
        public List<Node> nodes;
        public List<RankingRow> ranking;
        public List<String> bands;
        public List<Pic> art;
        public MapOrigin map;
        public String grid;
        public int[] here;
        public int span;
        public List<Span> spans;
        public List<String> lines;
        public String scroll;

        /**
         * The array is stored as given, not copied, so later changes by the caller show through.
         * The parameters pill and count land in here and span.
         */
        public Block grid(String token, int[] pill, int count) {
            this.grid = token;
            this.here = pill;
            this.span = count;
            return this;
        }

        public Block spans(List<Span> value) {
            this.spans = value;
            return this;
        }

        public Block map(String world, int x, int z) {
            this.map = new MapOrigin(world, x, z);
            return this;
        }

        public Block at(float x, float y, float w, float h) {
            // A fresh array is built on every call, so earlier arrays are not changed.
            this.at = new float[]{x, y, w, h};
            return this;
        }

        public Block cell(float x, float y, float w, float h) {
            this.cell = new float[]{x, y, w, h};
            return this;
        }

        public Block style(String value) {
            // The string setters here turn null into an empty string, matching the field defaults.
            this.style = value == null ? "" : value;
            return this;
        }

        public Block size(String value) {
            this.size = value == null ? "" : value;
            return this;
        }

        public Block unit(String value) {
            this.unit = value == null ? "" : value;
            return this;
        }

        public Block lead(Pic value) {
            this.lead = value;
            return this;
        }

        public Block marker(Node value) {
            this.marker = value;
            return this;
        }

        public Block bleed(boolean value) {
            this.bleed = value;
            return this;
        }

        public Block fade(float value) {
            this.fade = value;
            return this;
        }

        public Block divider(boolean value) {
            this.divider = value;
            return this;
        }

        public Block places(List<Place> value) {
            this.places = value;
            return this;
        }

        public Block shelves(List<Shelf> value) {
            this.shelves = value;
            return this;
        }

        public Block keys(List<Key> value) {
            this.keys = value;
            return this;
        }

        public Block nodes(List<Node> value) {
            this.nodes = value;
            return this;
        }

        public Block bands(List<String> value) {
            this.bands = value;
            return this;
        }

        public Block art(List<Pic> value) {
            this.art = value;
            return this;
        }

        public static Block of(String type) {
            // Only type is set; every other field keeps its initializer.
            Block block = new Block();
            block.type = type;
            return block;
        }

        // The value is the label of the first primary chip option, or empty.
        public static Block dropdown(String label, List<Pill> options) {
            // The label argument is stored in style, not in the label field. The options list
            // becomes pills.
            Block block = Block.of("dropdown").style(label).pills(options);
            // Only pills that are both chip and primary count, and the first one wins. For
            // example, with a non-primary chip "A" and a primary chip "B", the value is "B". A
            // null list gives "".
            block.value = options == null ? "" : options.stream().filter(option -> option.chip()
                    && option.primary()).map(Pill::label).findFirst().orElse("");
            return block;
        }

        // Multi-select: the value joins every primary chip label, falling back to the given text when none is.
        public Block multi(String value) {
            // state is set to "multi" in every case. The value is computed from the pills present
            // at call time, so pills() must be called first; a later pills() call does not
            // recompute it.
            this.state = "multi";
            java.util.List<String> tags = this.pills == null ? java.util.List.of()
                    : this.pills.stream().filter(pill -> pill.chip() && pill.primary())
                            .map(Pill::label).toList();
            // For example, primary chips "A" and "B" give "A · B". With none, the fallback is
            // used, and a null fallback becomes "".
            this.value = tags.isEmpty() ? (value == null ? "" : value) : String.join(" · ", tags);
            return this;
        }

        public Block label(String value) {
            this.label = value == null ? "" : value;
            return this;
        }

        public Block right(String value) {
            this.right = value == null ? "" : value;
            return this;
        }

        public Block icon(String value) {
            this.icon = value == null ? "" : value;
            return this;
        }

        public Block value(String value) {
            this.value = value == null ? "" : value;
            return this;
        }

        public Block sub(String value) {
            this.sub = value == null ? "" : value;
            return this;
        }

        public Block state(String value) {
            this.state = value == null ? "" : value;
            return this;
        }

        public Block color(int value) {
            this.color = value;
            return this;
        }

        public Block subColor(int value) {
            this.subColor = value;
            return this;
        }

        public Block bar(float value, String text) {
            this.bar = value;
            // The fill value is stored unchanged. Only the text has null mapped to an empty
            // string.
            this.barText = text == null ? "" : text;
            return this;
        }

        public Block slot(int value) {
            this.slot = value;
            return this;
        }

        public Block item(int value) {
            this.item = value;
            return this;
        }

        public Block key(int value) {
            this.key = value;
            return this;
        }

        public Block range(long min, long max) {
            this.min = min;
            this.max = max;
            return this;
        }

        public Block last(long value) {
            this.last = value;
            return this;
        }

        public Block offset(int value) {
            this.offset = value;
            return this;
        }

        public Block primary(boolean value) {
            this.primary = value;
            return this;
        }

        public Block enabled(boolean value) {
            this.enabled = value;
            return this;
        }

        public Block compact(boolean value) {
            this.compact = value;
            return this;
        }

        public Block cols(int value) {
            // Clamped to at least 1: cols(0) and cols(-3) both store 1.
            this.cols = Math.max(1, value);
            return this;
        }

        public Block weight(float value) {
            // Clamped to at least 0.05: weight(0) stores 0.05f.
            this.weight = Math.max(0.05f, value);
            return this;
        }

        public Block until(long value) {
            this.until = value;
            return this;
        }

        public Block rightSlot(int value) {
            this.rightSlot = value;
            return this;
        }

        public Block items(List<Block> value) {
            // Child blocks go here. read() caps only the top-level list, so nested items are not
            // limited by it.
            this.items = value;
            return this;
        }

        public Block stats(List<Stat> value) {
            this.stats = value;
            return this;
        }

        public Block rows(List<Row> value) {
            this.rows = value;
            return this;
        }

        public Block lines(List<String> value) {
            this.lines = value;
            return this;
        }

        public Block scroll(String value) {
            this.scroll = value;
            return this;
        }

        public Block tiles(List<Tile> value) {
            this.tiles = value;
            return this;
        }

        public Block pills(List<Pill> value) {
            this.pills = value;
            return this;
        }

        public Block badges(List<Badge> value) {
            this.badges = value;
            return this;
        }

        public Block steps(List<Step> value) {
            this.steps = value;
            return this;
        }

        public Block fields(List<Field> value) {
            this.fields = value;
            return this;
        }

        public Block days(List<Day> value) {
            this.days = value;
            return this;
        }

        public Block series(List<Long> value) {
            this.series = value;
            return this;
        }

        public Block controls(Map<String, Integer> value) {
            this.controls = value;
            return this;
        }

    }

}

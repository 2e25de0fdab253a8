/*
 * Carries one side's trade state from server to client inside a screen title: title() stores the
 * record as JSON after a versioned prefix in the style's insertion, and read parses and
 * range-checks it back. marked matches any version's prefix or two fixed titles, so a screen can
 * be recognised as a trade even when read rejects it. sideA picks which half of the slots and
 * which ready id belong to the viewer.
 */
package local.irochionline.screen;

import com.google.gson.Gson;

import net.minecraft.network.chat.Component;

public record PlayerTradeView(String mine, String other, boolean sideA,
        int revision, long myMoney, long otherMoney, long balance,
        boolean ready, boolean otherReady) {
    private static final String PREFIX = "psc:player-trade:v2:";
    private static final Gson JSON = new Gson();
    public static final int MONEY = 100;
    public static final int READY = 101;
    public static final int CANCEL = 102;
    public static final long MAX_MONEY = 2_000_000_000L;

    public int ownStart() { return sideA ? 9 : 27; }
    public int otherStart() { return sideA ? 27 : 9; }
    public int readySlot() { return sideA ? 47 : 51; }
    public int otherReadySlot() { return sideA ? 51 : 47; }

    public Component title() {
        return Component.literal("1:1 거래").withStyle(
                style -> style.withInsertion(PREFIX + JSON.toJson(this)));
    }

    public static boolean marked(Component title) {
        String insert = title.getStyle().getInsertion();
        // && binds tighter than ||, so the null check guards only the insertion test.
        return insert != null && insert.startsWith("psc:player-trade:")
                || title.getString().equals("1:1 아이템 거래")
                || title.getString().equals("1:1 거래");
    }

    public static PlayerTradeView read(Component title) {
        String insert = title.getStyle().getInsertion();
        if (insert == null || !insert.startsWith(PREFIX)
                || insert.length() > 1024) return null;
        try {
            PlayerTradeView view = JSON.fromJson(
                    insert.substring(PREFIX.length()), PlayerTradeView.class);
            if (view == null || view.mine == null || view.other == null
                    || view.mine.length() > 16 || view.other.length() > 16
                    || view.revision <= 0 || view.myMoney < 0
                    || view.myMoney > MAX_MONEY
                    || view.otherMoney < 0 || view.otherMoney > MAX_MONEY
                    || view.balance < 0) return null;
            return view;
        } catch (RuntimeException error) {
            return null;
        }
    }
}

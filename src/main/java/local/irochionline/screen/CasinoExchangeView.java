/*
 * Carries the casino exchange screen's state from server to client inside a menu title. title()
 * writes the record as JSON into the title's insertion text after a fixed prefix, and read()
 * reverses that. read() returns null for a missing prefix, text over 2048 characters, a parse
 * failure, or a record with negative counts, a non-positive unit or no message.
 */
package local.irochionline.screen;

import com.google.gson.Gson;

import net.minecraft.network.chat.Component;

public record CasinoExchangeView(int revision, long money, long chips, long unit, long quantity,
		boolean selling, String message) {
	public static final int BUY = 0;
	public static final int SELL = 1;
	public static final int SUBMIT = 2;
	public static final int STORAGE = 10;

	private static final String PREFIX = "psc:casino-exchange:v1:";
	private static final Gson JSON = new Gson();

	/**
	 * The cap comes from CasinoAmounts and also depends on selling, so the same balances can give
	 * different buy and sell limits.
	 */
	public long maximum() { return CasinoAmounts.maximum(money, chips, unit, selling); }

	public Component title() {
		return Component.literal("카지노 환전소")
			.withStyle(style -> style.withInsertion(PREFIX + JSON.toJson(this)));
	}

	public static CasinoExchangeView read(Component title) {
		String text = title.getStyle().getInsertion();
		if (text == null || !text.startsWith(PREFIX) || text.length() > 2048) return null;
		try {
			CasinoExchangeView view = JSON.fromJson(text.substring(PREFIX.length()), CasinoExchangeView.class);
			return view == null || view.revision < 0 || view.money < 0L || view.chips < 0L
				|| view.unit <= 0L || view.quantity < 0L || view.message == null ? null : view;
		} catch (RuntimeException ignored) { return null; }
	}
}

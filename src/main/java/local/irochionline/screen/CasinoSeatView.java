/*
 * Carries a casino seat's state from server to client as JSON in a title's insertion text. The
 * state covers status, timer, camera pose, clickable target boxes, chip counts, a storage page and
 * optional gacha data. title() writes it after a fixed prefix. read() parses it back and returns
 * null unless every range and null check passes, so callers only see views they can draw without
 * further validation.
 */
package local.irochionline.screen;

import com.google.gson.Gson;

import java.util.List;
import java.util.Objects;

import net.minecraft.network.chat.Component;

public record CasinoSeatView(int revision, String name, String status, long endsAt, long serverNow,
		int seconds, boolean won, double camX, double camY, double camZ, float yaw, float pitch,
		float fov, List<CasinoSeatView.Target> targets, long ownedChips, long heldChips, List<Long> storage,
		long storagePage, long storagePages, boolean betting, long bet, String message,
		CasinoSeatView.Gacha gacha) {
	/**
	 * Targets use slot ids 200 to 215 and odds rows 300 to 363; targetSlot and oddsSlot test these
	 * ranges.
	 */
	public static final int TARGET_BASE = 200;
	public static final int TARGET_COUNT = 16;
	public static final int TICKET_CELLS = 8;
	public static final int ODDS_BASE = 300;
	public static final int ODDS_COUNT = 64;

	private static final String PREFIX = "psc:cseat:v1:";
	private static final Gson JSON = new Gson();

	public CasinoSeatView {
		// Null lists become empty immutable copies. List.copyOf throws on a null element, which
		// read catches as a RuntimeException and turns into null.
		targets = targets == null ? List.of() : List.copyOf(targets);
		storage = storage == null ? List.of() : List.copyOf(storage);
	}

	private static boolean ticket(Ticket ticket) {
		// A ticket needs a picture, a name and a non-negative count.
		return ticket != null && ticket.pic() != null && ticket.name() != null && ticket.count() >= 0L;
	}

	public static boolean oddsSlot(int slot) {
		return slot >= ODDS_BASE && slot < ODDS_BASE + ODDS_COUNT;
	}

	public static boolean targetSlot(int slot) {
		return slot >= TARGET_BASE && slot < TARGET_BASE + TARGET_COUNT;
	}

	public Target target(int slot) {
		// Linear search by slot; returns null when no target matches.
		for (Target target : targets) if (target.slot() == slot) return target;
		return null;
	}

	public Component title() {
		return Component.literal(name).withStyle(s -> s.withInsertion(PREFIX + JSON.toJson(this)));
	}

	public static CasinoSeatView read(Component title) {
		String text = title.getStyle().getInsertion();
		// The 60000-character cap bounds the JSON parsed from the title.
		if (text == null || !text.startsWith(PREFIX) || text.length() > 60000) return null;
		try {
			CasinoSeatView view = JSON.fromJson(text.substring(PREFIX.length()), CasinoSeatView.class);
			// The fov bounds are written as negated comparisons so NaN fails them. Each target box
			// needs its min corner at or below its max on every axis. Held chips may not exceed
			// owned chips. Storage must hold exactly 16 non-null, non-negative counts. The storage
			// page must lie below the page count.
			if (view == null || view.name == null || view.status == null || view.message == null
					|| view.seconds < 0 || !Double.isFinite(view.camX) || !Double.isFinite(view.camY)
					|| !Double.isFinite(view.camZ) || !Float.isFinite(view.yaw)
					|| !Float.isFinite(view.pitch) || !(view.fov >= 10F) || !(view.fov <= 120F)
					|| view.targets.size() > TARGET_COUNT
					|| view.targets.stream().anyMatch(target -> target == null
						|| !targetSlot(target.slot()) || !(target.x0() <= target.x1())
						|| !(target.y0() <= target.y1()) || !(target.z0() <= target.z1()))
					|| view.ownedChips < 0L || view.heldChips < 0L || view.heldChips > view.ownedChips
					|| view.bet < 0L || view.storage.size() != 16
					|| view.storage.stream().anyMatch(count -> count == null || count < 0L)
					|| view.storagePage < 0L || view.storagePages < 1L || view.storagePage >= view.storagePages
					|| view.gacha != null && !view.gacha.valid()) return null;
			return view;
		} catch (RuntimeException ignored) { return null; }
	}

	public record Ticket(String pic, String name, long count) {}

	public record Target(int slot, double x0, double y0, double z0, double x1, double y1, double z1,
			boolean drop, boolean open) {}

	public record Gacha(List<Ticket> cells, int page, int pages, String heldPic, long held,
			List<Ticket> kinds, int focus, String oddsKey, List<String> odds) {
		public Gacha {
			cells = cells == null ? List.of() : List.copyOf(cells);
			kinds = kinds == null ? List.of() : List.copyOf(kinds);
			odds = odds == null ? List.of() : List.copyOf(odds);
			heldPic = heldPic == null ? "" : heldPic;
			oddsKey = oddsKey == null ? "" : oddsKey;
			// An out-of-range focus becomes -1, so oddsName yields an empty name rather than
			// throwing.
			focus = focus >= 0 && focus < kinds.size() ? focus : -1;
		}

		public String oddsName() { return focus >= 0 && focus < kinds.size() ? kinds.get(focus).name() : ""; }

		/**
		 * Cells are capped at TICKET_CELLS and kinds at ODDS_COUNT, so each kind fits an odds
		 * slot. The page must lie within pages.
		 */
		boolean valid() {
			return cells.size() <= TICKET_CELLS && cells.stream().allMatch(CasinoSeatView::ticket)
				&& kinds.size() <= ODDS_COUNT && kinds.stream().allMatch(CasinoSeatView::ticket)
				&& page >= 0 && pages >= 1 && page < pages && held >= 0L
				&& odds.stream().allMatch(Objects::nonNull);
		}
	}
}

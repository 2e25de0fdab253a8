/*
 * Screen for buying chips with won or selling them back, built on the CasinoScreen template. It
 * holds the latest CasinoExchangeView from the server, which accept swaps in, while the chip
 * quantity is edited locally. casinoAction handles the quantity buttons itself, withholds an
 * invalid confirm and sends the rest. draw previews the trade's price and the balances after it
 * from state and the local quantity.
 */
package local.irochionline.screen;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ChestMenu;

public final class CasinoExchangeScreen extends CasinoScreen {
    private static final int W = 872;
    private static final int H = 558;
    private static final int ADD_TEN = 30;
    private static final int ADD_FIFTY = 31;
    private static final int ADD_HUNDRED = 32;
    private static final int MAXIMUM = 33;
    /**
     * Replaced whole by accept; not final for that reason.
     */
    private CasinoExchangeView state;

    public CasinoExchangeScreen(ChestMenu menu, Inventory inventory,
                                Component title, CasinoExchangeView state) {
        super(menu, inventory, title, W, H);
        this.state = state;
        quantity(state.quantity());
    }

    /** The server's current state behind this window. */
    public CasinoExchangeView state() {
        return state;
    }

    /** Applies a fresh server state; the quantity is reseeded only when the
     *  revision was received. */
    public void accept(CasinoExchangeView next) {
        // The local quantity is overwritten only when received reports true for the new revision;
        // otherwise the player's edit stays while the rest of the state still updates.
        if (received(next.revision())) {
            quantity(next.quantity());
        }
        state = next;
    }

    // === Template hooks ===
    @Override protected long maximumQuantity() { return state.maximum(); }
    @Override protected int currentRevision() { return state.revision(); }
    /**
     * Slot of the confirm button, shared by draw and the confirm check in casinoAction.
     */
    @Override protected int submitAction() { return 2; }

    @Override
    protected void casinoAction(int slot, int button, boolean shiftClick) {
        if (button != 0) return; // the exchange has no right-click side
        // Quantity buttons change the local quantity only and are never sent to the server.
        if (slot == ADD_TEN) { step(10L); return; }
        if (slot == ADD_FIFTY) { step(50L); return; }
        if (slot == ADD_HUNDRED) { step(100L); return; }
        if (slot == MAXIMUM) { quantity(maximumQuantity()); return; }
        // Confirm is withheld when the quantity is zero or less, or above the current maximum.
        if (slot == submitAction() && (quantity() <= 0L || quantity() > maximumQuantity())) {
            return; // invalid confirm is not sent
        }
        send(slot, button, shiftClick);
    }

    @Override
    protected boolean navigateBack() {
        playClick();
        onClose();
        return true;
    }

    // === Rendering ===

    private void side(GuiGraphics g, float x, boolean isCoin, String tag, String value, int color, String after) {
        GoUi.roundRaw(g, x, 338f, 65f, 65f, 9f, 0x0EEDE2CD);
        GoUi.ringRaw(g, x, 338f, 65f, 65f, 9f, 1f, 0x21FFFFFF);
        if (isCoin) {
            UiImages.sprite(g, COIN, x + 10.8f, 348.8f, 43.3f, 43.3f);
        } else {
            casinoChip(g, x + 10.8f, 348.8f, 43.3f);
        }
        float tx = x + 78f, tw = 134f;
        ui.text(g, tag, tx, 334f, 15.5f, 0xA6EEE4D9, false);
        ui.text(g, value, tx, 352f, ui.fitSize(value, tw, 22f, true), color, true);
        String gold = "거래 후 " + after;
        ui.text(g, ui.fit(gold, tw, 14.5f, false), tx, 384f, 14.5f, 0xA6EEE4D9, false);
    }

    private static final ResourceLocation COIN = ResourceLocation.parse("irochionline:textures/items/coin.png");
    private static final Band BAND = Band.flat(108, 498);
    @Override
    protected void draw(GuiGraphics g, double mx, double my, float pt) {
        frame(g, 0, 0, W, H, 16f);
        casinoChip(g, 24f, 26f, 28f);
        ui.text(g, "환전소", 68f, 23f, 25.5f, 0xFFF8F5EF, true);
        ui.text(g, "칩 1개 = " + won(state.unit()), 68f, 54f, 15.5f, 0xA6EEE4D9, false);
        closeButton(g, -100, 848f, 34f, mx, my);
        line(g, 24f, 88f, 824f, 1f, 0x12FFFFFF);

        // Two panels share the band body with a 20 gap between them: (bodyH - 20) / 2 each.
        float panelH = (BAND.bodyH() - 20f) / 2f;
        panel(g, 24f, BAND.top(), 300f, panelH, 12f, false);
        UiImages.sprite(g, COIN, 46f, 168f, 65f, 65f);
        ui.text(g, "보유 원화", 132f, 170f, 15.5f, 0xA6EEE4D9, false);
        ui.text(g, won(state.money()), 132f, 193f, ui.fitSize(won(state.money()), 176f, 25.5f, true), 0xFFF8F5EF, true);
        float chipY = BAND.bottom() - panelH;
        long held = state.chips();
        // Lights the chip panel when selling and the quantity equals every chip held.
        boolean sellAll = state.selling() && held > 0L && held == quantity();
        boolean chipHover = mx >= 24f && mx < 324f && my >= chipY && my < chipY + panelH;
        ringed(g, 24f, chipY, 300f, panelH, 12f, sellAll ? 0x8FDDC097 : chipHover && held > 0L ? 0x40FFFFFF : 0x21FFFFFF, chipHover && held > 0L);
        casinoChip(g, 46f, 373f, 65f);
        ui.text(g, "보유 칩", 132f, 375f, 15.5f, 0xA6EEE4D9, false);
        String hs = count(held) + "개";
        ui.text(g, hs, 132f, 398f, ui.fitSize(hs, 176f, 25.5f, true), 0xFFEBC98A, true);
        // Slot 10 is clickable only with chips held and no reply pending.
        hit(10, 24f, chipY, 300f, panelH, held > 0L && !pending);

        float x = 348f, w = 500f;
        // Slots 0 and 1 pick the mode; the one matching state.selling() shows as chosen.
        choice(g, 0, x, BAND.top(), 244f, 38f, "칩 구매", 15.5f, !state.selling(), !pending, mx, my);
        choice(g, 1, x + 256f, BAND.top(), 244f, 38f, "칩 환전", 15.5f, state.selling(), !pending, mx, my);
        ui.text(g, state.selling() ? "환전 수량" : "구매 수량", x, 171f, 16.5f, 0xFFF8F5EF, true);
        String max = "최대 " + count(maximumQuantity()) + "개";
        ui.right(g, max, x + w, 173f, ui.fitSize(max, 330f, 15.5f, false), 0xA6EEE4D9, false);

        // The +10/+50/+100/max buttons sit under the quantity field.
        quantityField(g, x, 195f, w, 52f, mx, my);

        // The fourth label changes with the mode, but it always maps to MAXIMUM.
        String[] labels = {"+10", "+50", "+100", state.selling() ? "전부" : "최대"};
        int[] slots = {ADD_TEN, ADD_FIFTY, ADD_HUNDRED, MAXIMUM};
        for (int k = 0; k < 4; k++) {
            // All four buttons are disabled when the maximum is 0.
            button(g, slots[k], x + k * 128f, 261f, 116f, 30f, labels[k], 15.5f, false,
                    !pending && maximumQuantity() > 0L, mx, my);
        }

        boolean valid = quantity() > 0L && quantity() <= maximumQuantity();
        // Example: 5 chips at a unit of 1000 cost or pay 5000; an invalid quantity previews as 0.
        long money = valid ? quantity() * state.unit() : 0L;
        panel(g, x, 315f, w, 111f, 10f, false);
        String su = valid ? won(money) : "—";
        // Selling adds the amount and buying subtracts it: 20000 held, buying 5 at 1000, shows
        // 15000.
        String st = valid ? won(state.money() + (state.selling() ? money : -money)) : "—";
        String mu = valid ? count(quantity()) + "개" : "—";
        // Chips after the trade, by the opposite rule: selling subtracts the quantity and buying
        // adds it.
        String ct = valid ? count(state.chips() + (state.selling() ? -quantity() : quantity())) + "개" : "—";
        // The left side is what is given, the right side what is received: when buying, the left
        // side shows the coin with the price; when selling, it shows the chip with the count.
        side(g, 366f, !state.selling(), state.selling() ? "환전 수량" : "구매 금액", state.selling() ? mu : su, state.selling() ? 0xFFF8F5EF : 0xFFEBC98A, state.selling() ? ct : st);
        RefTiles.arrow(g, 584f, 361f, 20.3f, false);
        side(g, 620f, state.selling(), state.selling() ? "받을 금액" : "받는 칩", state.selling() ? su : mu, state.selling() ? 0xFFEBC98A : 0xFFF8F5EF, state.selling() ? st : ct);

        String action = pending ? "처리 중…"
                : state.selling()
                ? (valid ? count(quantity()) + "개 환전 · " + won(money) + " 받기" : "환전할 칩이 없습니다")
                : (valid ? count(quantity()) + "개 구매 · " + won(money) : "구매할 수 없습니다");
        button(g, submitAction(), x, BAND.foot(50f), w, 50f, action, 18f, true,
                valid && !pending, mx, my);
        String note = state.message();
        // A server message always wins; the local warning appears only when none is set and the
        // quantity is over the maximum.
        if (note.isBlank() && quantity() > maximumQuantity()) {
            note = state.selling() ? "보유한 칩보다 많습니다." : "잔액이 부족합니다.";
        }
        // Grey when the server message is blank, which also covers the local warning; green when
        // it contains "완료"; red otherwise.
        ui.text(g, ui.fit(note, 700f, 15.5f, false), 24f, 524f, 15.5f,
                state.message().isBlank() ? 0xA6EEE4D9 : note.contains("완료") ? 0xFF8FCB9B : 0xFFF2A7A7, false);
    }

}

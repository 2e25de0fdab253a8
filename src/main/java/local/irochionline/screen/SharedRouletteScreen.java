/*
 * Shows a shared roulette round as a bet screen, driven by SharedRouletteView snapshots that
 * accept() swaps in. The base-class hooks read the current snapshot for chip limits, revision,
 * held chips, betting state and which cells take chips. draw() builds a header row of numbers with
 * multipliers, five bet rows under each number, a chip bank and a footer of totals. Countdowns use
 * the server clock, estimated from the offset stored with each snapshot.
 */
package local.irochionline.screen;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ChestMenu;

public final class SharedRouletteScreen extends CasinoBetScreen {
    private static final int W = 1000;
    private static final int H = 650;
    private SharedRouletteView state;
    /**
     * Server clock minus local clock in milliseconds; local time plus this estimates server time.
     */
    private long offset;

    public SharedRouletteScreen(ChestMenu menu, Inventory inventory, Component title, SharedRouletteView state) {
        super(menu, inventory, title, W, H);
        this.state = state;
        offset = state.serverNow() - System.currentTimeMillis();
    }

    public SharedRouletteView state() {
        return state;
    }

    public void accept(SharedRouletteView next) {
        // Checked against the old snapshot before it is replaced: the screen closes only on the
        // change from betting to spinning.
        boolean spinStarted = state.betting() && next.spinning();
        received(next.revision());
        state = next;
        offset = next.serverNow() - System.currentTimeMillis();
        // The screen closes only while it is still the one shown.
        if (spinStarted && minecraft != null && minecraft.screen == this) {
            onClose();
        }
    }

    @Override
    protected long maximumQuantity() {
        return state.ownedChips();
    }

    @Override
    protected int currentRevision() {
        return state.revision();
    }

    @Override
    protected int submitAction() {
        return 7;
    }

    @Override
    protected long heldChips() {
        return state.heldChips();
    }

    @Override
    protected boolean betting() {
        return state.betting();
    }

    @Override
    protected boolean chipCell(int i) {
        // Chips may sit in storage slots or in bet slots that map to a number.
        return CasinoBank.storageSlot(i)
                || SharedRouletteView.numberIndexFromBetSlot(i) >= 0;
    }

    @Override
    protected void draw(GuiGraphics graphics, double mouseX, double mouseY, float partialTicks) {
        frame(graphics, "공동 룰렛");
        // Time left in the phase on the server clock, never below zero.
        long remaining = Math.max(0L, state.phaseEndsAt() - System.currentTimeMillis() - offset);
        // Seconds round up, so 2001ms shows 3 and 0ms shows 0.
        String status = state.betting() ? "베팅 마감 " + (remaining + 999L) / 1000L + "초"
                : state.spinning() ? "회전 중"
                        : "결과 " + state.winnerNumber();
        // The status turns to the warning colour in the last three seconds of betting.
        int statusColor = state.betting() && remaining <= 3_000L
                ? -874585 : -1324662;
        ui.text(graphics, status, 406, 32, 21.5F, statusColor, true);

        chip(graphics, 620, 39, 168, 6, 3, false);
        if (state.betting()) {
            // The bar fills by the share of betting time left; 5000ms of 20 seconds gives 0.25, or
            // 42 of 168px.
            float progress = Math.min(1F, remaining / (state.betSeconds() * 1000F));
            GoUi.roundRaw(graphics, 620, 39, 168 * progress, 6, 3, -1325906);
        }
        // Bets are taken only while betting, with time left and no request pending.
        boolean open = state.betting() && remaining > 0 && !pending;

        float bottom = 552F;
        float shift = bankGap();
        float startY = 96;
        float cell = 68;
        Band board = new Band(startY, 28F, shift, 124F + shift + 408F - 4F);
        float bankX = 704;
        float sideX = 636;

        // A 6 by 9 grid at a 68px pitch: even columns hold the five numbers (index column / 2) and
        // odd columns are dim spacers. Row 0 shows each number with its multiplier, and rows 1 to
        // 5 are bet cells.
        for (int row = 0; row < 6; row++) {
            for (int column = 0; column < 9; column++) {
                float x = 28 + column * cell;
                float y = board.body() + row * cell;
                float size = 64;
                boolean number = column % 2 == 0;
                int index = column / 2;
                if (row == 0 && number) {
                    int value = SharedRouletteView.NUMBERS[index];
                    GoUi.shape(graphics, x, y, size, size, 0);
                    GoUi.roundRaw(graphics, x, y, size, size, 7.25F, SharedRouletteView.color(value));
                    int ink = SharedRouletteView.ink(value);
                    ui.center(graphics, Integer.toString(value), x + size / 2, y + 9, 25.5F, ink, true);
                    ui.center(graphics, SharedRouletteView.MULTIPLIERS[index] + "배", x + size / 2, y + 39, 18, ink, true);
                    continue;
                }
                boolean hover = number && open && mouseX >= x && mouseX < x + size && mouseY >= y && mouseY < y + size;
                if (number) {
                    ringed(graphics, x, y, size, size, 4, hover ? -1881292649 : 570425343, hover);
                } else {
                    ring(graphics, x, y, size, size, 4, 570425343);
                    GoUi.roundRaw(graphics, x + 1, y + 1, size - 2, size - 2, 3, 183493323);
                }
                if (row > 0 && number) {
                    // Placed chips are indexed by number, then by bet row counted from 0.
                    long chips = state.placedChips().get(index).get(row - 1);
                    if (chips > 0L) {
                        casinoChip(graphics, x + (size - 34) / 2, y + 7, 34);
                        String label = CasinoAmounts.brief(chips);
                        ui.right(graphics, label, x + size - 5, y + size - 20,
                                ui.fitSize(label, size - 10, 18, true), -461329, true);
                    }
                    // Every bet cell is registered, but live only while bets are open.
                    hit(SharedRouletteView.betSlot(index, row - 1), x, y, size, size, open);
                }
            }
        }

        line(graphics, (sideX + bankX) / 2, board.top(), 1, board.bottom() - board.top(), 520093695);
        bank(graphics, bankX, board.top(), state.ownedChips(), state.storage(), state.storagePage(),
                state.storagePages(), open, mouseX, mouseY);

        line(graphics, 28, bottom, 944, 1, 520093695);
        ui.text(graphics, "내 베팅", 28, 575, 18, -461329, true);
        // The chip count is the staked total divided by the chip value.
        String bets = count(state.totalBet() / state.chip()) + "개";
        ui.text(graphics, bets, 120, 569, ui.fitSize(bets, 295, 28, true), -1324662, true);
        String staked = won(state.totalBet());
        ui.right(graphics, staked, 794, 577, ui.fitSize(staked, 340, 19, false), -1494293287, false);
        // Withdrawing everything is allowed only while bets are open and something is staked.
        button(graphics, 5, 832, 567, 140, 38, "전체 회수", 15.5F, false, open && state.totalBet() > 0L, mouseX, mouseY);
        footer(graphics, state.message());
        heldChip(graphics, mouseX, mouseY, 18, 18, 968, 618);
    }
}

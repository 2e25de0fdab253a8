/*
 * Runs the client side of a two-player trade: a chest menu whose upper slots hold both offers, a
 * money field, and apply, confirm and cancel controls. The current PlayerTradeView supplies names,
 * amounts, ready flags and this side's ready id, and accept swaps in each new one. send raises
 * pending until the next view arrives, which disables most controls. Text that differs from the
 * view's own amount counts as unsent, and it blocks confirming.
 */
package local.irochionline.screen;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.Slot;
import net.neoforged.neoforge.network.PacketDistributor;

public final class PlayerTradeScreen extends GoScreen {
    private static final float MONEY_X = 28.0F;
    private static final float MONEY_Y = 284.0F;
    private static final float MONEY_W = 192.0F;
    private static final float MONEY_H = 36.0F;
    private static final float MONEY_TEXT_X = 44.0F;
    private static final float MONEY_TEXT_W = 160.0F;
    private static final float MONEY_SIZE = 18.0F;
    private static final String MONEY_HINT = "금액 입력";
    private static final ResourceLocation SWAP = ResourceLocation.parse(
            "irochionline:textures/dark/arrows.png");
    private PlayerTradeView state;
    private UiTextField moneyInput;
    /**
     * Set by send and cleared by accept, so apply and confirm cannot send again until the server's
     * next view arrives.
     */
    private boolean pending;
    public PlayerTradeScreen(ChestMenu menu, Inventory inventory, Component title, PlayerTradeView state) {
        super(menu, inventory, title, 830, 670);
        this.state = state;
    }
    public PlayerTradeView state() {
        return state;
    }
    @Override
    protected void init() {
        super.init();
        // init runs again whenever the screen is rebuilt, for example on resize; creating the
        // field only once keeps any unsent text.
        if (moneyInput == null) {
            moneyInput = new UiTextField(font, "제안 금액", 10, true);
            moneyInput.setValue(Long.toString(state.myMoney()));
        }
    }
    public void accept(PlayerTradeView state) {
        // The field is reset to the server's amount after our own request or when that amount
        // changed; a view that leaves myMoney as it was keeps an edit still being typed.
        if (moneyInput != null && (pending || this.state.myMoney() != state.myMoney())) {
            moneyInput.setValue(Long.toString(state.myMoney()));
        }
        this.state = state;
        pending = false;
    }
    /**
     * Compares strings: with myMoney 500, "500" is clean, while "5000" and even "0500" are dirty.
     */
    private boolean dirty() {
        return moneyInput != null
                && !moneyInput.getValue().equals(Long.toString(state.myMoney()));
    }
    /**
     * Korean digit grouping plus the won sign, e.g. 1234567 becomes "1,234,567원".
     */
    private static String won(long value) {
        return String.format(Locale.KOREA, "%,d원", value);
    }
    @Override protected boolean inventoryVisible() { return true; }
    @Override protected int firstInventorySlot() { return 9; }
    @Override
    protected void draw(GuiGraphics g, double mx, double my, float delta) {
        frame(g, 0, 0, 830, 670, 16);
        ui.text(g, "1:1 거래", 28, 24, 25.5F, -461329, true);
        ui.text(g, "아이템·금액을 바꾸면 양쪽 확정이 해제됩니다", 28, 61, 16.5F, -1494293287, false);
        ui.right(g, "보유 " + won(state.balance()), 802, 32, 16.5F, -461329, true);
        ui.text(g, state.mine() + " · 내 제안", 28, 87, 19.0F, -461329, true);
        ui.text(g, state.other() + " · 상대 제안", 518, 87, 19.0F, -461329, true);
        UiImages.draw(g, SWAP, 397, 162, 36, 36, -1324662, false);
        // Slots 9 to 89 are drawn by hand, skipping 45 to 53, the row holding the ready ids 47 and
        // 51. The 44-pixel panel at slot.x - 14 and the 24-pixel item at slot.x - 4 share the
        // centre slot.x + 8.
        for (int i = 9; i < 90; ++i) {
            if (i >= 45 && i < 54) continue;
            Slot slot = ((ChestMenu) menu).getSlot(i);
            float x = slot.x - 14;
            float y = slot.y - 14;
            panel(g, x, y, 44, 44, 6, false);
            GoUi.item(g, slot.getItem(), x + 10, y + 10, 24);
            if (slot.getItem().getCount() > 1) {
                ui.right(g, slot.getItem().getCount() + "",
                        x + 40, y + 30, 14, -461329, true);
            }
        }
        ui.text(g, "내가 줄 금액", MONEY_X, 263, 16.5F, -1494293287, false);
        input(g, moneyInput, MONEY_HINT, MONEY_X, MONEY_Y, MONEY_W, MONEY_H,
                MONEY_TEXT_X, MONEY_TEXT_W, MONEY_SIZE);
        // -200 is the money input field's hit id
        hit(-200, MONEY_X, MONEY_Y, MONEY_W, MONEY_H, MONEY_SIZE, !pending);
        button(g, 100, 228, 284, 74, 36, "적용", 15.5F, true,
                !pending && dirty(), mx, my);
        ui.text(g, "상대가 줄 금액", 518, 263, 16.5F, -1494293287, false);
        ui.text(g, won(state.otherMoney()), 518, 290, 23.5F, -461329, true);
        // Label priority is pending, then unsent money, then the ready flag; the first two cases
        // also disable the button.
        button(g, state.readySlot(), 28, 342, 274, 44,
                pending ? "확인 중" : dirty() ? "금액을 먼저 적용해 주세요"
                : state.ready() ? "확정 완료 · 눌러서 해제" : "내 제안 확정",
                18.0F, true, !pending && !dirty(), mx, my);
        button(g, 49, 332, 342, 166, 44, "거래 취소", 18.0F,
                false, true, mx, my);
        ui.center(g, state.otherReady() ? "상대 확정 완료" : "상대 확인 대기",
                655, 356, 19.0F, state.otherReady() ? -7353445 : -1494293287, true);
        ui.text(g, "내 인벤토리", 182, 395, 19.0F, -461329, true);
        ui.center(g, "Shift: 빠른 이동 · 우클릭: 나누기 · ESC: 취소 및 물품 반환",
                415, 645, 15.5F, -1494293287, false);
    }
    @Override
    protected boolean clickSoundControl(int id) {
        return id != -200;
    }
    @Override
    protected boolean rightClick(int id) {
        return id >= 0 && id != 49 && id != 100 && id != state.readySlot();
    }
    @Override
    protected void activate(int id, int button, boolean shift) {
        // The field and cancel (49) still act while pending; the pending check then shields apply,
        // confirm and the slot clicks passed to super.
        if (id == -200) { moneyInput.selectAll(); return; }
        if (id == 49) { send(102); return; }
        if (pending) return;
        if (id == 100) { send(id); return; }
        // Confirm is silently ignored while the typed amount is unsent, matching the disabled
        // button.
        if (id == state.readySlot()) {
            if (!dirty()) send(101);
            return;
        }
        super.activate(id, button, shift);
    }
    /**
     * Every request carries the view's revision and the field text, whatever the button; 100, 101
     * and 102 match MONEY, READY and CANCEL in PlayerTradeView.
     */
    private void send(int button) {
        pending = true;
        PacketDistributor.sendToServer(new MenuRequest(menu.containerId,
                state.revision(), button, 0, false, moneyInput.getValue()));
    }
    @Override
    public boolean mouseClicked(double x, double y, int button) {
        double gx = localX(x);
        double gy = localY(y);
        if (!pending && button == 0 && gx >= MONEY_X && gx < MONEY_X + MONEY_W
                && gy >= MONEY_Y && gy < MONEY_Y + MONEY_H) {
            // A first click selects the whole amount to overwrite; a click in a focused field
            // moves the caret, extending the selection with Shift.
            if (moneyInput.isFocused()) {
                moneyInput.position(ui, MONEY_TEXT_X, MONEY_TEXT_W,
                        MONEY_SIZE, false, false, gx, hasShiftDown());
            } else {
                moneyInput.selectAll();
            }
            return true;
        }
        // Any other click, including one on the field while pending, drops focus before normal
        // handling.
        moneyInput.setFocused(false);
        return super.mouseClicked(x, y, button);
    }
    @Override
    public boolean mouseDragged(double x, double y, int button, double dx, double dy) {
        if (moneyInput.isFocused() && button == 0) {
            moneyInput.position(ui, MONEY_TEXT_X, MONEY_TEXT_W, MONEY_SIZE,
                    false, false, localX(x), true);
            return true;
        }
        return super.mouseDragged(x, y, button, dx, dy);
    }
    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        // While focused, the field swallows every key. One pair of codes only drops focus; the
        // other also submits through press with the apply id unless a request is pending.
        if (moneyInput.isFocused()) {
            if (key == 256 || key == 258) {
                moneyInput.setFocused(false);
                return true;
            }
            if (key == 257 || key == 335) {
                moneyInput.setFocused(false);
                if (!pending) press(100, 0, false);
                return true;
            }
            moneyInput.keyPressed(key, scan, mods);
            return true;
        }
        return super.keyPressed(key, scan, mods);
    }
    @Override
    public boolean charTyped(char value, int mods) {
        return moneyInput.isFocused()
                ? moneyInput.charTyped(value, mods)
                : super.charTyped(value, mods);
    }
}

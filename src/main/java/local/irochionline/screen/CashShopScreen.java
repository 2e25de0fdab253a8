/*
 * Runs the client side of a cash shop over a chest menu: it draws whatever the server last sent as
 * a CashShopView snapshot and turns clicks, keys and wheel moves into MenuRequest packets. Each
 * packet carries the snapshot revision, a control id and a text payload. The pending flag allows
 * only one request in flight; it clears when accept receives the next snapshot or when
 * containerTick gives up after three seconds. The purchase quantity is edited locally in
 * quantityDraft and sent only once it is settled. Search text is sent after a 250 ms pause in
 * typing.
 */
package local.irochionline.screen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ChestMenu;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

public final class CashShopScreen extends GoScreen {
    /**
     * Latest server snapshot, replaced wholesale in accept; every label and enabled state is read
     * from it.
     */
    private CashShopView view;
    private UiTextField search;
    /**
     * Time of the last search edit, used by containerTick to debounce queries.
     */
    private long changedAt;
    private long sentAt;
    private boolean pending;
    /**
     * First visible row of the contents list; accept resets it whenever the selection, variant,
     * tab or page changes.
     */
    private int contentOffset;
    /**
     * Recomputed on every detail draw; the initial 9 only matters for a wheel event before the
     * first frame.
     */
    private int contentVisible = 9;
    /**
     * Count shown to the user, which can differ from view.units() during a drag or while a
     * quantity request is pending; purchase stays disabled until the two agree.
     */
    private int quantityDraft = 1;
    private boolean draggingQuantity;
    /**
     * Top of the quantity row in local coordinates, or -1 when the row was not drawn this frame;
     * mouse hit tests require it to be non-negative.
     */
    private float quantityY = -1;

    /**
     * Negative ids mark the minus and plus controls, which activate handles locally instead of
     * forwarding.
     */
    private static final int LESS = -201;
    private static final int MORE = -202;
    /**
     * Layout of the right-hand detail column; R works out to 1180.
     */
    private static final float T = ShopFrame.RIGHT_TOP;
    private static final float X = 960;
    private static final float W = 220;
    private static final float R = X + W;
    /**
     * Top edge of the 34-unit purchase button, placed so the button ends at the frame's bottom
     * edge.
     */
    private static final float ACT = ShopFrame.RIGHT_BOTTOM - 34;
    private static final String SEARCH_HINT = "현재 분류에서 검색";
    private static final ResourceLocation CASH =
            ResourceLocation.parse("irochionline:textures/items/cash.png");

    public CashShopScreen(ChestMenu menu, Inventory inventory, Component title, CashShopView initial) {
        super(menu, inventory, title, 1200, 680);
        this.view = initial;
        this.quantityDraft = initial.units();
    }

    public CashShopView state() {
        return view;
    }

    /**
     * A new snapshot answers the request in flight, so pending clears. The draft is kept during a
     * drag so a server echo does not jump the slider away from the cursor.
     */
    public void accept(CashShopView next) {
        if (this.view.selected() != next.selected()
                || this.view.variant() != next.variant()
                || this.view.tab() != next.tab()
                || this.view.page() != next.page()) contentOffset = 0;
        this.view = next;
        pending = false;
        if (!draggingQuantity) quantityDraft = next.units();
    }

    @Override
    protected void init() {
        // Read before super.init because init runs again on resize, and the typed text must
        // survive that; on the first run it comes from the snapshot.
        String query = search == null ? view.query() : search.getValue();
        super.init();
        // The field is built only once; its responder stamps changedAt on every edit.
        if (search == null) {
            search = new UiTextField(font, SEARCH_HINT, 64, false);
            search.setValue(query);
            search.setResponder(value -> changedAt = System.currentTimeMillis());
        }
    }

    @Override
    protected void containerTick() {
        long now = System.currentTimeMillis();
        // Timeout: with no reply for over 3000 ms, unlock and drop the draft back to the server's
        // units, e.g. a draft of 7 against units 5 returns to 5.
        if (pending && now - sentAt > 3_000) {
            pending = false;
            quantityDraft = view.units();
        }
        // Debounced search: sent only when idle, not confirming, at least 250 ms after the last
        // keystroke, and when the text differs from the snapshot's query. Once the server echoes
        // the query, equality stops repeats.
        if (!pending && !view.confirming() && search != null && now - changedAt >= 250
                && !search.getValue().equals(view.query())) {
            send(-1, search.getValue());
        }
    }

    private void send(int id, String payload) {
        // Extra calls during a request are dropped, not queued; callers show their controls as
        // disabled while pending.
        if (pending) return;
        pending = true;
        sentAt = System.currentTimeMillis();
        PacketDistributor.sendToServer(new MenuRequest(menu.containerId,
                view.revision(), id, 0, false, payload));
    }

    @Override
    protected void activate(int id, int button, boolean fast) {
        // Ids -100 and 53 close the screen with any mouse button.
        if (id == -100 || id == 53) {
            onClose();
            return;
        }
        if (button != 0) return;
        // Steps from the server's units, not the draft. For example, units 3 with a maximum of 5
        // gives MORE = 4 and LESS = 2, clamped to 1..maximum.
        if (id == LESS || id == MORE) {
            quantity(Math.clamp(view.units() + (id == LESS ? -1 : 1),
                    1, view.maximumUnits()));
            return;
        }
        // Under the confirmation sheet only 46 (confirm) and 48 (cancel) reach the server;
        // otherwise every id goes out with an empty payload.
        if (!view.confirming() || id == 46 || id == 48) send(id, "");
    }

    @Override
    protected boolean navigateBack() {
        playClick();
        onClose();
        return true;
    }

    @Override
    protected boolean tooltipFor(int slot) {
        // Slot tooltips are hidden behind the confirmation sheet, but item tooltips are not.
        return !view.confirming() && slot >= 0 && slot < view.entries().size();
    }

    @Override
    protected boolean itemTooltipFor(int slot) {
        return slot >= 0 && slot < view.entries().size();
    }

    @Override
    protected void draw(GuiGraphics graphics, double mouseX, double mouseY, float partial) {
        boolean confirming = view.confirming();
        // While the confirmation sheet is open, the mouse is moved far away so nothing behind it shows hover.
        double mx = confirming ? -10_000 : mouseX;
        double my = confirming ? -10_000 : mouseY;
        panel(graphics, 0, 10, 38, 38, 12, false);
        UiImages.draw(graphics, CASH, 9, 19, 20, 20, -1, true);
        ui.text(graphics, "상인 NPC · 캐시 상품", 54, 9, 14, 0x68E9DCC5,
                false);
        ui.text(graphics, "캐시 상점", 54, 27, 28, 0xFFF8F5EF, true);
        // Balance text shrinks from 25.5 to fit 270 units, right-aligned at 1148.
        ui.right(graphics, view.balance(), 1148, 11, ui.fitSize(view.balance(),
                270, 25.5f, true), 0xFFF8F5EF, true);
        ui.right(graphics, "보유 캐시", 1148, 40, 15.5f,
                0xA6EEE4D9, false);
        closeButton(graphics, 53, 1200, 29, mx, my);

        // profile and label each return the y below what they drew, so the tab column chains under
        // them.
        float profileY = ShopFrame.profile(this, graphics, "캐시 상품",
                (x, y, size) -> UiImages.draw(graphics, CASH,
                        x, y, size, size, -1, true));
        float tabY = ShopFrame.label(this, graphics, "상품 분류", profileY);
        List<TabsView.Pill> pills = new ArrayList<>();
        for (int index = 0; index < view.tabs().size(); index++) {
            CashShopView.Tab tab = view.tabs().get(index);
            // Tab pill ids are 20 plus the tab index; pills are disabled while a request is
            // pending or the sheet is open.
            pills.add(new TabsView.Pill(tab.name(), 20 + index, view.tab() == index,
                    !pending && !confirming, true).sub(Integer.toString(tab.count())));
        }
        RefDrop.column(this, graphics, "shop-tabs", pills,
                0, tabY, 160, 28.285713f, 34.285713f, mx, my);

        // Assumes the snapshot's tab index is within its tab list.
        CashShopView.Tab active = view.tabs().get(view.tab());
        ShopFrame.head(this, graphics, active.name() + "  "
                + active.count() + "종", search, SEARCH_HINT);
        // Card index, slot index and entry index are the same number, so each card's icon comes
        // from the matching menu slot.
        for (int index = 0; index < view.entries().size(); index++) {
            CashShopView.Entry entry = view.entries().get(index);
            float x = ShopFrame.cardX(index);
            float y = ShopFrame.cardY(index);
            float width = 175;
            float cx = x + width / 2;
            ShopFrame.card(this, graphics, index, index,
                    index == view.selected(), !pending && !confirming, mx, my);
            GoUi.product(graphics, menu.getSlot(index).getItem(),
                    cx - 22.5f, y + 14, 45);
            ui.center(graphics, ui.fit(entry.quantity(), width - 20, 12.5f, false),
                    cx, y + 64, 12.5f, 0xA6EEE4D9, false);
            List<String> lines = new ArrayList<>(ui.wrap(entry.name(), width - 20, 15.5f, false));
            if (lines.size() > 2) {
                lines.subList(2, lines.size()).clear();
                lines.set(1, ui.fit(lines.get(1) + "…", width - 20, 15.5f, false));
            }
            // A one-line name sits lower (88 vs 79) so it is centred in the same band.
            float line = lines.size() > 1 ? y + 79 : y + 88;
            for (int row = 0; row < lines.size(); row++)
                ui.center(graphics, lines.get(row), cx, line + row * 17,
                        15.5f, 0xFFF8F5EF, false);
            // A non-empty state string replaces the price and is drawn in the dimmer colour.
            String price = entry.state().isEmpty() ? entry.price() : entry.state();
            ui.center(graphics, price, cx, y + 116,
                    ui.fitSize(price, width - 20, 15.5f, true),
                    entry.state().isEmpty() ? 0xFFEBC98A : 0xA6EEE4D9, true);
        }
        if (view.entries().isEmpty())
            ShopFrame.empty(this, graphics, "검색 결과가 없습니다");
        // Pager ids are 47 for previous and 50 for next, each enabled only inside the page range
        // and while idle.
        ShopFrame.pager(this, graphics, 47, 50, view.page(), view.pages(),
                view.page() > 0 && !pending, view.page() + 1 < view.pages() && !pending, mx, my);
        ShopFrame.message(this, graphics, view.message());

        detail(graphics, mx, my);
        // Dropdowns are drawn after the detail column so they overlay it. The sheet comes last and
        // uses the real mouse position, so only its buttons show hover.
        RefDrop.drops(this, graphics, dropMouse[0], dropMouse[1]);
        if (confirming) confirmation(graphics, mouseX, mouseY);
    }

    private void detail(GuiGraphics graphics, double mx, double my) {
        // Reset every frame so the quantity hit tests only work when the row was actually drawn.
        quantityY = -1;
        boolean empty = view.selected() < 0;
        ShopFrame.side(this, graphics, "구매 확인", "");
        float gx = X + 76;
        float gy = T;
        if (empty) {
            GoUi.roundRaw(graphics, gx, gy, 68, 68, 12, 0x23221A13);
            GoUi.ringRaw(graphics, gx, gy, 68, 68, 12, 1, 0x0DFFFFFF);
        } else {
            CashShopView.Entry selected = view.entries().get(view.selected());
            GoUi.product(graphics, menu.getSlot(view.selected()).getItem(),
                    gx + 7, gy + 7, 54);
            ui.paragraph(graphics, selected.name(), X, T + 81, W, 18, 0xFFF8F5EF, 2);
        }
        float y = T + 128;
        // Quantity controls appear only for a selected entry without an expected expiry; otherwise
        // the else branch shows current and post-purchase end dates.
        if (!empty && view.expectedExpiry().isEmpty()) {
            if (view.variants().size() > 1) {
                ui.text(graphics, "묶음 선택", X, y, 14, 0xA6EEE4D9, true);
                float gap = 6;
                // Buttons share W minus the gaps, e.g. three variants give (220 - 12) / 3 ≈ 69.3
                // each; their ids are 32 plus the index.
                float width = (W - gap * (view.variants().size() - 1))
                        / view.variants().size();
                for (int index = 0; index < view.variants().size(); index++) {
                    choice(graphics, 32 + index, X + index * (width + gap), y + 18,
                            width, 28, view.variants().get(index).quantity(),
                            15.5f, index == view.variant(), !pending,
                            mx, my);
                }
                y += 66;
            }
            ui.text(graphics, view.maximumUnits() > 1 ? "구매 수량" : "구매 횟수",
                    X, y, 14, 0xA6EEE4D9, true);
            // Shows the draft rather than units so dragging gives immediate feedback.
            ui.right(graphics, quantityDraft + "회", R, y, 15.5f,
                    0xFFF8F5EF, true);
            quantityY = y + 19;
            quantityButton(graphics, LESS, X, quantityY, false,
                    !pending && view.units() > 1, mx, my);
            quantityButton(graphics, MORE, R - 30, quantityY, true,
                    !pending && view.units() < view.maximumUnits(), mx, my);
            // Slider fraction is (draft-1)/(max-1), e.g. draft 3 with a maximum of 5 gives 0.5. A
            // maximum of 1 uses 0 to avoid dividing by zero.
            slider(graphics, X + 44, quantityY + 12, 132,
                    view.maximumUnits() == 1 ? 0
                            : (quantityDraft - 1f) / (view.maximumUnits() - 1),
                    true);
            y += 66;
        } else if (!empty) {
            ui.text(graphics, "현재 종료일 · 한국 시각", X, y, 14,
                    0xA6EEE4D9, true);
            ui.text(graphics, view.currentExpiry(), X, y + 20, 15.5f, 0xFFF8F5EF, false);
            ui.text(graphics, "구매 후 종료일 · 한국 시각", X, y + 48, 14,
                    0xA6EEE4D9, true);
            ui.text(graphics, view.expectedExpiry(), X, y + 69, 16.5f,
                    0xFFF8F5EF, true);
            y += 107;
        }
        ui.text(graphics, "받는 물품", X, y, 15.5f, 0xA6EEE4D9, true);
        List<String> lines = empty ? List.of("—") : contentLines();
        // Rows at 14 units each between y+23 and 89 above ACT, never fewer than one.
        contentVisible = Math.max(1, (int) ((ACT - 89 - y - 23) / 14));
        // Clamped so scrolling stops when the last line is visible, e.g. 12 lines with 9 visible
        // allow offsets 0–3.
        contentOffset = Math.clamp(contentOffset, 0,
                Math.max(0, lines.size() - contentVisible));
        for (int row = 0; row < contentVisible && row + contentOffset < lines.size(); row++)
            ui.text(graphics, lines.get(row + contentOffset), X, y + 23 + row * 14,
                    14, 0xFFF8F5EF, false);
        if (lines.size() > contentVisible)
            ui.right(graphics, "휠로 구성품 보기", R, ACT - 88, 12.5f,
                    0xA6EEE4D9, false);
        if (!empty && !view.conditions().isEmpty())
            ui.paragraph(graphics, String.join(" · ", view.conditions()),
                    X, ACT - 74, W, 14, 0xA6EEE4D9, 2);
        line(graphics, X, ACT - 46, W, 1, 0x12FFFFFF);
        ui.text(graphics, "결제 금액", X, ACT - 31, 15.5f,
                0xA6EEE4D9, true);
        // The server total matches units, so a differing draft shows a placeholder instead of a
        // stale price.
        String total = empty ? "—" : quantityDraft != view.units()
                ? "수량 확인 중" : view.total();
        ui.right(graphics, total, R, ACT - 35, ui.fitSize(total, 146, 20.5f, true),
                0xFFEBC98A, true);
        // A non-empty blocked reason replaces the label and also disables the button below.
        String label = empty || view.blocked().isEmpty() ? "구매하기" : view.blocked();
        // Buying needs a selection, no block, no pending request, no drag, and a draft that the
        // server has confirmed.
        button(graphics, 45, X, ACT, W, 34, label, 15.5f, true,
                !empty && view.blocked().isEmpty() && !pending
                        && !draggingQuantity && quantityDraft == view.units(),
                mx, my);
    }

    private void quantityButton(GuiGraphics graphics, int id, float x, float y,
                                boolean plus, boolean enabled, double mx, double my) {
        button(graphics, id, x, y, 30, 28, "", 15.5f, false, enabled, mx, my);
        int color = enabled ? 0xFFF8F5EF : 0x68E9DCC5;
        // Horizontal bar for minus; plus adds a vertical bar crossing it.
        GoUi.rectRaw(graphics, x + 10, y + 13, 10, 2, color);
        if (plus) GoUi.rectRaw(graphics, x + 14, y + 9, 2, 10, color);
    }

    private void quantity(int value) {
        // Ignored while pending or confirming. A value equal to the server's units only resets the
        // draft, e.g. units 4 with value 9 and a maximum of 6 sends "6".
        if (pending || view.confirming()) return;
        quantityDraft = Math.clamp(value, 1, view.maximumUnits());
        if (quantityDraft != view.units()) send(49, Integer.toString(quantityDraft));
    }

    private void dragQuantity(double mx) {
        // Maps the 132-unit track starting at X+44 onto 1..maximum, e.g. a maximum of 5 at the
        // track's midpoint gives 1 + round(0.5 × 4) = 3.
        quantityDraft = 1 + (int) Math.round(Math.clamp((localX(mx) - X - 44) / 132, 0, 1)
                * (view.maximumUnits() - 1));
    }

    private List<String> contentLines() {
        // Each contents string is wrapped to the column width and flattened into rows; this is
        // rebuilt on every call.
        return view.contents().stream()
                .flatMap(value -> ui.wrap(value, W, 14, false).stream())
                .toList();
    }

    private void confirmation(GuiGraphics graphics, double mx, double my) {
        sheet(graphics, 365, 212, 470, 238);
        ui.text(graphics, "이 상품을 구매하시겠습니까?", 393, 237, 21.5f,
                0xFFF8F5EF, true);
        // Relies on the snapshot holding a valid selection and variant while confirming.
        CashShopView.Entry entry = view.entries().get(view.selected());
        CashShopView.Variant selected = view.variants().get(view.variant());
        ui.paragraph(graphics, entry.name() + " · " + selected.quantity()
                + " × " + view.units() + "회", 393, 283, 414, 18, 0xFFF8F5EF, 2);
        ui.text(graphics, "결제 금액", 393, 337, 15.5f, 0xA6EEE4D9, false);
        ui.right(graphics, view.total(), 807, 330, 24.5f,
                0xFFEBC98A, true);
        button(graphics, 48, 393, 388, 198, 36, "취소", 15.5f, false,
                !pending, mx, my);
        button(graphics, 46, 609, 388, 198, 36, "구매 확정", 15.5f, true,
                !pending, mx, my);
        endSheet(graphics);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (handleSideMouseButton(button)) return true;
        // With the sheet or a dropdown open, clicks skip the quantity and search hit tests.
        if (view.confirming() || !dropOpen.isEmpty())
            return super.mouseClicked(mouseX, mouseY, button);
        double x = localX(mouseX);
        double y = localY(mouseY);
        // Drag zone spans X+40 to R-40 between the minus and plus buttons, 30 units tall from
        // quantityY.
        if (button == 0 && !pending && view.maximumUnits() > 1
                && quantityY >= 0 && x >= X + 40 && x <= R - 30 - 10
                && y >= quantityY && y <= quantityY + 30) {
            draggingQuantity = true;
            dragQuantity(mouseX);
            return true;
        }
        if (button == 0 && ShopFrame.inSearch(x, y)) {
            search.setFocused(true);
            // Places the caret at the click's x, passing the shift state.
            search.position(ui, 648, 248, 15.5f, false, false, x, hasShiftDown());
            return true;
        }
        // Any other click takes focus from the search field.
        search.setFocused(false);
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button,
                                double deltaX, double deltaY) {
        if (!draggingQuantity) return super.mouseDragged(mouseX, mouseY,
                button, deltaX, deltaY);
        // Drag only moves the draft; nothing is sent until release.
        dragQuantity(mouseX);
        return true;
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (!draggingQuantity) return super.mouseReleased(mouseX, mouseY, button);
        // The final position is taken and dragging is cleared before committing, so the purchase
        // button and later accept calls see the settled draft.
        dragQuantity(mouseX);
        draggingQuantity = false;
        quantity(quantityDraft);
        return true;
    }

    @Override
    public boolean keyPressed(int key, int scan, int modifier) {
        // Escape always reaches the default handling, even with the search field focused.
        if (key == GLFW.GLFW_KEY_ESCAPE)
            return super.keyPressed(key, scan, modifier);
        if (view.confirming()) return super.keyPressed(key, scan, modifier);
        // A focused search field takes every key except Tab, which only removes focus.
        if (search.isFocused()) {
            if (key == GLFW.GLFW_KEY_TAB) {
                search.setFocused(false);
                return true;
            }
            return search.keyPressed(key, scan, modifier);
        }
        // Ctrl+F focuses search.
        if (key == GLFW.GLFW_KEY_F && hasControlDown()) {
            search.setFocused(true);
            return true;
        }
        return super.keyPressed(key, scan, modifier);
    }

    @Override
    public boolean charTyped(char character, int modifier) {
        return !view.confirming() && search.charTyped(character, modifier);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY,
                                 double scrollX, double scrollY) {
        // Open dropdowns scroll first; after that, every wheel event is consumed, even when
        // ignored.
        if (RefDrop.scroll(this, scrollY)) return true;
        if (view.confirming() || pending || scrollY == 0) return true;
        // Over the quantity row, wheel up adds one unit and wheel down removes one.
        if (quantityY >= 0 && view.maximumUnits() > 1 && localX(mouseX) >= X
                && localX(mouseX) <= R && localY(mouseY) >= quantityY
                && localY(mouseY) <= quantityY + 30) {
            quantity(view.units() + (scrollY > 0 ? 1 : -1));
            return true;
        }
        // Over the contents area, wheel down shows one later row and wheel up one earlier row.
        if (localX(mouseX) >= X - 20 && localY(mouseY) >= T + 168
                && localY(mouseY) <= ACT - 73) {
            contentOffset = Math.clamp(contentOffset + (scrollY < 0 ? 1 : -1), 0,
                    Math.max(0, contentLines().size() - contentVisible));
            return true;
        }
        // Elsewhere the wheel turns pages: down presses next (50), up presses previous (47).
        if (scrollY < 0 && view.page() + 1 < view.pages()) press(50, 0, false);
        if (scrollY > 0 && view.page() > 0) press(47, 0, false);
        return true;
    }
}

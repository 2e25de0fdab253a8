/*
 * Client screen for a server-driven shop: the server sends a ShopView, `accept` installs it, and
 * `draw` renders it. Clicks become numeric ids that either change local state (the quantity
 * preview and the queued purchase) or go to the server as a MenuRequest through `send`. Only one
 * request is in flight at a time, guarded by `pending`. `containerTick` flushes debounced quantity
 * and search edits and the queued purchase in that order. A sell-all sheet, shown whenever
 * `view.sellAll()` is open, takes over input and draws on top of the shop.
 */
package local.irochionline.screen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Positions and sizes in this class are in the 1200 by 680 layout space passed to the superclass;
 * mouse positions are turned into that space with localX/localY before any hit test.
 */
public final class ServerShopScreen extends GoScreen {
    private ShopView view;
    private UiTextField search;
    /**
     * Time of the last edit to the search field; containerTick waits 250 ms after it before
     * sending a query.
     */
    private long changedAt;
    /**
     * When the in-flight request was sent; containerTick clears `pending` once 3000 ms pass
     * without a reply, so a lost reply cannot lock the screen.
     */
    private long sentAt;
    private boolean pending;
    /**
     * queuedPurchase holds a purchase click (id 17) until the pending quantity has been sent and
     * confirmed; quantityRequest marks that the in-flight request is a quantity change (action
     * -2).
     */
    private boolean draggingQuantity, queuedPurchase, quantityRequest;
    /**
     * -1 in quantityPreview means no local edit, and the server's view.quantity() is shown;
     * sentQuantity is the value of the last quantity request, compared in accept to see whether
     * the server took it.
     */
    private int quantityPreview = -1, sentQuantity = -1;
    /**
     * Time of the last local quantity edit, used for the 120 ms debounce; activate sets it to 0 so
     * a queued purchase flushes the quantity on the next tick.
     */
    private long quantityChanged;

    /**
     * A pending quantity request does not count as busy, so the quantity buttons and slider keep
     * working while it is in flight.
     */
    private boolean busy() {
        return pending && !quantityRequest;
    }

    private boolean selling() {
        return view.sellAll() != null && view.sellAll().open();
    }

    private static final float TOP = ShopFrame.RIGHT_TOP, LEFT = 960, WIDTH = 220,
            CENTER = 1070, RIGHT = LEFT + WIDTH,
            SLIDER_X = 1010, SLIDER_Y = TOP + 235, SLIDER_W = 120, SLIDER_H = 12;
    private static final int SEARCH_LIMIT = 20;
    private static final String SEARCH_HINT = "아이템 이름으로 검색";

    public ServerShopScreen(ChestMenu menu, Inventory inventory, Component title, ShopView initial) {
        super(menu, inventory, title, 1200, 680);
        view = initial;
    }

    public ShopView state() {
        return view;
    }

    /**
     * Called with each server update. It clears the in-flight state, then decides whether the
     * local quantity preview still applies.
     */
    public void accept(ShopView next) {
        // A different tab, page, selection or buy/sell mode makes the old preview meaningless, so
        // it is dropped with any drag and queued purchase.
        boolean switched = view.tab() != next.tab()
                || view.page() != next.page()
                || view.selected() != next.selected()
                || view.sell() != next.sell();
        // Captured before the flag is reset so the branches below can tell whether this reply
        // answers a quantity request.
        boolean quantityChange = quantityRequest;
        view = next;
        pending = false;
        quantityRequest = false;
        if (switched) {
            quantityPreview = -1;
            draggingQuantity = false;
            queuedPurchase = false;
        } else if (draggingQuantity) ; else if (quantityChange && quantityPreview == sentQuantity) {
            // the server did not take the requested quantity, so drop the queued purchase
            if (view.quantity() != sentQuantity)
                queuedPurchase = false;
            quantityPreview = -1;
        } else if (quantityPreview == view.quantity())
            quantityPreview = -1;
        // With nothing tradable, all local quantity state is reset. Otherwise the preview is
        // capped at the new maximum, e.g. a preview of 7 becomes 4 when the maximum drops to 4.
        if (view.maximum() == 0) {
            quantityPreview = -1;
            draggingQuantity = false;
            queuedPurchase = false;
        } else if (quantityPreview > view.maximum())
            quantityPreview = view.maximum();
    }

    @Override
    protected void init() {
        // init runs again on resize; reading the term first keeps whatever was typed, and the
        // server's query is used only on the first init.
        String term = search == null ? view.query() : search.getValue();
        super.init();
        if (search == null) {
            search = new UiTextField(font, SEARCH_HINT, SEARCH_LIMIT, false);
            search.setValue(term);
            // Every edit stamps changedAt, which containerTick uses to debounce sending the query.
            search.setResponder(value -> changedAt = System.currentTimeMillis());
        }
    }

    @Override
    protected void containerTick() {
        // Steps run in a fixed order, and each send sets `pending`, so at most one request goes
        // out per tick: quantity first, then the queued purchase, then search.
        long now = System.currentTimeMillis();
        if (pending && now - sentAt > 3000)
            pending = false;
        // A quantity edit is sent once the slider is released and 120 ms have passed without
        // changes; if it already matches the server value, the preview is just dropped.
        if (!pending && !draggingQuantity && quantityPreview > 0 && now - quantityChanged >= 120)
            if (quantityPreview != view.quantity())
                send(-2, 0, false, Integer.toString(quantityPreview));
            else
                quantityPreview = -1;
        // The purchase only goes out after the preview has been cleared by accept, so it always
        // uses the quantity the server confirmed.
        if (!pending && !draggingQuantity && quantityPreview < 0 && queuedPurchase) {
            queuedPurchase = false;
            send(17, 0, false, "");
        }
        // Search is not sent while the sell-all sheet is open, or while the text already matches
        // the server's query.
        if (!pending && !selling() && search != null && now - changedAt >= 250 && !search.getValue().equals(view.query()))
            send(-1, 0, false, search.getValue());
    }

    // action -2 carries a quantity, -1 a search query
    private void send(int action, int page, boolean sell, String query) {
        // Requests made while another is in flight are dropped, not queued.
        if (pending)
            return;
        pending = true;
        quantityRequest = action == -2;
        // The quantity travels as the query string, and it is kept so accept can check whether the
        // server applied it.
        if (quantityRequest)
            sentQuantity = Integer.parseInt(query);
        sentAt = System.currentTimeMillis();
        // The view revision goes with every request, along with the container id.
        PacketDistributor.sendToServer(new MenuRequest(menu.containerId, view.revision(), action, page, sell,
                query));
    }

    @Override
    protected boolean rightClick(int id) {
        // Right-click is allowed only on product slots that are on the current page, and never
        // while the sell-all sheet is open.
        return !selling() && id >= 0 && id < view.entries().size();
    }

    @Override
    protected void activate(int id, int button, boolean shift) {
        // Closing works even while a request is pending.
        if (id == -100) {
            onClose();
            return;
        }
        if (busy())
            return;
        if (selling()) {
            // With the sell-all sheet open, only a left click on its toggle (48), cancel (49) or
            // confirm (51) is sent.
            if (button == 0 && (id == 48 || id == 49 || id == 51))
                send(id, 0, false, "");
            return;
        }
        // Ids 14, 15 and 16 are the minus, plus and maximum buttons. They only change the local
        // preview, clamped to 1..maximum. Example: with a maximum of 10 and a current value of 10,
        // plus gives 11, clamped to 10.
        if (id >= 14 && id <= 16 && view.maximum() > 0) {
            int current = quantityPreview >= 0 ? quantityPreview : view.quantity();
            quantityPreview = (int) Math.clamp(id == 16 ? view.maximum() : current
                    + (id == 14 ? -1 : 1), 1, Math.max(1, view.maximum()));
            quantityChanged = System.currentTimeMillis();
            return;
        }
        // A purchase click while a quantity edit is unsent or unconfirmed is held back; clearing
        // quantityChanged skips the debounce wait.
        if (id == 17 && (quantityPreview >= 0 || quantityRequest)) {
            queuedPurchase = true;
            quantityChanged = 0;
            return;
        }
        send(id, button, shift, "");
    }

    @Override
    protected boolean itemTooltipFor(int id) {
        return !selling() && id >= 0 && id < view.entries().size();
    }

    @Override
    protected boolean navigateBack() {
        // Back navigation is refused while a request is pending. Otherwise it acts as the sheet's
        // cancel (49) when the sheet is open, or the back button (45).
        if (pending)
            return false;
        press(selling() ? 49 : 45, 0, false);
        return true;
    }

    /**
     * Screen-space center of the search field, scaled from layout coordinates by originX/originY
     * and layoutScale.
     */
    public double[] searchCenter() {
        return new double[]{originX() + 772 * layoutScale(), originY() + (ShopFrame.SEARCH_Y
                + 14.142857f) * layoutScale()};
    }

    @Override
    protected void draw(GuiGraphics graphics, double mx, double my, float partialTick) {
        boolean sellAll = selling();
        // While the sheet is open the shop underneath gets a far-off mouse position, so none of
        // its controls show hover.
        double fx = sellAll ? -10000 : mx, fy = sellAll ? -10000 : my;
        panel(graphics, 0, 10, 38, 38, 12, false);
        GoUi.icon(graphics, "ball", 9, 19, 20);
        ui.text(graphics, "상인 NPC · 아이템 거래", 54, 9, 14, 0x68e9dcc5, false);
        ui.text(graphics, ui.fit(view.title(), 560, 28, true), 54, 27, 28, 0xfff8f5ef, true);
        ui.right(graphics, view.balance(), 1148, 11,
                ui.fitSize(view.balance(), 270, 25.5f, true), 0xfff8f5ef, true);
        ui.right(graphics, "보유 금액", 1148, 40, 15.5f, 0xa6eee4d9, false);
        closeButton(graphics, -100, 1200, 29, fx, fy);
        float left = 0, width = 160, rowH = 28.285713f;
        float y = ShopFrame.label(this, graphics, "거래 방식", ShopFrame.profile(this, graphics,
                view.title(), (x, yy, s) -> GoUi.icon(graphics, GoUi.symbol(view.title()), x, yy,
                        s)));
        choice(graphics, 12, left, y, (width - 6) / 2, rowH, "구매", 15.5f, !view.sell(),
                view.canBuy(), fx, fy);
        choice(graphics, 13, left + (width + 6) / 2, y, (width - 6) / 2, rowH, "판매", 15.5f,
                view.sell(), view.canSell(), fx, fy);
        ShopView.SellAll allow = view.sellAll();
        // The sell-all opener (id 46) appears only in sell mode when the server supplies a
        // SellAll.
        if (view.sell() && allow != null) {
            y += rowH + 6;
            button(graphics, 46, left, y, width, rowH, allow.title(), 15.5f, false, !busy(), fx,
                    fy);
        }
        y = ShopFrame.label(this, graphics, "상품 분류", y + rowH + 22);
        List<TabsView.Pill> pills = new ArrayList<>();
        for (int i = 0; i < view.tabs().size(); i++) {
            ShopView.Tab tab = view.tabs().get(i);
            // Tab pills use ids 18 + index, so the first tab is id 18.
            pills.add(new TabsView.Pill(tab.name(), 18 + i, view.tab() == i, !busy(), true)
                    .sub(tab.count() + ""));
        }
        RefDrop.column(this, graphics, "shop-tabs", pills, left, y, width, rowH,
                rowH + 6, fx, fy);
        button(graphics, 45, left, ShopFrame.FOOT, width, rowH, "‹  이전 메뉴", 15.5f, false, true,
                fx, fy);
        ShopView.Tab tab = view.tabs().get(view.tab());
        ShopFrame.head(this, graphics, tab.name() + "  " + tab.count() + "종", search, "아이템 이름으로 검색");
        for (int i = 0; i < view.entries().size(); i++) {
            ShopView.Entry entry = view.entries().get(i);
            float cardX = ShopFrame.cardX(i), y2 = ShopFrame.cardY(i), cardW = 175, centerX = cardX + cardW / 2;
            ShopFrame.card(this, graphics, i, i, i == view.selected(), entry.unavailable().isEmpty(), fx, fy);
            // Each card's item icon comes from the menu slot with the same index as the entry.
            GoUi.product(graphics, this.menu.getSlot(i).getItem(), centerX - 25, y2 + 26, 50);
            String chip = "보유 " + entry.held();
            float chipW = ui.width(chip, 12.5f, true) + 14;
            chip(graphics, cardX + cardW - 10 - chipW, y2 + 9, chipW, 16, 4, true);
            ui.center(graphics, chip, cardX + cardW - 10 - chipW / 2, y2 + 12, 12.5f,
                    0xfff8f5ef, true);
            if (i == view.selected()) {
                dot(graphics, cardX + 16, y2 + 17, 7, 0xff852b3b);
                GoUi.icon(graphics, "check", cardX + 11, y2 + 12, 10);
            }
            ui.center(graphics, ui.fit(entry.name(), cardW - 20, 15.5f, false), centerX, y2 + 93,
                    15.5f, 0xfff8f5ef, false);
            // Unavailable entries show a fixed label and no rate change.
            String price = entry.unavailable().isEmpty() ? entry.price() : "이용 불가",
                    change = entry.unavailable().isEmpty() ? change(entry.rateOrBase()) : "";
            float wide = cardW - 24, fit;
            if (change.isEmpty())
                ui.center(graphics, price, centerX, y2 + 112, fit = ui.fitSize(price, wide, 18, true),
                        entry.unavailable().isEmpty() ? 0xffebc98a : 0xa6eee4d9, true);
            else {
                // With a change label, the price is fitted into 104 units and the price and change
                // are centered together as a pair, with a 6-unit gap between them.
                fit = ui.fitSize(price, 104, 18, true);
                float priceWidth = ui.width(price, fit, true);
                float changeWidth = ui.width(change, 13, true);
                float start = centerX - (priceWidth + 6 + changeWidth) / 2;
                ui.text(graphics, price, start, y2 + 112, fit, 0xffebc98a, true);
                ui.text(graphics, change, start + priceWidth + 6, y2 + 112 + (fit - 13) / 2, 13,
                        RefBlocks.color(change.charAt(0) == '▲' ? 0xf87171 : 0x60a5fa, 0xffebc98a), true);
            }
        }
        if (view.entries().isEmpty())
            ShopFrame.empty(this, graphics, view.query().isEmpty() ? "이 분류에는 거래할 상품이 없습니다"
                    : "검색 결과가 없습니다");
        // Ids 47 and 50 are previous and next page, enabled only when such a page exists.
        ShopFrame.pager(this, graphics, 47, 50, view.page(), view.pages(), view.page() > 0,
                view.page() + 1 < view
                        .pages(), fx, fy);
        ShopFrame.message(this, graphics, view.message());
        ShopFrame.side(this, graphics, "거래 확인", view.sell() ? "●  판매" : "●  구매");
        boolean selected = view.selected() >= 0;
        if (selected) {
            ShopView.Entry entry = view.entries().get(view.selected());
            GoUi.product(graphics, this.menu.getSlot(view.selected()).getItem(), CENTER - 36, TOP, 72);
            ui.center(graphics, ui.fit(entry.name(), 220, 20.5f, true), CENTER, TOP + 102,
                    20.5f, 0xfff8f5ef, true);
            ui.center(graphics, ui.fit(entry.unit() + "  " + entry.price(), 220, 15.5f, true), CENTER,
                    TOP + 128, 15.5f, 0xffebc98a, true);
            ui.right(graphics, "보유 " + entry.held() + "개", RIGHT, TOP + 175, 14, 0xa6eee4d9, false);
        } else
            GoUi.icon(graphics, "shop", LEFT + 80, TOP + 14, 60);
        line(graphics, LEFT, TOP + 154, WIDTH, 1, 0x12ffffff);
        ui.text(graphics, view.sell() ? "판매 수량" : "구매 수량", LEFT, TOP + 175, 15.5f, 0xa6eee4d9, true);
        panel(graphics, LEFT, TOP + 197, WIDTH, 62, 8, false);
        // Controls and totals show the local preview when there is one, so they update before the
        // server replies.
        int quantity = quantityPreview >= 0 ? quantityPreview : view.quantity();
        button(graphics, 14, LEFT + 4, TOP + 201, 34, 34, "−", 15.5f, false, quantity > 1, fx, fy);
        ui.center(graphics, quantity + "", CENTER, TOP + 205, 19, 0xfff8f5ef, true);
        button(graphics, 15, RIGHT - 38, TOP + 201, 34, 34, "+", 15.5f, false, quantity < view.maximum(), fx, fy);
        slider(graphics, SLIDER_X, SLIDER_Y + 4, SLIDER_W, sliderRatio(quantity), selected && view.maximum() > 1);
        button(graphics, 16, LEFT, TOP + 269, WIDTH, 28, view.sell() ? "보유 전량" : "최대 수량", 15.5f, false,
                selected && view.maximum() > 0, fx, fy);
        float buyY = ShopFrame.RIGHT_BOTTOM - 42;
        ui.text(graphics, view.sell() ? "받을 금액" : "결제 금액", LEFT, buyY - 84, 15.5f, 0xa6eee4d9, true);
        // The total comes from view.totalFor with the previewed quantity.
        String total = selected ? view.totalFor(quantity) : "—";
        ui.right(graphics, total, RIGHT, buyY - 56, ui.fitSize(total, WIDTH, 29, true), 0xffebc98a, true);
        // The trade button (id 17) is enabled by the server's quantity, not by the preview.
        button(graphics, 17, LEFT, buyY, WIDTH, 42, selected ? total + "에 " + (view.sell() ? "판매" : "구매") : view
                .sell() ? "판매" : "구매", 15.5f, true, view.quantity() > 0, fx, fy);
        RefDrop.drops(this, graphics, dropMouse[0], dropMouse[1]);
        // The sheet is drawn last, on top, and receives the real mouse position.
        if (sellAll)
            sellAll(graphics, view.sellAll(), mx, my);
    }

    /**
     * Caches one ItemStack per item id string, so sheet rows do not build a new stack every frame.
     */
    private final Map<String, ItemStack> stacks = new HashMap<>();

    private ItemStack stack(String id) {
        return stacks.computeIfAbsent(id, value -> {
            ResourceLocation location = ResourceLocation.tryParse(value);
            // An id that ResourceLocation cannot parse gives an empty stack.
            return location == null ? ItemStack.EMPTY
                    : new ItemStack(BuiltInRegistries.ITEM.get(location));
        });
    }

    /**
     * Draws the sell-all sheet: a title, a hotbar-keeping toggle, the list of lines to sell, a
     * totals row and cancel/confirm buttons, laid out top to bottom inside ShopFrame.BAND.
     */
    private void sellAll(GuiGraphics graphics, ShopView.SellAll allow, double mx, double my) {
        float rowH = 28.285713f, pad = 20, gap = 6,
                side = 93.5f,
                x = 180 + side, width = 736 - side * 2,
                y = ShopFrame.BAND.top(), height = ShopFrame.BAND.bottom() - y;
        float left = x + pad, right = left + width - pad * 2;
        sheet(graphics, x, y, width, height);
        ui.text(graphics, allow.title(), left, y + pad + (rowH - 21.5f) / 2, 21.5f, 0xfff8f5ef, true);
        float rowTop = y + pad + rowH + gap, key = 47 * 0.64285714f, keyHeight = 27 * 0.64285714f;
        // The toggle shape is drawn from the server's keepHotbar flag; clicking its row (hit id
        // 48) asks the server to flip it.
        boolean safe = allow.keepHotbar();
        TabbedScreen.switchShape(graphics, left, rowTop + (rowH - keyHeight) / 2, 0.64285714f,
                safe ? 20 : 0, (safe ? 20 : 0) + 19, 0);
        ui.text(graphics, ui.fit("단축바(1~9칸)와 보조손에 있는 것은 팔지 않기", right - left - key - gap * 2, 15.5f,
                false), left + key + gap * 2, rowTop + (rowH - 15.5f) / 2, 15.5f, 0xfff8f5ef, false);
        hit(48, left, rowTop, right - left, rowH, !pending);
        float listTop = rowTop + rowH + gap;
        line(graphics, left, listTop, right - left, 1, 0x12ffffff);
        listTop += gap + 1;
        // The footer and totals rows are placed up from the bottom, and the list fills whatever
        // space is left between them and the toggle.
        float footerTop = y + height - pad - rowH,
                totalTop = footerTop - gap - rowH, listBottom = totalTop - gap;
        List<ShopView.SellLine> lines = allow.lines();
        if (lines.isEmpty())
            ui.center(graphics, "판매할 " + allow.noun() + " 없음", x + width / 2, (listTop + listBottom) / 2 - 8, 15.5f, 0xa6eee4d9,
                    false);
        else {
            // Rows shrink so that every line fits with no scrolling, but never grow taller than
            // rowH; e.g. 200 units for 10 lines gives 20 per row.
            float lineHeight = Math.min(rowH, (listBottom - listTop) / lines.size()), icon = lineHeight * 0.73f;
            float amount = 0;
            // The amount column is as wide as the widest amount, so counts line up to its left and
            // item names get the rest of the width.
            for (ShopView.SellLine line : lines)
                amount = Math.max(amount, ui.width(line.amount(), 15.5f, true));
            for (int i = 0; i < lines.size(); i++) {
                ShopView.SellLine entry = lines.get(i);
                float top = listTop + i * lineHeight, textTop = top + (lineHeight - 15.5f) / 2;
                GoUi.product(graphics, stack(entry.item()), left, top + (lineHeight - icon) / 2, icon);
                String count = String.format(Locale.KOREA, "%,d개", entry.count());
                float countLeft = right - amount - gap * 3,
                        itemWidth = countLeft - ui.width(count, 15.5f, false) - left - icon - gap * 4;
                ui.text(graphics, ui.fit(entry.name(), itemWidth, 15.5f, false), left + icon + gap * 2, textTop,
                        15.5f,
                        0xfff8f5ef, false);
                ui.right(graphics, count, countLeft, textTop, 15.5f, 0xa6eee4d9, false);
                ui.right(graphics, entry.amount(), right, textTop, 15.5f, 0xffebc98a, true);
            }
        }
        line(graphics, left, listBottom, right - left, 1, 0x12ffffff);
        String totalText = allow.kinds() + "종 · " + String.format(Locale.KOREA, "%,d", allow.count()) + "개";
        float totalWidth = ui.width(totalText, 15.5f, false);
        ui.text(graphics, "합계", left, totalTop + (rowH - 15.5f) / 2, 15.5f, 0xa6eee4d9, true);
        ui.right(graphics, totalText, right, totalTop + (rowH - 15.5f) / 2, 15.5f, 0xa6eee4d9, false);
        ui.right(graphics, allow.total(), right - totalWidth - gap * 2, totalTop + (rowH - 21.5f) / 2,
                21.5f, 0xffebc98a, true);
        float half = (width - pad * 2 - 12) / 2;
        button(graphics, 49, left, footerTop, half, rowH, "취소", 15.5f, false, !pending, mx, my);
        // Confirm (51) is disabled when there is nothing to sell.
        button(graphics, 51, right - half, footerTop, half, rowH, "전부 판매하기", 15.5f, true,
                !pending && !lines.isEmpty(), mx, my);
        endSheet(graphics);
    }

    /**
     * Rate is in hundredths of a percent around 10000. Deviations under 5 show nothing; for
     * example 10250 gives ▲2.5% and 9800 gives ▼2.0%.
     */
    private static String change(int rate) {
        int delta = rate - 10000;
        return Math.abs(delta) < 5 ? ""
                : String.format(Locale.KOREA, "%s%.1f%%", delta > 0 ? "▲" : "▼", Math.abs(delta) / 100.0);
    }

    /**
     * Maps the quantity range 1..maximum onto 0..1; e.g. a maximum of 5 and a quantity of 3 gives
     * (3-1)/4 = 0.5. A maximum of 0 or 1 pins the slider to 0.
     */
    private float sliderRatio(int quantity) {
        int maximum = Math.max(1, view.maximum());
        return maximum <= 1 ? 0 : (Math.clamp(quantity, 1, maximum) - 1f) / (maximum - 1);
    }

    /**
     * The hit area is wider than the drawn track: 8 units to each side, 6 above and 8 below.
     */
    private boolean sliderContains(double mx, double my) {
        return mx >= SLIDER_X - 8 && mx <= SLIDER_X + SLIDER_W + 8
                && my >= SLIDER_Y - 6 && my <= SLIDER_Y + SLIDER_H + 8;
    }

    /**
     * The inverse of sliderRatio, rounded to the nearest step; e.g. x 1070 gives ratio 0.5, and
     * with a maximum of 5 the result is 1 + round(2) = 3.
     */
    private int sliderQuantity(double mx) {
        int maximum = Math.max(1, view.maximum());
        if (maximum <= 1)
            return 1;
        double ratio = Math.max(0, Math.min(1, (mx - SLIDER_X) / SLIDER_W));
        return 1 + (int) Math.round(ratio * (maximum - 1));
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        if (handleSideMouseButton(button))
            return true;
        // The sheet and any open dropdown take clicks before the slider and search field.
        if (selling() || !dropOpen.isEmpty())
            return super.mouseClicked(mx, my, button);
        double x = localX(mx), y = localY(my);
        // A slider press is accepted even while a quantity request is in flight, but only with a
        // selected entry and more than one possible unit.
        if (button == 0 && (!pending || quantityRequest) && view.selected() >= 0 && view.maximum() > 1 && sliderContains(x, y)) {
            playClick();
            search.setFocused(false);
            draggingQuantity = true;
            quantityPreview = sliderQuantity(x);
            return true;
        }
        if (button == 0 && ShopFrame.inSearch(x, y)) {
            search.setFocused(true);
            // Places the text cursor at the click position, extending the selection when shift is
            // held.
            search.position(ui, 648, 248, 15.5f, false, false,
                    x, hasShiftDown());
            return true;
        }
        // A click anywhere else takes focus from the search field before normal handling.
        search.setFocused(false);
        return super.mouseClicked(mx, my, button);
    }

    @Override
    public boolean mouseDragged(double mx, double my, int button, double offsetX, double offsetY) {
        if (draggingQuantity && button == 0) {
            // While dragging, only the preview changes; nothing is sent until release.
            quantityPreview = sliderQuantity(localX(mx));
            return true;
        }
        return super.mouseDragged(mx, my, button, offsetX, offsetY);
    }

    @Override
    public boolean mouseReleased(double mx, double my, int button) {
        if (draggingQuantity && button == 0) {
            draggingQuantity = false;
            // Releasing starts the 120 ms debounce, after which containerTick sends the quantity.
            quantityChanged = System.currentTimeMillis();
            return true;
        }
        return super.mouseReleased(mx, my, button);
    }

    @Override
    public boolean keyPressed(int key, int scan, int modifiers) {
        // Escape always reaches the superclass, so it can close the screen even from the sheet or
        // the search field.
        if (key == InputConstants.KEY_ESCAPE)
            return super.keyPressed(key, scan, modifiers);
        if (selling())
            return true;
        // While the search field is focused it receives every key except Tab, which only removes
        // focus.
        if (search.isFocused()) {
            if (key == InputConstants.KEY_TAB) {
                search.setFocused(false);
                return true;
            }
            return search.keyPressed(key, scan, modifiers);
        }
        // Ctrl+F focuses the search field.
        if (key == InputConstants.KEY_F && hasControlDown()) {
            search.setFocused(true);
            return true;
        }
        return super.keyPressed(key, scan, modifiers);
    }

    @Override
    public boolean charTyped(char value, int modifiers) {
        return !selling() && search.charTyped(value, modifiers);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double x, double y) {
        // An open dropdown gets the scroll first. With a request pending, the sheet open or no
        // vertical movement, the scroll is consumed and nothing else happens.
        if (RefDrop.scroll(this, y) || pending || selling() || y == 0)
            return true;
        // Scrolling down moves to the next page (50) and scrolling up to the previous page (47),
        // each only when that page exists.
        if (y < 0 && view.page() + 1 < view.pages())
            press(50, 0, false);
        if (y > 0 && view.page() > 0)
            press(47, 0, false);
        return true;
    }
}

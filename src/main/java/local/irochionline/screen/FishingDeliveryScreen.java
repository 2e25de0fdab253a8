/*
 * Draws the fishing-delivery order screen from a FishingDeliveryView snapshot, with a header, one
 * card per order, a reward line and action buttons. accept swaps in a fresh view, and the next
 * draw shows it. Each order's item icon is read from the menu slot with the order's index.
 */
package local.irochionline.screen;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** 낚시 배달 안내원 화면 — 주문 카드를 최소 3장 표시. */
public final class FishingDeliveryScreen extends GoScreen {

  /**
   * Not final, since accept replaces it; every draw reads its orders, counts, reward and status.
   */
  private FishingDeliveryView view;

  public FishingDeliveryScreen(ChestMenu menu, Inventory inv, Component title, FishingDeliveryView view) {
    super(menu, inv, title, 560, 460);
    this.view = view;
  }

  /**
   * No redraw is forced here; the next draw call uses the new view.
   */
  public void accept(FishingDeliveryView v) { this.view = v; }
  @Override protected boolean tooltipFor(int slot) { return false; }
  /**
   * The back action closes the screen outright, and returning true marks the input as handled.
   */
  @Override protected boolean navigateBack() { playClick(); onClose(); return true; }

  private static final ItemStack ROD = new ItemStack(Items.FISHING_ROD);
  private static final ItemStack FISH = new ItemStack(Items.COD);

  @Override
  protected void draw(GuiGraphics g, double mx, double my, float partial) {
    frame(g, 0, 0, 560, 460, 16);
    GoUi.item(g, ROD, 24, 24, 30);
    ui.text(g, "낚시 배달", 68, 23, 23.5F, 0xFFF8F5EF, true);
    ui.text(g, "낚시터 안내원", 68, 51, 15.5F, 0xA6EEE4D9, false);
    closeButton(g, -100, 536, 33, mx, my);
    ui.right(g, "오늘 " + view.done() + "/" + view.limit() + "회", 490, 26, 18, 0xFFF8F5EF, true);

    // 주문이 3개 미만이어도 빈 카드로 3칸을 채움.
    List<FishingDeliveryView.Order> orders = view.orders();
    // Always at least three cards. Cards step 70 px from y = 88 (88, 158, 228), each 62 px tall
    // with an 8 px gap.
    for (int i = 0; i < Math.max(3, orders.size()); i++) {
      FishingDeliveryView.Order o = i < orders.size() ? orders.get(i) : null;
      int y = 88 + i * 70;
      panel(g, 24, y, 512, 62, 10, false);
      GoUi.roundRaw(g, 36, y + 11, 40, 40, 8, 0x0EEDE2CD);
      GoUi.ringRaw(g, 36, y + 11, 40, 40, 8, 1, 0x21FFFFFF);
      // Slot i pairs with order i; a padding card or an empty slot shows the dimmed cod icon
      // instead.
      ItemStack stack = o == null ? ItemStack.EMPTY : menu.getSlot(i).getItem();
      if (stack.isEmpty()) ghost(g, FISH, 42, y + 17, 28);
      else GoUi.item(g, stack, 42, y + 17, 28);
      if (o == null) {
        ui.text(g, "—", 92, y + 20, 18, 0xA6EEE4D9, true);
      } else {
        ui.text(g, ui.fit(o.name(), 268, 18, true), 92, y + 12, 18, 0xFFF8F5EF, true);
        ui.text(g, "등급 " + o.grade(), 92, y + 37, 15.5F, 0xA6EEE4D9, false);
        // Turns green once the held count reaches the needed count, e.g. have 4 / need 4.
        ui.right(g, "보유 " + o.have() + " / 필요 " + o.need(), 520, y + 24, 15.5F,
            o.have() >= o.need() ? 0xFF8FCB9B : 0xA6EEE4D9, true);
      }
    }

    ui.text(g, "총 보상", 24, 318, 15.5F, 0xA6EEE4D9, false);
    // Locale.KOREA adds digit grouping, so a reward of 12345 shows as "12,345원".
    ui.right(g, orders.isEmpty() ? "—" : String.format(Locale.KOREA, "%,d원", view.reward()),
        536, 314, 23.5F, 0xFFF8F5EF, true);
    ui.text(g, "매입가 합계 × 1.5 + 완료 보너스 5,000원", 24, 345, 15.5F, 0xA6EEE4D9, false);

    // With no orders, the single button is enabled only when the status is "empty". A "closed"
    // status changes its label and disables it.
    if (orders.isEmpty()) button(g, 45, 292, 401, 244, 38, view.status().equals("closed") ? "오늘 마감" : "새 주문 받기", 15.5F, true, view.status().equals("empty"), mx, my);
    else {
      button(g, 47, 24, 401, 128, 38, "주문 취소", 15.5F, false, true, mx, my);
      // The deliver button is enabled only when the status is "ready"; any other status keeps it
      // disabled and labels it as short of fish.
      boolean ready = view.status().equals("ready");
      button(g, 46, 292, 401, 244, 38, ready ? "배달하고 보상 받기" : "물고기가 부족합니다", 15.5F, true, ready, mx, my);
    }
  }

  private static void ghost(GuiGraphics g, ItemStack s, float x, float y, float size) {
    // The first flush draws earlier batched geometry before the tint applies, and the second draws
    // the item while still tinted. finally restores white even if drawing throws, so later draws
    // are not greyed.
    g.flush(); g.setColor(.4F, .4F, .4F, 1);
    try { GoUi.item(g, s, x, y, size); g.flush(); } finally { g.setColor(1, 1, 1, 1); }
  }
}

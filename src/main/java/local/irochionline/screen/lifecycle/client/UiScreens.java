/*
 * Turns an open-screen packet into a client screen by parsing its title, checking screen families
 * in a fixed order before handing anything left to vanilla MenuScreens. For each family, a current
 * screen of that kind whose menu is the player's active menu with the packet's container id is
 * refreshed in place with the newly read view. Otherwise a fresh client menu is installed as the
 * player's containerMenu and its screen is opened. With update set, no new screen is ever opened:
 * refreshes that miss are silently dropped, except for trades, which throw.
 */
package local.irochionline.screen.lifecycle.client;

import local.irochionline.mixin.MenuTitleAccess;
import local.irochionline.screen.AddonChestScreen;
import local.irochionline.screen.CashShopScreen;
import local.irochionline.screen.CashShopView;
import local.irochionline.screen.CasinoClientMenu;
import local.irochionline.screen.CasinoExchangeScreen;
import local.irochionline.screen.CasinoExchangeView;
import local.irochionline.screen.CasinoSeatScreen;
import local.irochionline.screen.CasinoSeatView;
import local.irochionline.screen.FishingDeliveryScreen;
import local.irochionline.screen.FishingDeliveryView;
import local.irochionline.screen.GoChestMenu;
import local.irochionline.screen.PlayerTradeClientMenu;
import local.irochionline.screen.PlayerTradeScreen;
import local.irochionline.screen.PlayerTradeView;
import local.irochionline.screen.ServerShopScreen;
import local.irochionline.screen.SharedRouletteClientMenu;
import local.irochionline.screen.SharedRouletteScreen;
import local.irochionline.screen.SharedRouletteView;
import local.irochionline.screen.ShopView;
import local.irochionline.screen.TabbedScreen;
import local.irochionline.screen.TabbedStorageMenu;
import local.irochionline.screen.TabsView;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.protocol.game.ClientboundOpenScreenPacket;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.MenuType;

final class UiScreens {
  private UiScreens() {
  }

  static void show(ClientboundOpenScreenPacket packet, boolean update) {
    Minecraft mc = Minecraft.getInstance();
    if (mc.player == null) return;
    // same holds when the shown container screen still owns the player's active menu and that menu
    // has the packet's container id.
    boolean same = mc.screen instanceof AbstractContainerScreen<?> current
      && current.getMenu() == mc.player.containerMenu
      && current.getMenu().containerId == packet.getContainerId();
    // An update for a screen that is not open is ignored before any title parsing.
    if (update && !same) return;
    PlayerTradeView trade = PlayerTradeView.read(packet.getTitle());
    if (packet.getType() == MenuType.GENERIC_9x6 && trade != null) {
      if (mc.screen instanceof PlayerTradeScreen current
        && current.getMenu() == mc.player.containerMenu
        && ((ChestMenu) current.getMenu()).containerId == packet.getContainerId()) {
        current.accept(trade);
        return;
      }
      // A trade update that reaches here failed the stricter trade-screen check, and this is
      // treated as an error rather than ignored.
      if (update) throw new IllegalStateException("거래 화면 갱신 대상 불일치");
      PlayerTradeClientMenu menu = new PlayerTradeClientMenu(
        packet.getContainerId(),
        mc.player.getInventory(),
        trade
      );
      // The menu is assigned before setScreen so that vanilla, which matches later content packets
      // against player.containerMenu by container id, fills this menu.
      mc.player.containerMenu = menu;
      mc.setScreen(new PlayerTradeScreen(
        menu,
        mc.player.getInventory(),
        packet.getTitle(),
        trade
      ));
      return;
    }
    // Reached only when the title carries the trade marker but the branch above did not handle it
    // (parsing failed or the type was not 9x6). This is reported instead of falling through to
    // other families.
    if (PlayerTradeView.marked(packet.getTitle())) {
      throw new IllegalStateException("거래 화면을 불러오지 못했습니다. 게임 파일을 업데이트해 주세요.");
    }
    CasinoExchangeView exchange = CasinoExchangeView.read(packet.getTitle());
    if (packet.getType() == MenuType.GENERIC_9x6 && exchange != null) {
      if (mc.screen instanceof CasinoExchangeScreen current
        && mc.player.containerMenu == current.getMenu()
        && ((ChestMenu) current.getMenu()).containerId == packet.getContainerId()) {
        current.accept(exchange);
        ((MenuTitleAccess) (Object) current).irochiOnline$setTitle(packet.getTitle());
        return;
      }
      if (update) return;
      CasinoClientMenu menu = new CasinoClientMenu(
        packet.getContainerId(),
        mc.player.getInventory()
      );
      mc.player.containerMenu = menu;
      mc.setScreen(new CasinoExchangeScreen(
        menu,
        mc.player.getInventory(),
        packet.getTitle(),
        exchange
      ));
      return;
    }
    SharedRouletteView shared = SharedRouletteView.read(packet.getTitle());
    if (packet.getType() == MenuType.GENERIC_9x6 && shared != null) {
      if (mc.screen instanceof SharedRouletteScreen current
        && mc.player.containerMenu == current.getMenu()
        && ((ChestMenu) current.getMenu()).containerId == packet.getContainerId()) {
        current.accept(shared);
        ((MenuTitleAccess) (Object) current).irochiOnline$setTitle(packet.getTitle());
        return;
      }
      if (update) return;
      SharedRouletteClientMenu menu = new SharedRouletteClientMenu(
        packet.getContainerId(),
        mc.player.getInventory()
      );
      mc.player.containerMenu = menu;
      mc.setScreen(new SharedRouletteScreen(
        menu,
        mc.player.getInventory(),
        packet.getTitle(),
        shared
      ));
      return;
    }
    CasinoSeatView seat = CasinoSeatView.read(packet.getTitle());
    if (packet.getType() == MenuType.GENERIC_9x6 && seat != null) {
      if (mc.screen instanceof CasinoSeatScreen current
        && mc.player.containerMenu == current.getMenu()
        && ((ChestMenu) current.getMenu()).containerId == packet.getContainerId()) {
        current.accept(seat);
        ((MenuTitleAccess) (Object) current).irochiOnline$setTitle(packet.getTitle());
        return;
      }
      if (update) return;
      CasinoClientMenu menu = new CasinoClientMenu(
        packet.getContainerId(),
        mc.player.getInventory()
      );
      mc.player.containerMenu = menu;
      mc.setScreen(new CasinoSeatScreen(
        menu,
        mc.player.getInventory(),
        packet.getTitle(),
        seat
      ));
      return;
    }
    FishingDeliveryView fishing = FishingDeliveryView.read(packet.getTitle());
    if (packet.getType() == MenuType.GENERIC_9x6 && fishing != null) {
      if (mc.screen instanceof FishingDeliveryScreen current
        && mc.player.containerMenu == current.getMenu()
        && ((ChestMenu) current.getMenu()).containerId == packet.getContainerId()) {
        current.accept(fishing);
        ((MenuTitleAccess) (Object) current).irochiOnline$setTitle(packet.getTitle());
        return;
      }
      if (update) return;
      GoChestMenu menu = new GoChestMenu(
        packet.getContainerId(),
        mc.player.getInventory()
      );
      mc.player.containerMenu = menu;
      mc.setScreen(new FishingDeliveryScreen(
        menu,
        mc.player.getInventory(),
        packet.getTitle(),
        fishing
      ));
      return;
    }
    // As with trades, a marked fishing title that could not be handled stops here instead of
    // reaching later readers.
    if (FishingDeliveryView.marked(packet.getTitle())) {
      throw new IllegalStateException("낚시 배달 화면을 불러오지 못했습니다. 게임 파일을 업데이트해 주세요.");
    }
    CashShopView cash = CashShopView.read(packet.getTitle());
    if (packet.getType() == MenuType.GENERIC_9x6 && cash != null) {
      if (mc.screen instanceof CashShopScreen current
        && mc.player.containerMenu == current.getMenu()
        && ((ChestMenu) current.getMenu()).containerId == packet.getContainerId()) {
        current.accept(cash);
        ((MenuTitleAccess) (Object) current).irochiOnline$setTitle(packet.getTitle());
        return;
      }
      if (update) return;
      GoChestMenu menu = new GoChestMenu(
        packet.getContainerId(),
        mc.player.getInventory()
      );
      mc.player.containerMenu = menu;
      mc.setScreen(new CashShopScreen(
        menu,
        mc.player.getInventory(),
        packet.getTitle(),
        cash
      ));
      return;
    }
    if (CashShopView.marked(packet.getTitle())) {
      throw new IllegalStateException("캐시 상점 화면을 불러오지 못했습니다. 게임 파일을 업데이트해 주세요.");
    }
    // Tabbed views are tried before ShopView, so a title that both readers accept opens as a
    // tabbed screen.
    TabsView tabbed = TabsView.read(packet.getTitle());
    if (packet.getType() == MenuType.GENERIC_9x6 && tabbed != null) {
      if (mc.screen instanceof TabbedScreen current
        && mc.player.containerMenu == current.getMenu()
        && ((ChestMenu) current.getMenu()).containerId == packet.getContainerId()) {
        current.accept(tabbed);
        ((MenuTitleAccess) (Object) current).irochiOnline$setTitle(packet.getTitle());
        return;
      }
      if (update) return;
      // The storage flag picks the menu class; both are held as ChestMenu, which UiPreviewClient
      // relies on when it reads slots.
      ChestMenu menu = tabbed.storage()
        ? new TabbedStorageMenu(packet.getContainerId(), mc.player.getInventory())
        : new GoChestMenu(packet.getContainerId(), mc.player.getInventory());
      mc.player.containerMenu = menu;
      TabbedScreen screen = new TabbedScreen(
        menu,
        mc.player.getInventory(),
        packet.getTitle(),
        tabbed
      );
      // This runs before setScreen, while mc.screen is still the previous screen (for example a
      // preview), so the new screen can take over from it.
      screen.inheritPresentation(mc.screen);
      mc.setScreen(screen);
      return;
    }
    ShopView shop = ShopView.read(packet.getTitle());
    if (packet.getType() == MenuType.GENERIC_9x6 && shop != null) {
      if (mc.screen instanceof ServerShopScreen current
        && mc.player.containerMenu == current.getMenu()
        && ((ChestMenu) current.getMenu()).containerId == packet.getContainerId()) {
        current.accept(shop);
        ((MenuTitleAccess) (Object) current).irochiOnline$setTitle(packet.getTitle());
        return;
      }
      if (update) return;
      GoChestMenu menu = new GoChestMenu(
        packet.getContainerId(),
        mc.player.getInventory()
      );
      mc.player.containerMenu = menu;
      mc.setScreen(new ServerShopScreen(
        menu,
        mc.player.getInventory(),
        packet.getTitle(),
        shop
      ));
      return;
    }
    AddonChestScreen.Family addon = AddonChestScreen.detect(
      packet.getTitle(),
      packet.getType()
    );
    if (addon != null) {
      // rows is derived from the menu type, and the backing container gets rows * 9 slots, e.g. 3
      // rows give 27.
      int rows = AddonChestScreen.rows(packet.getType());
      if (update) return;
      ChestMenu menu = new ChestMenu(
        packet.getType(),
        packet.getContainerId(),
        mc.player.getInventory(),
        new SimpleContainer(rows * 9),
        rows
      );
      mc.player.containerMenu = menu;
      mc.setScreen(new AddonChestScreen(
        menu,
        mc.player.getInventory(),
        packet.getTitle(),
        addon,
        rows
      ));
      return;
    }
    // Anything unmatched falls back to vanilla screen creation, and only for real opens, never for
    // updates.
    if (!update) MenuScreens.create(
      packet.getType(),
      mc,
      packet.getContainerId(),
      packet.getTitle()
    );
  }
}

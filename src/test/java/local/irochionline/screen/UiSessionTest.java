/*
 * The server-driven UI session through the example host: the game server's menu opens with a marked title, the
 * session wraps its packets into ui_event, the screen picked by the marker draws the view, and its actions come back
 * as ui_action to the server's menu; update, close, a bad marker, raw clicks, the UI sound switch and the notice;
 * the casino seat's camera, the Titans chest's probe and the quick reopen; the client's menu close reaching the server;
 * an unmarked chest menu opening the game's ContainerScreen.
 */
package local.irochionline.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;

import example.Main;
import host.Host;
import local.irochionline.screen.lifecycle.UiSessionServer;
import local.irochionline.screen.lifecycle.client.UiPreviewClient;
import local.irochionline.screen.lifecycle.client.UiPreviewScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.network.protocol.game.ServerboundContainerClickPacket;
import net.minecraft.network.protocol.game.ServerboundContainerClosePacket;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Each test drives one server-driven screen chosen by its marker and reads the frame or the log
 * lines an input adds; tidy closes any menu a test left open.
 */
class UiSessionTest {
    private static final Host HOST = Main.start();
    /**
     * A cash-shop view with two tabs and two entries. The bad-marker test reopens with it after an
     * empty view fails.
     */
    private static final String CASH = """
            {"revision":1,"balance":"1,200 캐시","query":"","tab":0,"tabs":[{"name":"치장","count":2},{"name":"편의","count":1}],
            "page":0,"pages":1,"entries":[{"name":"모자","price":"300","quantity":"1개","state":""},
            {"name":"날개","price":"900","quantity":"1개","state":""}],"selected":0,"variant":0,
            "variants":[{"quantity":"1개","price":"300"},{"quantity":"3개","price":"800"}],"contents":["모자 1개"],
            "conditions":[],"total":"300","blocked":"","confirming":false,"message":"","units":2,"maximumUnits":5,
            "currentExpiry":"","expectedExpiry":""}""";
    /**
     * revision and quantity both take the single argument, so each higher quantity also brings a
     * higher revision. With unit 1000, formatted(5) is drawn as 5 × 1000 = 5,000원.
     */
    private static final String EXCHANGE = """
            {"revision":%1$d,"money":50000,"chips":20,"unit":1000,"quantity":%1$d,"selling":false,"message":""}""";

    /**
     * The tab id and the title both take the argument. The quick-reopen test uses "bag" for the
     * open page and "map" for the cached preview.
     */
    private static final String TABS = """
            {"revision":1,"tab":"%1$s","tabs":[{"id":"bag","name":"가방","icon":"bag","slot":0,"variant":0,"badge":""},
            {"id":"map","name":"지도","icon":"map","slot":0,"variant":1,"badge":""}],"title":"%1$s","crumbs":[],"segments":[],
            "segment":0,"segmentSlot":2,"money":"1,000원","cash":"0","blocks":[],"quick":[],"tooltips":[],"canBack":false,
            "canForward":false,"hint":"","storage":false,"storageTitle":"","mode":"","meta":"","bags":[],"sheetWidth":0,
            "blocked":"","segmentBadges":[]}""";

    @AfterEach
    void tidy() {
        // The server closes its menu where a test left it open.
        if (HOST.server.player.containerMenu != HOST.server.player.inventoryMenu) HOST.calls.get("menu").accept("close");
        // Five ticks after clearing the screen let the closes be handled before the next test.
        HOST.minecraft.setScreen(null);
        HOST.tick(5);
    }

    /**
     * Like TabbedScreenTest's open, except the marker is a parameter, so each test picks its
     * screen by prefix; it waits 300 and returns the frame.
     */
    private static String open(String marker, String view) {
        JsonObject title = new JsonObject();
        title.addProperty("text", "메뉴");
        title.addProperty("insertion", marker + view);
        HOST.calls.get("menu").accept("open generic_9x6 6 " + title);
        HOST.waitFor(300);
        return HOST.frame();
    }

    /**
     * Clicks, ticks once, and returns only the log lines that click added.
     */
    private static String action(double x, double y) {
        int before = Host.LOG.size();
        HOST.click(x, y, 0);
        HOST.tick(1);
        return String.join("\n", Host.LOG.subList(before, Host.LOG.size()));
    }

    @Test
    void cashShopShowsItsCardsAndBuys() {
        String frame = open("psc:cash-shop:v2:", CASH);
        // The frame shows both entries and the second tab's name, and the click sends slot 45 as a
        // ui_action.
        assertTrue(frame.contains("\"모자\"") && frame.contains("\"날개\"") && frame.contains("\"편의\""), frame);
        String log = action(845, 490);
        assertTrue(log.contains("C->S irochionline:ui_action") && log.contains("[server] menu request slot 45"), log);
    }

    @Test
    void itemShopSellAllSheetConfirms() {
        String frame = open("psc:shop:v1:", """
                {"revision":1,"title":"잡화점","balance":"5,000원","sell":true,"canBuy":true,"canSell":true,"query":"","tab":0,
                "tabs":[{"name":"전체","count":2}],"page":0,"pages":1,"entries":[{"id":"minecraft:paper","name":"종이",
                "price":"100원","held":3,"unit":"개","unavailable":"","unitPrice":100,"currency":"원","rate":0}],"selected":0,
                "quantity":1,"maximum":3,"total":"100원","message":"","sellAll":{"open":true,"title":"모두 팔기","keepHotbar":true,
                "lines":[{"item":"minecraft:paper","name":"종이","count":3,"amount":"300원"},
                {"item":"minecraft:stick","name":"막대기","count":2,"amount":"100원"}],"noun":"물품","kinds":2,"count":5,"total":"400원"}}""");
        // The open sellAll sheet lists its second line and the confirm label, and the click sends
        // slot 51.
        assertTrue(frame.contains("\"막대기\"") && frame.contains("\"전부 판매하기\""), frame);
        assertTrue(action(540, 490).contains("[server] menu request slot 51"));
    }

    @Test
    void casinoExchangeSellsAndUpdatesInPlaceThenCloses() {
        String frame = open("psc:casino-exchange:v1:", EXCHANGE.formatted(5));
        // Quantity 5 at unit 1000 gives the label 5,000원.
        assertTrue(frame.contains("\"5개 구매 · 5,000원\""), frame);
        // The glass chain blurs the world behind, so the backdrop sheet lies light over it (0.78 opaque when flat).
        assertTrue(frame.matches("(?s).*\nshape 0,0 960x540 #[0-9a-f]{2}12101e\n.*") && !frame.contains("#c712101e"), frame);
        // The click sends slot 1 with the current quantity 5 as its query.
        assertTrue(action(740, 132).contains("[server] menu request slot 1 button 0 shift false query 5"));
        var screen = HOST.minecraft.screen;
        JsonObject title = new JsonObject();
        title.addProperty("text", "메뉴");
        title.addProperty("insertion", "psc:casino-exchange:v1:" + EXCHANGE.formatted(7));
        // A title command carrying quantity 7 refreshes the view: the same screen object stays and
        // draws 7,000원.
        HOST.calls.get("menu").accept("title " + title);
        HOST.waitFor(100);
        assertSame(screen, HOST.minecraft.screen, "refreshed in place");
        assertTrue(HOST.frame().contains("\"7개 구매 · 7,000원\""));
        // When the server closes the menu, the client screen is cleared.
        HOST.calls.get("menu").accept("close");
        assertNull(HOST.minecraft.screen);
    }

    @Test
    void tradeFishingAndRouletteSendTheirActions() {
        assertTrue(open("psc:player-trade:v2:", """
                {"mine":"Dev","other":"Alice","sideA":true,"revision":1,"myMoney":0,"otherMoney":500,"balance":10000,
                "ready":false,"otherReady":true}""").contains("\"Alice · 상대 제안\""));
        // The trade click goes out as a request for slot 101.
        assertTrue(action(283, 291).contains("[server] menu request slot 101"));
        assertTrue(open("psc:fishing-delivery:v1:", """
                {"done":1,"limit":5,"status":"ready","reward":300,"orders":[{"name":"붕어","grade":"일반","have":2,"need":2},
                {"name":"잉어","grade":"희귀","have":1,"need":1}]}""").contains("\"잉어\""));
        // The fishing click goes out as a raw menu click on slot 46, not as a request.
        assertTrue(action(600, 440).contains("[server] menu click slot 46 button 0 PICKUP"));
        // phaseEndsAt is set 30000 after serverNow (31000 against 1000) while the phase is
        // betting.
        assertTrue(open("psc:sroulette:v8:", """
                {"revision":1,"round":7,"phase":"betting","phaseEndsAt":%d,"serverNow":%d,"winnerIndex":-1,"mine":[0,0,0,0,0],
                "balance":"3,000칩","chip":100,"chips":[100,500,1000,5000,10000],"ownedChips":3000,"selectedChips":100,
                "minBet":100,"history":[3,1],"placedChips":[[0,0,0,0,0],[0,0,0,0,0],[0,0,0,0,0],[0,0,0,0,0],[0,0,0,0,0]],
                "chipCounts":[0,0,0,0,0],"participants":2,"message":"","betSeconds":30,"spinSeconds":10,
                "storage":[0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0],"storagePage":0,"storagePages":1}""".formatted(31000, 1000))
                .contains("\"21배\""));
        // The roulette click sends slot 9.
        assertTrue(action(122, 200).contains("[server] menu request slot 9"));
    }

    @Test
    void badMarkerFailsTheScreenAndTheSessionGoesOn() {
        // An empty view under a valid marker yields no screen. The same session still accepts a
        // later menu: once the server closes the first, CASH opens a CashShopScreen.
        open("psc:cash-shop:v2:", "{}");
        assertNull(HOST.minecraft.screen);
        HOST.calls.get("menu").accept("close");
        open("psc:cash-shop:v2:", CASH);
        assertInstanceOf(CashShopScreen.class, HOST.minecraft.screen);
    }

    @Test
    void rawClickIsRefusedOutsideATransactionAndTakenInOne() {
        open("psc:cash-shop:v2:", CASH);
        // The packet clicks slot 3 of the open menu with PICKUP and no changed slots.
        var player = HOST.server.player;
        var click = new ServerboundContainerClickPacket(player.containerMenu.containerId, 0, 3, 0, ClickType.PICKUP,
                ItemStack.EMPTY, Map.of());
        int before = Host.LOG.size();
        // Handled directly, the raw click leaves no menu click in the log.
        player.connection.handleContainerClick(click);
        assertFalse(String.join("\n", Host.LOG.subList(before, Host.LOG.size())).contains("menu click"));
        // Run inside UiSessionServer.run, the same packet goes through and is the last line
        // logged.
        UiSessionServer.run(player, () -> player.connection.handleContainerClick(click));
        assertEquals("[server] menu click slot 3 button 0 PICKUP", Host.LOG.getLast());
    }

    @Test
    void menuCloseReachesTheServerUnlessTheSessionHoldsTheMenu() {
        // The e key opens the inventory, and Escape then sends its close, logged as menu 0.
        HOST.key("e");
        HOST.tick(1);
        int before = Host.LOG.size();
        HOST.key("escape");
        assertTrue(Host.LOG.subList(before, Host.LOG.size()).contains("[server] Dev closed menu 0"));
        open("psc:casino-exchange:v1:", EXCHANGE.formatted(5));
        var player = HOST.server.player;
        var menu = player.containerMenu;
        before = Host.LOG.size();
        // A client close packet for the exchange's menu leaves that menu open on the server, and
        // no close is logged.
        player.connection.handleContainerClose(new ServerboundContainerClosePacket(menu.containerId));
        assertFalse(String.join("\n", Host.LOG.subList(before, Host.LOG.size())).contains("closed menu"));
        assertSame(menu, player.containerMenu, "UiServerInputMixin held the close back");
        // Escape on the exchange leaves the inventory menu as the player's menu.
        HOST.key("escape");
        assertSame(player.inventoryMenu, player.containerMenu, "the exchange's Escape cancels its flow, which closes the menu");
        // A rejoin starts with no menu: the server closed the chest menu as it removed Dev.
        HOST.calls.get("menu").accept("open generic_9x3 3 {\"text\":\"상자\"}");
        // The chest opened before the rejoin must not remain the player's menu, so e and Escape
        // afterwards close menu 0 just as at the start.
        HOST.join();
        HOST.tick(2);
        HOST.key("e");
        HOST.tick(1);
        before = Host.LOG.size();
        HOST.key("escape");
        assertTrue(Host.LOG.subList(before, Host.LOG.size()).contains("[server] Dev closed menu 0"));
    }

    @Test
    void noticeShowsOnTheOpenScreen() {
        open("psc:cash-shop:v2:", CASH);
        // The notice text and a false flag arrive over ui_notice, and after waitFor(100) the open
        // shop draws the text.
        HOST.send("irochionline:ui_notice", "utf:\"구매했습니다\" bool:false");
        HOST.waitFor(100);
        assertTrue(HOST.frame().contains("\"구매했습니다\""));
    }

    @Test
    void casinoSeatTakesTheCameraAndPicksAWorldTarget() {
        // The seat view sets the camera position, angles and fov, plus one target box that maps to
        // slot 200.
        open("psc:cseat:v1:", """
                {"revision":1,"name":"슬롯머신 3번","status":"베팅 중","endsAt":0,"serverNow":1000,"seconds":0,"won":false,
                "camX":0.5,"camY":66,"camZ":-2,"yaw":0,"pitch":10.3,"fov":50,"targets":[{"slot":200,"x0":0,"y0":64,"z0":3,
                "x1":1,"y1":66,"z1":4,"drop":false,"open":true}],"ownedChips":120,"heldChips":0,
                "storage":[5,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0],"storagePage":0,"storagePages":1,"betting":true,"bet":0,"message":""}""");
        HOST.waitFor(300);
        // The frame's camera line shows camX 0.5, camY 66, camZ -2, yaw 0, pitch 10.3 and fov 50
        // with fixed decimals.
        String frame = HOST.frame();
        // CasinoCamera.hand: no first-person hand (Dev's empty main hand's arm) is drawn from the seat.
        assertTrue(frame.contains("camera 0.50 66.00 -2.00 yaw 0.0 pitch 10.3 fov 50.0 shift 0.300")
                && frame.contains("\"슬롯머신 3번\"") && !frame.contains("MAIN_HAND hand"), frame);
        // The middle of the free view (left of the panel) looks at the machine.
        assertTrue(action(336, 270).contains("[server] menu request slot 200"));
    }

    @Test
    void titansChestProbeMarksTheClickableSlots() {
        var menu = HOST.calls.get("menu");
        // Opens a three-row menu titled 구매 확인, with paper in slots 11 and 15 and a chest in slot
        // 13.
        menu.accept("titans 3 {\"text\":\"구매 확인\"}");
        menu.accept("item 11 minecraft:paper");
        menu.accept("item 13 minecraft:chest");
        menu.accept("item 15 minecraft:paper 2");
        HOST.waitFor(300);
        int id = assertInstanceOf(AddonChestScreen.class, HOST.minecraft.screen).getMenu().containerId;
        // The probe marks slot 11 clickable and slot 13 not. Of the two clicks below, only the
        // second sends a ui_action.
        assertEquals(true, AddonMenuProbe.clickable(id, 11));
        assertEquals(false, AddonMenuProbe.clickable(id, 13));
        assertFalse(action(479, 242).contains("ui_action"));
        assertTrue(action(303, 242).contains("C->S irochionline:ui_action"));
    }

    @Test
    void anUnmarkedChestMenuOpensTheGamesContainerScreen() {
        // A title with no marker gives the game's ContainerScreen, which draws slot 0's paper at
        // 400,204.
        HOST.calls.get("menu").accept("open generic_9x3 3 {\"text\":\"상자\"}");
        HOST.calls.get("menu").accept("item 0 minecraft:paper");
        HOST.waitFor(100);
        assertInstanceOf(ContainerScreen.class, HOST.minecraft.screen);
        assertTrue(HOST.frame().contains("item 400,204 16x16 #ffffffff \"1 minecraft:paper\""));
    }

    @Test
    void quickReopenShowsThePreviewAndTheServerAnswers() {
        // Every screen that starts to open is recorded, so a preview that the server's screen
        // replaces within the same tick is still seen.
        List<Screen> opened = new ArrayList<>();
        NeoForge.EVENT_BUS.addListener((ScreenEvent.Opening event) -> opened.add(event.getNewScreen()));
        // The page is opened and then closed on the server, so Shift + F must reopen it.
        open("psc:tabs:v3:", TABS.formatted("bag"));
        HOST.calls.get("menu").accept("close");
        // Left Shift stays held down across both F presses.
        HOST.key("left_shift", "down");
        HOST.tick(1);
        HOST.key("f");
        HOST.tick(1);
        // The preview opens first, and by the end of the tick the server's TabbedScreen has
        // replaced it.
        assertTrue(opened.stream().anyMatch(UiPreviewScreen.class::isInstance));
        assertInstanceOf(TabbedScreen.class, HOST.minecraft.screen, "the server reopened it");
        // Closed with Escape, the flow's cancel closes the server's menu too, and the next Shift + F reopens it.
        HOST.key("escape");
        HOST.tick(1);
        // Escape closed the server's menu as well.
        assertSame(HOST.server.player.inventoryMenu, HOST.server.player.containerMenu);
        opened.clear();
        HOST.key("f");
        HOST.tick(1);
        // Shift is released only after the second press.
        HOST.key("left_shift", "up");
        assertTrue(opened.stream().anyMatch(UiPreviewScreen.class::isInstance));
        assertInstanceOf(TabbedScreen.class, HOST.minecraft.screen, "the server reopened it again");
        JsonObject title = new JsonObject();
        title.addProperty("text", "메뉴");
        title.addProperty("insertion", "psc:tabs:v3:" + TABS.formatted("map"));
        // Sends a map-tab view over ui_preview, with backslashes and then quotes escaped for the
        // utf argument; the client caches it under its tab id.
        HOST.send("irochionline:ui_preview", "varint:9 varint:5 utf:\"" + title.toString().replace("\\", "\\\\")
                .replace("\"", "\\\"") + "\" varint:0");
        assertTrue(((List<?>) UiPreviewClient.metrics().get("cached")).contains("map"));
    }

    @Test
    void uiAudioTurnsTheClickSoundOnAndOff() {
        // The sound plays on an open connection only: the shipped pack sync setting keeps Dev's.
        HOST.calls.get("uiaudio").accept("on");
        // With uiaudio on, the exchange click plays ui.click.
        open("psc:casino-exchange:v1:", EXCHANGE.formatted(1));
        assertTrue(action(740, 132).contains("[sound] irochionline:ui.click"));
        HOST.calls.get("uiaudio").accept("off");
        JsonObject title = new JsonObject();
        title.addProperty("text", "메뉴");
        title.addProperty("insertion", "psc:casino-exchange:v1:" + EXCHANGE.formatted(2));
        // With uiaudio off and the view refreshed at quantity 2, the next click sends its request
        // with no sound logged.
        HOST.calls.get("menu").accept("title " + title);
        HOST.waitFor(100);
        String log = action(740, 132);
        assertTrue(log.contains("[server] menu request slot 1") && !log.contains("[sound]"), log);
    }
}

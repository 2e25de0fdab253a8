/*
 * The tabbed menu (psc:tabs:v3:) through the example host: the game server's menu opens a view, the page draws its
 * blocks, a row sends its MenuRequest (a second press within the window as a double click), a tab sends its switch,
 * and Escape or the close button closes with the closing animation.
 */
package local.irochionline.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;

import example.Main;
import host.Host;
import host.Network;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import local.irochionline.screen.lifecycle.UiProtocol;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Each test opens a server chest menu whose title carries a psc:tabs:v3: view. It then drives the
 * page with clicks, keys, drags or scrolls and reads either the frame text or the log lines one
 * input added.
 */
class TabbedScreenTest {
    private static final Host HOST = Main.start();
    /**
     * One rows block with rows at slots 4 and 5. Other tests splice in more blocks by cutting its
     * last bracket or both outer brackets, so the text must keep beginning with [ and ending with
     * ].
     */
    private static final String ROWS = """
            [{"type":"rows","label":"할 일","rows":[{"icon":"star","name":"출석 보상","desc":"오늘 받기","slot":4,"pillSlot":-1,
            "enabled":true,"item":-1},{"icon":"star","name":"주간 임무","desc":"","slot":5,"pillSlot":-1,"enabled":true,"item":-1}]}]""";

    @AfterEach
    void tidy() {
        // The server closes a menu only when it is not the inventory menu, so a test that already
        // closed its menu sends nothing extra.
        if (HOST.server.player.containerMenu != HOST.server.player.inventoryMenu) HOST.calls.get("menu").accept("close");
        HOST.minecraft.setScreen(null);
        // Ticking 5 and waiting 600 lets a closing fade run out; the Escape test finds the page
        // gone from the frame after the same wait.
        HOST.tick(5);
        HOST.waitFor(600);
    }

    /**
     * Builds a full view with three tabs (home, quest, shop) around the chosen tab id and blocks.
     * Tests patch fields with String.replace on exact text such as "crumbs":[] or
     * "storage":false,"storageTitle":"", so those fragments must keep their spelling and stay on
     * one line each.
     */
    static String view(String tab, String blocks) {
        return """
                {"revision":1,"tab":"%s","tabs":[{"id":"home","name":"홈","icon":"house","slot":0,"variant":0},
                {"id":"quest","name":"퀘스트","icon":"star","slot":0,"variant":1},{"id":"shop","name":"상점","icon":"shop","slot":0,
                "variant":2}],"title":"메뉴","crumbs":[],"segments":[],"segment":0,"segmentSlot":2,"money":"1,000원","cash":"0",
                "blocks":%s,"quick":[],"tooltips":[],"canBack":true,"canForward":true,"hint":"","storage":false,"storageTitle":"",
                "mode":"","meta":"","bags":[],"sheetWidth":0,"blocked":""}""".formatted(tab, blocks);
    }

    /**
     * The view rides in the component's insertion field behind the psc:tabs:v3: marker; the
     * opening tests assert that this marker yields a TabbedScreen.
     */
    static JsonObject title(String view) {
        JsonObject title = new JsonObject();
        title.addProperty("text", "메뉴");
        title.addProperty("insertion", "psc:tabs:v3:" + view);
        return title;
    }

    /**
     * Opens a six-row generic chest menu on the server with that title, waits 300 for the client
     * to show it, and returns the frame text.
     */
    static String open(String view) {
        HOST.calls.get("menu").accept("open generic_9x6 6 " + title(view));
        HOST.waitFor(300);
        return HOST.frame();
    }

    /**
     * Notes the log length, runs the input and ticks once so its packets are handled, then returns
     * only the lines added after that point.
     */
    static String action(Runnable input) {
        int before = Host.LOG.size();
        input.run();
        HOST.tick(1);
        return String.join("\n", Host.LOG.subList(before, Host.LOG.size()));
    }

    @Test
    void genericPageRowSendsRequestAndDoubleClick() {
        String frame = open(view("quest", ROWS));
        assertInstanceOf(TabbedScreen.class, HOST.minecraft.screen);
        assertTrue(frame.contains("\"출석 보상\"") && frame.contains("\"주간 임무\"") && frame.contains("\"1,000원\""), frame);
        // The first click on the second row sends slot 5 with button 16. The next press at the
        // same point follows after a single tick, inside the double-click window, so it carries
        // query "double".
        String log = action(() -> HOST.click(500, 163, 0));
        assertTrue(log.contains("C->S irochionline:ui_action") && log.contains("[server] menu request slot 5 button 16"), log);
        log = action(() -> HOST.click(500, 163, 0));
        assertTrue(log.contains("menu request slot 5 button 16 shift false query double"), log);
    }

    @Test
    void textFieldSubmitsOnEnter() {
        // Dropping ROWS's last bracket and appending the input block keeps a single JSON array of
        // two blocks. The field's key 7 becomes the request slot and the typed text becomes its
        // query.
        open(view("quest", ROWS.substring(0, ROWS.length() - 1) + """
                ,{"type":"input","label":"닉네임","fields":[{"key":7,"label":"이름","value":"","hint":"입력","numeric":false,
                "limit":16}],"slot":6}]"""));
        // This click focuses the name field before the typing.
        HOST.click(300, 218, 0);
        HOST.type("피카");
        String log = action(() -> HOST.key("enter"));
        assertTrue(log.contains("[server] menu request slot 7 button 0 shift false query 피카"), log);
    }

    @Test
    void tabSendsItsSwitch() {
        open(view("quest", ROWS));
        // A tab click sends slot 0 with button 18 to the server.
        String log = action(() -> HOST.click(28, 149, 0));
        assertTrue(log.contains("[server] menu request slot 0 button 18"), log);
    }

    @Test
    void backAndForwardButtonsSendTheirRequests() {
        open(view("quest", ROWS));
        // Mouse buttons 3 and 4 act as back and forward, sending slot 1 with buttons 27 and 28.
        assertTrue(action(() -> HOST.click(500, 300, 3)).contains("[server] menu request slot 1 button 27"));
        HOST.waitFor(100);
        assertTrue(action(() -> HOST.click(500, 300, 4)).contains("[server] menu request slot 1 button 28"));
    }

    @Test
    void homePageDrawsQuickTravel() {
        // Even with no blocks, the home tab draws the quick-travel section and its compass
        // texture.
        String frame = open(view("home", "[]"));
        assertTrue(frame.contains("\"빠른 이동\"") && frame.contains("ui_compass.png"), frame);
    }

    @Test
    void escapeClosesWithTheClosingAnimation() {
        open(view("quest", ROWS));
        int before = Host.LOG.size();
        // The screen is cleared at once, yet the next frame still shows the rows while the closing
        // animation plays.
        HOST.key("escape");
        assertNull(HOST.minecraft.screen);
        assertTrue(HOST.frame().contains("\"출석 보상\""));
        HOST.waitFor(600);
        assertFalse(HOST.frame().contains("\"출석 보상\""));
        assertTrue(Host.LOG.subList(before, Host.LOG.size()).contains("[render] target 1920x1080 freed"), "the fade's copy, once no menu is open");
    }

    @Test
    void closeButtonCloses() {
        open(view("quest", ROWS));
        // The close button's click needs one tick before the screen is cleared.
        HOST.click(923, 33, 0);
        HOST.tick(1);
        assertNull(HOST.minecraft.screen);
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    void tabSwitchShowsCachedPreviewUntilTheAck() {
        JsonObject shop = new JsonObject();
        shop.addProperty("text", "메뉴");
        // The shop view is stripped of line breaks and cached through ui_preview before the quest
        // page opens, so a switch to shop has a preview to show.
        shop.addProperty("insertion", "psc:tabs:v3:" + view("shop", "[]").replace("\n", ""));
        // Backslashes are doubled before quotes are escaped; the other order would double the
        // backslashes just added for the quotes.
        HOST.send("irochionline:ui_preview", "varint:9 varint:5 utf:\"" + shop.toString().replace("\\", "\\\\")
                .replace("\"", "\\\"") + "\" varint:0");
        open(view("quest", ROWS));
        // The host's server acknowledges at once: hold the ACK (operation 7) back to see the preview.
        ResourceLocation id = ResourceLocation.parse("irochionline:ui_event");
        // The real registration is kept so it can be restored and so the held events can still
        // reach its client handler.
        Network.Registration real = Network.REGISTERED.get(id);
        List<Runnable> held = new ArrayList<>();
        IPayloadHandler handler = (payload, context) -> {
            // Only events with operation 7 are deferred into held; every other event is passed
            // straight through.
            if (((UiProtocol.Event) payload).operation() == 7) held.add(() -> ((IPayloadHandler) real.toClient()).handle(payload, context));
            else ((IPayloadHandler) real.toClient()).handle(payload, context);
        };
        Network.REGISTERED.put(id, new Network.Registration(real.type(), real.codec(), real.version(), handler, real.toServer()));
        try {
            HOST.click(28, 149, 0);
        } finally {
            // Restoring in finally puts the real handler back even if the click throws, so later
            // tests get their acknowledgements normally.
            Network.REGISTERED.put(id, real);
        }
        String frame = HOST.frame();
        // While the acknowledgement is held, the screen shows the cached shop preview with its
        // checking notice instead of the quest rows.
        assertTrue(((TabbedScreen) HOST.minecraft.screen).showingPreview() && frame.contains("최신 정보 확인 중")
                && frame.contains("\"상점\"") && !frame.contains("\"출석 보상\""), frame);
        // Running the held events delivers the acknowledgement. The next frame shows the quest
        // rows again and the notice is gone.
        held.forEach(Runnable::run);
        frame = HOST.frame();
        assertTrue(frame.contains("\"출석 보상\"") && !frame.contains("최신 정보 확인 중"), frame);
    }

    @Test
    void dexEntryDrawsItsBlocksThroughRefDex() {
        // The crumbs replacement adds one crumb. Each asserted text comes from a different block:
        // the hero value, the badge, the stat value, the bar total, the 0.5 ratio drawn as "♂
        // 50%", and the evolution node's sub.
        String frame = open(view("dex", """
                [{"type":"dexhero","label":"피카츄","value":"No. 025","sub":"쥐포켓몬","badges":[{"name":"전기","color":0,"state":""}]},
                {"type":"bars","label":"합계","value":"320","stats":[{"name":"HP","value":"35","color":0}]},
                {"type":"ratio","label":"성별","bar":0.5},{"type":"evo","nodes":[{"label":"피츄","sub":"","state":""},
                {"label":"라이츄","sub":"천둥의돌","state":"current"}]}]""").replace("\"crumbs\":[]",
                "\"crumbs\":[{\"label\":\"피카츄\",\"slot\":3,\"variant\":1}]"));
        for (String text : new String[] {"No. 025", "\"전기\"", "\"35\"", "\"320\"", "♂ 50%", "\"천둥의돌\""})
            assertTrue(frame.contains(text), text + "\n" + frame);
    }

    @Test
    void rankingTableDrawsItsRows() {
        String frame = open(view("quest", """
                [{"type":"rating_table","value":"시즌 3","ranking":[{"rank":1,"name":"Alice","tier":"마스터","score":2100,
                "played":40,"wins":30,"losses":10,"draws":0,"complete":true,"me":false,"head":-1,"pokemon":[],
                "emblem":"tier/master"}]}]"""));
        // Rank 1 is drawn as "1위", and the rate is wins over played: 30 / 40 = 75.0%.
        assertTrue(frame.contains("\"1위\"") && frame.contains("\"Alice\"") && frame.contains("\"75.0%\""), frame);
    }

    @Test
    void villageSettingsDrawThroughRefVillage() {
        // Seven segment names are swapped in, with segment 6 (the last) selected.
        String frame = open(view("village", """
                [{"type":"section","label":"마을 정보"},{"type":"pills","label":"가입 방식","pills":[{"label":"자유","slot":40,
                "primary":true,"enabled":true,"chip":true},{"label":"승인","slot":41,"primary":false,"enabled":true,"chip":true}]},
                {"type":"section","label":"마을 관리"}]""").replace("\"segments\":[],\"segment\":0",
                "\"segments\":[\"개요\",\"마을원\",\"영토\",\"기록\",\"상점\",\"땅\",\"설정\"],\"segment\":6"));
        assertTrue(frame.contains("\"마을 관리\"") && frame.contains("\"가입 방식\""), frame);
        // Clicking the second pill sends its slot 41 with button 16.
        assertTrue(action(() -> HOST.click(200, 174, 0)).contains("[server] menu request slot 41 button 16"));
    }

    @Test
    void sliderSubmitsOnReleaseAndTheWheelScrolls() {
        // substring(1, length - 1) strips ROWS's outer brackets and repeat(7) joins seven copies
        // as "}]}{". The replace then puts commas between them, giving a page tall enough to
        // scroll below the slider.
        open(view("quest", """
                [{"type":"slider","label":"수량","key":9,"min":0,"max":100,"fields":[{"key":9,"value":"10","hint":"",
                "numeric":true,"limit":3}]},""" + ROWS.substring(1, ROWS.length() - 1).repeat(7).replace("}]}{", "}]},{") + "]"));
        // The drag alone sends the slider's key 9 with the released value as its query; for this
        // drag from x 300 to 800 that value is 94.
        assertTrue(action(() -> HOST.drag(300, 125, 800, 125, 0)).contains("[server] menu request slot 9 button 0 shift false query 94"));
        HOST.scroll(500, 300, -3);
        // A wheel step of -3 moves scroll above zero.
        assertTrue(((TabbedScreen) HOST.minecraft.screen).scroll > 0);
    }

    @Test
    void mapPansZoomsAndSendsItsCell() {
        // 64 grid characters in 8 columns make an 8 × 8 map, and clicking a cell sends slot 20
        // with button 16.
        open(view("quest", """
                [{"type":"territory","map":{"world":"minecraft:overworld","x":0,"z":0},"grid":"%s","cols":8,"slot":20}]"""
                .formatted("k".repeat(64))));
        assertTrue(action(() -> HOST.click(165, 133, 0)).contains("[server] menu request slot 20 button 16"));
        // The only map view's x and span are read before the pan and the zoom.
        TabbedScreen.MapView map = ((TabbedScreen) HOST.minecraft.screen).mapViews.values().iterator().next();
        float x = map.x, span = map.span;
        HOST.drag(300, 300, 200, 200, 0);
        HOST.scroll(300, 300, 1);
        // The drag changes x, and a wheel step of 1 shrinks span, which zooms in.
        assertTrue(map.x != x && map.span < span);
    }

    @Test
    void themeAndColourSheetsSaveTheTheme() throws Exception {
        open(view("settings", """
                [{"type":"columns","items":[{"items":[{"type":"section","label":"화면"},{"type":"glass"},{"type":"color"}]}]}]"""));
        // The theme is saved to this config file. The current brightness and look are kept so they
        // can be restored at the end.
        var file = FMLPaths.CONFIGDIR.get().resolve("irochi-online/glass.json");
        int brightness = Theme.brightness();
        Theme.Look look = Theme.look();
        // Dragging the glass slider writes tone 58 to the file straight away.
        HOST.drag(300, 156, 500, 156, 0);
        assertTrue(Files.readString(file).contains("\"tone\":58"), Files.readString(file));
        // These three clicks pick #9CC8F3 and save it. The clicks, drag and button press that
        // follow remove it again, which the last assertion checks.
        for (int[] at : new int[][] {{500, 176}, {360, 172}, {685, 377}}) { HOST.click(at[0], at[1], 0); HOST.waitFor(300); }
        assertTrue(Files.readString(file).contains("#9CC8F3"), Files.readString(file));
        for (int[] at : new int[][] {{500, 176}, {522, 172}}) { HOST.click(at[0], at[1], 0); HOST.waitFor(300); }
        HOST.drag(400, 200, 500, 300, 0);
        HOST.click(630, 348, 0);
        assertFalse(Files.readString(file).contains("#9CC8F3"), Files.readString(file));
        // The earlier brightness and look are put back and committed, and the config file is
        // deleted.
        Theme.setBrightness(brightness);
        Theme.preview(look);
        Theme.commit();
        Files.delete(file);
    }

    @Test
    void storageChipsAndSlotsSendTheirRequests() {
        // The storage flag, the title and the bag list are replaced, adding two bags and chips on
        // slot 3.
        String storage = view("bag", "[]").replace("\"storage\":false,\"storageTitle\":\"\"", "\"storage\":true,\"storageTitle\":\"창고\"")
                .replace("\"bags\":[]", """
                "bags":[{"name":"창고 1","itemId":"minecraft:chest","used":1,"size":27,"state":"selected"},{"name":"창고 2",
                "itemId":"minecraft:chest","used":0,"size":54,"state":""}],"chips":{"labels":["창고 1","창고 2"],"on":0,"slot":3}""");
        open(storage);
        HOST.calls.get("menu").accept("item 0 minecraft:paper");
        HOST.waitFor(100);
        // A chip click sends slot 3 with button 1, while a click on a cell sends a raw menu click
        // for slot 0, which holds the paper.
        assertTrue(action(() -> HOST.click(229, 120, 0)).contains("[server] menu request slot 3 button 1"));
        assertTrue(action(() -> HOST.click(163, 188, 0)).contains("[server] menu click slot 0 button 0 PICKUP"));
        // A page the server turns into storage while it is open moves the slots to the cells too.
        HOST.calls.get("menu").accept("close");
        open(view("bag", "[]"));
        // The title command turns the open page into the storage view without reopening the menu.
        HOST.calls.get("menu").accept("title " + title(storage));
        HOST.calls.get("menu").accept("item 0 minecraft:paper");
        HOST.waitFor(300);
        assertTrue(action(() -> HOST.click(163, 188, 0)).contains("[server] menu click slot 0 button 0 PICKUP"));
    }

    @Test
    void marketRowSendsItsSlot() {
        // A market page with navigation and category pills and a one-row list at slot 33, with
        // segment 1 selected.
        open(view("shop", """
                [{"type":"pills","state":"market_navigation","pills":[{"label":"구매","slot":30,"primary":true,"enabled":true}]},
                {"type":"pills","state":"market-category","pills":[{"label":"전체","slot":32,"primary":true,"enabled":true}]},
                {"type":"rows","state":"market-list","label":"전체","rows":[{"icon":"star","name":"몬스터볼","desc":"Alice",
                "value":"200원","slot":33,"pillSlot":-1,"enabled":true,"item":-1}]}]""").replace("\"segment\":0", "\"segment\":1"));
        assertTrue(action(() -> HOST.click(500, 200, 0)).contains("[server] menu request slot 33 button 16"));
    }
}

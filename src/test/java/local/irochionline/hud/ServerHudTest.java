/*
 * The HUD column, through the example host: the server's hud payload draws the column, and with
 * the chat open a drag moves it, the wheel resizes it and a right-click resets it, saved to
 * config/irochionline-hud.json. LevelCost reads the charge from the same view and the wallet
 * from Pixelmon's client data.
 */
package local.irochionline.hud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pixelmonmod.pixelmon.storage.ClientData;

import host.Host;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.ChatScreen;
import net.neoforged.fml.loading.FMLPaths;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/**
 * Checks the HUD column through the shared host: each view is a JSON string sent on
 * irochionline:hud, and each check renders a frame and reads the drawn text and its boxes. Moving,
 * resizing and resetting need the chat screen open, and each change is read back from the saved
 * layout file. tidy clears the view, the file and Pixelmon's balance after each test, so every
 * test starts from the default layout with no balance known.
 */
class ServerHudTest {
    private static final Host HOST = Host.get();
    private static final Path SAVED = FMLPaths.CONFIGDIR.get().resolve("irochionline-hud.json");
    private static final String WALLET = "\"enabled\":true,\"money\":\"12,000원\",\"cash\":\"300\",\"online\":3";

    @AfterEach
    void tidy() throws IOException {
        if (HOST.minecraft.screen != null) HOST.key("escape");
        // A disabled view with every field empty clears the column the test left behind.
        hud("\"enabled\":false,\"money\":\"\",\"cash\":\"\",\"location\":\"\",\"objective\":\"\",\"progress\":\"\"");
        Files.deleteIfExists(SAVED);
        ClientData.playerMoney = null;
    }

    private static void hud(String fields) {
        send("{" + fields + "}");
    }

    private static void send(String json) {
        // The JSON is escaped and then quoted so that the host sends it as one string. Backslashes
        // go first, so the escapes added for quotes are not doubled. For example, {"a":"b"} is
        // sent as "{\"a\":\"b\"}".
        HOST.send("irochionline:hud", "utf:\"" + json.replace("\\", "\\\\").replace("\"", "\\\"") + "\"");
    }

    private static GuiGraphics.Drawn text(String text) {
        HOST.frame();
        return HOST.graphics.drawn.stream().filter(d -> d.kind().equals("text") && text.equals(d.text())).findFirst().orElse(null);
    }

    private static JsonObject saved() throws IOException {
        return JsonParser.parseString(Files.readString(SAVED)).getAsJsonObject();
    }

    @Test
    void hudDrawsTheColumnAndTheChatMovesResizesAndResetsIt() throws IOException {
        hud(WALLET + ",\"location\":\"광장\",\"objective\":\"상점에서 몬스터볼 사기\",\"progress\":\"2 / 4\",\"completed\":1,\"steps\":3");
        String frame = HOST.frame();
        // Money is drawn as "12,000" and "원" separately, online 3 as "3명", and completed 1 of 3
        // steps as "1 / 3".
        for (String shown : new String[] {"광장", "3명", "길라잡이", "1 / 3", "상점에서 몬스터볼 사기", "2 / 4", "12,000", "원", "300", "캐시"}) {
            assertTrue(frame.contains("\"" + shown + "\""), shown + " in\n" + frame);
        }
        GuiGraphics.Drawn place = text("광장");

        HOST.key("enter");
        HOST.tick(1);
        assertTrue(HOST.minecraft.screen instanceof ChatScreen);
        HOST.frame();
        // The drag starts 2 pixels inside the text and moves by (-100, +40). The text moves by the
        // same amount, and x is saved as -100, an offset from the default place.
        HOST.drag(place.x() + 2, place.y() + 2, place.x() - 98, place.y() + 42, 0);
        GuiGraphics.Drawn moved = text("광장");
        assertEquals(place.x() - 100, moved.x());
        assertEquals(place.y() + 40, moved.y());
        assertEquals(-100, saved().get("x").getAsFloat());

        // One notch up takes the size from 1 to 1.1, and the text widens with it.
        HOST.scroll(moved.x() + 2, moved.y() + 2, 1);
        assertEquals(1.1f, saved().get("size").getAsFloat(), 1e-4);
        assertTrue(text("광장").width() > moved.width());

        HOST.click(moved.x() + 2, moved.y() + 2, 1);
        // The whole drawn record is compared, so a right-click must restore both the position and
        // the width.
        assertEquals(place, text("광장"));
        assertEquals(0, saved().get("x").getAsFloat());
        assertEquals(1, saved().get("size").getAsFloat());
    }

    @Test
    void closingTheChatMidDragEndsTheDrag() {
        hud(WALLET + ",\"location\":\"광장\",\"objective\":\"\",\"progress\":\"\"");
        HOST.key("enter");
        HOST.tick(1);
        GuiGraphics.Drawn place = text("광장");
        // The button goes down on the column, and Escape closes the chat before it comes up.
        double scale = HOST.minecraft.getWindow().getGuiScale();
        HOST.minecraft.mouseHandler.setPosition((place.x() + 2) * scale, (place.y() + 2) * scale);
        HOST.minecraft.mouseHandler.onPress(HOST.minecraft.getWindow().getWindow(), 0, GLFW.GLFW_PRESS, 0);
        HOST.key("escape");
        HOST.key("enter");
        HOST.tick(1);
        // The press from before Escape must no longer count as a drag: a drag far from the column
        // in the reopened chat leaves it where it was.
        HOST.drag(place.x() + 300, place.y() + 100, place.x() + 340, place.y() + 140, 0);
        assertEquals(place, text("광장"));
    }

    @Test
    void infoLinesTakeTheObjectivesPlace() {
        hud(WALLET + ",\"location\":\"광장\",\"objective\":\"상점에서 몬스터볼 사기\",\"progress\":\"\",\"lines\":[{\"label\":\"등급\",\"value\":\"골드\"}]");
        String frame = HOST.frame();
        assertTrue(frame.contains("\"등급\"") && frame.contains("\"골드\""), frame);
        assertFalse(frame.contains("길라잡이"), frame);
    }

    @Test
    void aViewOverFourThousandCharactersIsIgnored() {
        String fields = WALLET + ",\"objective\":\"\",\"progress\":\"\",\"location\":";
        String head = "{" + fields + "\"항구\",\"pad\":\"";
        // The padding makes the JSON exactly 4096 characters: head, then 4096 - head - 2 x's, then
        // the 2 closing characters. The second send adds one x, making 4097. Each send follows a
        // 광장 view, so 항구 shows only if the view was read.
        String full = head + "x".repeat(4096 - head.length() - 2) + "\"}";
        hud(fields + "\"광장\"");
        send(full);
        assertTrue(HOST.frame().contains("\"항구\""), "4096 characters are read");
        hud(fields + "\"광장\"");
        send(full.replace("\"}", "x\"}"));
        assertFalse(HOST.frame().contains("\"항구\""), "4097 are not");
    }

    @Test
    void sizeStaysBetweenPointSixAndOnePointSix() throws IOException {
        hud(WALLET + ",\"location\":\"광장\",\"objective\":\"\",\"progress\":\"\"");
        HOST.key("enter");
        HOST.tick(1);
        GuiGraphics.Drawn place = text("광장");
        // Twelve notches at 0.1 each would reach 2.2, but the size stops at 1.6. The text is
        // looked up again because resizing moved it.
        for (int i = 0; i < 12; i++) HOST.scroll(place.x() + 2, place.y() + 2, 1);
        assertEquals(1.6f, saved().get("size").getAsFloat(), 1e-4);
        place = text("광장");
        for (int i = 0; i < 12; i++) HOST.scroll(place.x() + 2, place.y() + 2, -1);
        assertEquals(0.6f, saved().get("size").getAsFloat(), 1e-4);
        // The right-click returns the layout to its defaults before the next test.
        HOST.click(place.x() + 2, place.y() + 2, 1);
    }

    @Test
    void withoutSafariSecondsThereIsNoTimer() {
        hud(WALLET + ",\"location\":\"광장\",\"objective\":\"\",\"progress\":\"\"");
        assertFalse(HOST.frame().contains("남은 시간"));
        hud(WALLET + ",\"location\":\"사파리\",\"objective\":\"\",\"progress\":\"\",\"safariSeconds\":90");
        String frame = HOST.frame();
        // 90 seconds is drawn as minutes and seconds, 01:30.
        assertTrue(frame.contains("\"남은 시간\"") && frame.contains("\"01:30\""), frame);
    }

    @Test
    void levelCostChargesFromTheWalletOnlyWhenTheBalanceIsKnown() {
        hud(WALLET + ",\"location\":\"광장\",\"objective\":\"\",\"progress\":\"\",\"levelCost\":100");
        assertTrue(LevelCost.on(HOST.minecraft.player));
        assertEquals(0, LevelCost.affordable());
        assertFalse(LevelCost.lacking(3), "an unknown balance is not short");
        ClientData.playerMoney = new BigDecimal(250);
        // At 100 a level, a balance of 250 affords 2 levels, and 3 levels costing 300 is short.
        // With no balance known, affordable is 0 and nothing counts as short.
        assertEquals(2, LevelCost.affordable());
        assertTrue(LevelCost.lacking(3));
        assertEquals("300원", LevelCost.enchantLine(HOST.minecraft.player, 3).getString());
        hud(WALLET + ",\"location\":\"광장\",\"objective\":\"\",\"progress\":\"\"");
        // A view without levelCost turns the charge off, so the enchant line is null.
        assertNull(LevelCost.enchantLine(HOST.minecraft.player, 3));
    }
}

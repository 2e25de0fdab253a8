/*
 * The chat window through the example host: a channel line shows on its tab only, a click on a
 * tab sends chat_select, an untagged line with a tab's prefix joins that tab, and consecutive EXP lines merge into one total; drags move, widen and
 * zoom the window, saved to config/irochi-online/chat-window.json, and snap back near the defaults. Leaving the server
 * clears the chat.
 */
package local.irochionline.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import example.Main;
import host.Host;
import net.minecraft.client.GuiMessage;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.neoforged.fml.loading.FMLPaths;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * HOST is a static field, so every test here shares one running client and leaves its chat,
 * screen, tab and window state to the next; tidy and the finally block of the drag test undo what
 * the tests change.
 */
class ChatWindowTest {
    private static final Host HOST = Main.start();

    /**
     * After each test, any open screen is closed with escape before the chat is emptied, and the
     * tab state is reset last.
     */
    @AfterEach
    void tidy() {
        if (HOST.minecraft.screen != null) HOST.key("escape");
        HOST.minecraft.gui.getChat().clearMessages(true);
        // The tab picked and the server's state go as at a logout.
        ChatChannelTabs.logout(null);
    }

    /**
     * Renders a fresh frame on each call, so the answer reflects every change made since the last
     * frame. Only drawn calls of kind "text" whose text is exactly equal count, so a line that
     * merely contains the text does not match.
     */
    private static boolean shows(String text) {
        HOST.frame();
        return HOST.graphics.drawn.stream().anyMatch(d -> d.kind().equals("text") && text.equals(d.text()));
    }

    @Test
    void lineShowsOnItsTabAndATabClickSelectsIt() {
        // Registers the global channel so the window has a selected tab before any line arrives;
        // the town line that follows makes the second tab.
        HOST.send("irochionline:chat_channel", "utf:global utf:광장 bool:true bool:true utf:\"\"");
        HOST.send("irochionline:chat_line", "utf:town utf:{\"text\":\"마을소식\"}");
        // Enter opens the chat, and the tick lets the screen open so the window and its tabs are
        // drawn.
        HOST.key("enter");
        HOST.tick(1);
        // The global tab is still selected, so the town line is hidden and its tab is only marked
        // unread.
        assertFalse(shows("마을소식"));
        assertTrue(ChatChannelTabs.unread("town"));
        ChatWindow.Layout layout = ChatWindow.layout();
        // Index 1 is the town tab, behind global at index 0; the layout gives the header row the
        // click must hit.
        ChatChannelTabs.Tab town = ChatChannelTabs.tabs(new GuiGraphics(HOST.minecraft), layout).get(1);
        // Clicks the horizontal middle of the town tab, 6 pixels below the header top, with the
        // left button (0).
        HOST.click((town.left() + town.right()) / 2, layout.headerTop() + 6, 0);
        assertTrue(Host.LOG.contains("[server] Dev selects chat channel town"));
        assertTrue(shows("마을소식"));
    }

    @Test
    void anUntaggedLineWithATabsPrefixJoinsThatTab() {
        HOST.send("irochionline:chat_channel", "utf:global utf:광장 bool:true bool:true utf:\"\"");
        // Both lines go straight into the vanilla chat with no channel tag. Only the one whose
        // bracket prefix belongs to a tab leaves the selected view.
        HOST.minecraft.gui.getChat().addMessage(Component.literal("[마을] 장날"));
        HOST.minecraft.gui.getChat().addMessage(Component.literal("[공지] 점검"));
        HOST.key("enter");
        HOST.tick(1);
        assertFalse(shows("[마을] 장날"));
        assertTrue(shows("[공지] 점검"));
    }

    @Test
    @SuppressWarnings("unchecked")
    void expLinesMergeIntoOneTotal() throws ReflectiveOperationException {
        // The amounts use comma grouping, so the merge must parse "1,200" and "300" as 1200 and
        // 300.
        HOST.minecraft.gui.getChat().addMessage(Component.translatable("pixelmon.stats.gainexp", "피카츄", "1,200"));
        HOST.minecraft.gui.getChat().addMessage(Component.translatable("pixelmon.stats.gainexp", "피카츄", "300"));
        // The chat's private allMessages list is read by reflection to count the stored lines,
        // which a drawn frame cannot show.
        Field field = HOST.minecraft.gui.getChat().getClass().getDeclaredField("allMessages");
        field.setAccessible(true);
        List<GuiMessage> messages = (List<GuiMessage>) field.get(HOST.minecraft.gui.getChat());
        // A single entry means the second line replaced the first instead of being appended.
        assertEquals(1, messages.size());
        TranslatableContents total = (TranslatableContents) messages.get(0).content().getContents();
        assertEquals("chat.irochionline.gainexp_total", total.getKey());
        // Argument 1 is the summed amount, 1200 + 300 = 1500, printed with grouping as "1,500";
        // argument 2 is the number of merged lines, 2.
        assertEquals("1,500", total.getArgs()[1]);
        assertEquals(2, total.getArgs()[2]);
    }

    @Test
    void leavingTheServerClearsTheChatAndAnExpLineStartsANewTotal() {
        // These lines arrive as server chat_line payloads tagged global, with the component given
        // as JSON.
        HOST.send("irochionline:chat_line", "utf:global utf:{\"translate\":\"pixelmon.stats.gainexp\",\"with\":[\"피카츄\",\"1,200\"]}");
        HOST.send("irochionline:chat_line", "utf:global utf:{\"translate\":\"pixelmon.stats.gainexp\",\"with\":[\"피카츄\",\"300\"]}");
        // The host draws translation keys unresolved, so the merged line is found by its key.
        assertTrue(shows("chat.irochionline.gainexp_total"));
        HOST.join();
        HOST.tick(1); // pack sync's screen closes as the next tick applies the cached pack
        assertFalse(shows("chat.irochionline.gainexp_total"));
        // After the chat is cleared, this line has no earlier total to merge into, so it shows
        // under its own gainexp key.
        HOST.send("irochionline:chat_line", "utf:global utf:{\"translate\":\"pixelmon.stats.gainexp\",\"with\":[\"피카츄\",\"50\"]}");
        assertTrue(shows("pixelmon.stats.gainexp"));
    }

    /**
     * The file the window's position, size and zoom are saved to, under the platform config
     * directory.
     */
    private static final Path SAVED = FMLPaths.CONFIGDIR.get().resolve("irochi-online").resolve("chat-window.json");

    /**
     * Reads the file from disk on every call, so each assertion sees what was last written.
     */
    private static JsonObject saved() throws IOException {
        return JsonParser.parseString(Files.readString(SAVED)).getAsJsonObject();
    }

    @Test
    void dragsMoveResizeAndZoomTheWindowSnappingBackNearTheDefaults() throws Exception {
        HOST.key("enter");
        HOST.tick(1);
        ChatWindow.Layout at = ChatWindow.layout();
        // The vertical middle of the window, used as the grab height for both the move and the
        // resize drags.
        int y = (at.top() + at.bottom()) / 2;
        try {
            // Starting 40 pixels inside the left edge grabs the body and moves it by (+50, -30).
            // Only x and y are saved, because the width did not change.
            HOST.drag(at.left() + 40, y, at.left() + 90, y - 30, 0);
            ChatWindow.Layout moved = ChatWindow.layout();
            assertEquals(at.left() + 50, moved.left());
            assertEquals(at.bottom() - 30, moved.bottom());
            assertTrue(saved().has("x") && saved().has("y") && !saved().has("w"));

            // A drag that starts 1 pixel past the right edge widens the window. Here it widens by
            // only 4 pixels, which falls inside the snap range, so the layout equals the moved one
            // and no width is saved.
            HOST.drag(moved.right() + 1, y, moved.right() + 5, y, 0);
            assertEquals(moved, ChatWindow.layout(), "4 pixels wider snaps back");
            assertFalse(saved().has("w"));
            // A 40-pixel widening is past the snap range, so the width is stored, and the left
            // edge stays where the move put it.
            HOST.drag(moved.right() + 1, y, moved.right() + 41, y, 0);
            assertEquals(360, saved().get("w").getAsInt());
            assertEquals(moved.left(), ChatWindow.layout().left(), "the window keeps its place");

            ChatWindow.Layout wide = ChatWindow.layout();
            // Grabs near the top-right corner, just inside the right edge and just below the
            // header top. Dragging 3 pixels out and up gives a zoom close enough to 1 to snap
            // back.
            HOST.drag(wide.right() - 2, wide.headerTop() + 2, wide.right() + 1, wide.headerTop() - 1, 0);
            assertFalse(saved().has("z"), "a zoom within 0.05 of 1 snaps back");
            HOST.drag(wide.right() - 2, wide.headerTop() + 2, wide.right() + 40, wide.headerTop() - 38, 0);
            assertTrue(ChatWindow.zoom() > 1.05F);
            assertEquals(ChatWindow.zoom(), saved().get("z").getAsFloat());
        } finally {
            for (String[] value : new String[][] {{"docked", "true"}, {"width", "0"}, {"height", "0"}, {"zoom", "1"}}) {
                Field field = ChatWindow.class.getDeclaredField(value[0]);
                field.setAccessible(true);
                field.set(null, field.getType() == boolean.class ? (Object) true : field.getType() == int.class ? (Object) 0 : (Object) 1F);
            }
            Files.deleteIfExists(SAVED);
        }
    }
}

/*
 * The chat window through the example host: a channel line shows on its tab only, a click on a
 * tab sends chat_select, and consecutive EXP lines merge into one total.
 */
package local.irochionline.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.List;

import example.Main;
import host.Host;
import net.minecraft.client.GuiMessage;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ChatWindowTest {
    private static final Host HOST = Main.start();

    @AfterEach
    void tidy() {
        if (HOST.minecraft.screen != null) HOST.key("escape");
        HOST.minecraft.gui.getChat().clearMessages(true);
    }

    private static boolean shows(String text) {
        HOST.frame();
        return HOST.graphics.drawn.stream().anyMatch(d -> d.kind().equals("text") && text.equals(d.text()));
    }

    @Test
    void lineShowsOnItsTabAndATabClickSelectsIt() {
        HOST.send("irochionline:chat_channel", "utf:global utf:광장 bool:true bool:true utf:\"\"");
        HOST.send("irochionline:chat_line", "utf:town utf:{\"text\":\"마을소식\"}");
        HOST.key("t");
        HOST.tick(1);
        assertFalse(shows("마을소식"));
        assertTrue(ChatChannelTabs.unread("town"));
        ChatWindow.Layout layout = ChatWindow.layout();
        ChatChannelTabs.Tab town = ChatChannelTabs.tabs(new GuiGraphics(HOST.minecraft), layout).get(1);
        HOST.click((town.left() + town.right()) / 2, layout.headerTop() + 6, 0);
        assertTrue(Host.LOG.contains("[server] Dev selects chat channel town"));
        assertTrue(shows("마을소식"));
    }

    @Test
    @SuppressWarnings("unchecked")
    void expLinesMergeIntoOneTotal() throws ReflectiveOperationException {
        HOST.minecraft.gui.getChat().addMessage(Component.translatable("pixelmon.stats.gainexp", "피카츄", "1,200"));
        HOST.minecraft.gui.getChat().addMessage(Component.translatable("pixelmon.stats.gainexp", "피카츄", "300"));
        Field field = HOST.minecraft.gui.getChat().getClass().getDeclaredField("allMessages");
        field.setAccessible(true);
        List<GuiMessage> messages = (List<GuiMessage>) field.get(HOST.minecraft.gui.getChat());
        assertEquals(1, messages.size());
        TranslatableContents total = (TranslatableContents) messages.get(0).content().getContents();
        assertEquals("chat.irochionline.gainexp_total", total.getKey());
        assertEquals("1,500", total.getArgs()[1]);
        assertEquals(2, total.getArgs()[2]);
    }
}

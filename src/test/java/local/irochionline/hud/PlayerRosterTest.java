/*
 * The player roster, through the example host: the server's roster payload puts the panel in place
 * of the Tab list while the player-list key opens it, its chips pick everyone or this place, a
 * click on another player's row runs that player's menu command, and Escape closes it and gives
 * the cursor back; boss bars hide while the key is held.
 */
package local.irochionline.hud;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import host.Host;
import local.irochionline.client.CursorRequests;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.LerpingBossEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Drives the roster panel through the shared host: a roster payload arrives on
 * irochionline:roster, Tab opens the panel, and each check renders a frame and searches its drawn
 * text. Alice and Bora are listed once for the whole class, and every test ends in closePanel, so
 * each test starts with the panel closed and Tab up. Clicks on drawn rows are checked through the
 * host log, where the server records the command it ran.
 */
class PlayerRosterTest {
    private static final Host HOST = Host.get();
    private static final UUID DEV = HOST.minecraft.player.getUUID();
    private static final UUID ALICE = UUID.fromString("00000000-0000-0000-0000-0000000a11ce");
    private static final UUID BORA = UUID.fromString("00000000-0000-0000-0000-00000000b0aa");

    @BeforeAll
    static void othersOnline() {
        HOST.listPlayer(ALICE, "Alice");
        HOST.listPlayer(BORA, "Bora");
    }

    @AfterEach
    void closePanel() {
        // Escape is pressed only while the panel still holds the cursor. Tab is lifted in every
        // case, so a test that fails with Tab down does not leave it held for the next one.
        if (CursorRequests.requested()) HOST.key("escape");
        HOST.key("tab", "up");
    }

    /**
     * Four rows: the player's own, Alice as staff with a title, one whose id is not a UUID, and
     * Bora at the place "harbour" rather than "square". The caller picks the hold flag.
     */
    private static void roster(boolean hold) {
        String json = "{\"place\":\"square\",\"here\":\"광장\",\"hold\":" + hold + ",\"rows\":["
                + "{\"id\":\"" + DEV + "\",\"name\":\"Dev\",\"real\":\"Dev\",\"place\":\"square\"},"
                + "{\"id\":\"" + ALICE + "\",\"name\":\"앨리스\",\"real\":\"Alice\",\"title\":\"용사\",\"staff\":true,\"place\":\"square\"},"
                + "{\"id\":\"not-a-uuid\",\"name\":\"유령\",\"place\":\"square\"},"
                + "{\"id\":\"" + BORA + "\",\"name\":\"보라\",\"real\":\"Bora\",\"vip\":true,\"place\":\"harbour\"}]}";
        HOST.send("irochionline:roster", "utf:" + json);
    }

    private static GuiGraphics.Drawn text(String text) {
        HOST.frame();
        // Gives the first text drawn with exactly this string, or null when none is, which the
        // final assertNull relies on.
        return HOST.graphics.drawn.stream().filter(d -> d.kind().equals("text") && text.equals(d.text())).findFirst().orElse(null);
    }

    @Test
    void tabShowsTheRosterWhoseRowsRunThePlayerMenu() {
        UUID bar = UUID.randomUUID();
        // A boss bar is registered first, so the test can see it vanish while Tab is down and come
        // back once Tab is up.
        HOST.minecraft.gui.getBossOverlay().update(bar, new LerpingBossEvent(bar, Component.literal("Boss"), 0.5F, BossEvent.BossBarColor.PINK, BossEvent.BossBarOverlay.PROGRESS));
        roster(false);
        HOST.key("tab", "down");
        HOST.tick(1);
        String frame = HOST.frame();
        // Names are matched with their quotes so that "Dev" cannot match inside a longer string.
        assertTrue(frame.contains("\"앨리스\"") && frame.contains("\"STAFF\"") && frame.contains("\"Dev\""), frame);
        assertTrue(frame.contains("\"Alice\""), "a short real name beside the shown one");
        // Under the default chip Bora is filtered out by place, and the ghost row by its
        // unreadable id.
        assertFalse(frame.contains("\"보라\"") || frame.contains("\"유령\""), "only this place, and rows with an id");
        assertFalse(frame.contains("\"Boss\""), "boss bars hide while the key is held");
        // Without hold mode the panel stays open after Tab is lifted, so the chip and rows below
        // can still be clicked.
        HOST.key("tab", "up");
        HOST.tick(1);

        GuiGraphics.Drawn everyone = text("전체");
        HOST.click(everyone.x() + 2, everyone.y() + 2, 0);
        GuiGraphics.Drawn bora = text("보라");
        assertTrue(HOST.frame().contains("\"Boss\""));
        HOST.click(bora.x() + 2, bora.y() + 2, 0);
        // Clicks land 2 pixels inside the drawn text, and Bora's row sends his UUID to the
        // server's menu command.
        assertTrue(Host.LOG.contains("[server] Dev ran /irochiplayerui " + BORA), Host.LOG.toString());

        HOST.key("escape");
        assertNull(HOST.minecraft.screen, "Escape closes the panel, not into the game menu");
        assertFalse(CursorRequests.requested());
        assertTrue(HOST.minecraft.mouseHandler.isMouseGrabbed());
        assertNull(text("보라"));
        // A null event removes the bar, so later tests draw no boss bar.
        HOST.minecraft.gui.getBossOverlay().update(bar, null);
    }

    @Test
    void ownRowRunsNothing() {
        roster(false);
        HOST.key("tab");
        HOST.tick(1);
        GuiGraphics.Drawn self = text("Dev");
        // The log length is kept so that only lines written after the click are searched.
        int logged = Host.LOG.size();
        HOST.click(self.x() + 2, self.y() + 2, 0);
        assertFalse(Host.LOG.subList(logged, Host.LOG.size()).stream().anyMatch(line -> line.contains("irochiplayerui")));
    }

    @Test
    void inHoldModeThePanelClosesWithTheKey() {
        roster(true);
        HOST.key("tab", "down");
        HOST.tick(1);
        assertTrue(HOST.frame().contains("\"앨리스\""));
        HOST.key("tab", "up");
        HOST.tick(1);
        // With hold on, lifting Tab closes the panel and releases the cursor request without any
        // Escape.
        assertFalse(HOST.frame().contains("\"앨리스\""));
        assertFalse(CursorRequests.requested());
    }
}

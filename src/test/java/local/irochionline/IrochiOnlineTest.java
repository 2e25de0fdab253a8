/*
 * IrochiOnline's start through the example host, as the README runs it: the game server's banner, NPC talk and
 * warp (host calls), the server items catalog filling its creative tab, and the elevator's tooltip.
 */
package local.irochionline;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import example.Main;
import host.Host;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Every test shares the one host from Main.start(), so each leaves its screen, menu or timed
 * overlay as it found it, and the next test reads a clean frame.
 */
class IrochiOnlineTest {
    private static final Host HOST = Main.start();

    /**
     * Closing the screen and running 100 ticks lets a banner, talk page or shutter left by one
     * test run out before the next test reads the frame.
     */
    @AfterEach
    void tidy() {
        HOST.minecraft.setScreen(null);
        HOST.tick(100);
    }

    @Test
    void bannerIsDrawnInItsColoursAndFadesAfterItsTicks() {
        // The fields are split on "|". The colours 0xFFD700 and 0x88CCFF are drawn as #ffffd700
        // and #ff88ccff, that is with an opaque alpha byte put in front. The closing 5|40|15 are
        // the fade-in, stay and fade-out ticks, 60 ticks in all.
        HOST.calls.get("banner").accept("달성|토벌 성공||0xFFD700|0x88CCFF|5|40|15");
        HOST.tick(10);
        String frame = HOST.frame();
        assertTrue(frame.contains("#ffffd700 \"달성\""), frame);
        assertTrue(frame.contains("#ff88ccff \"토벌 성공\""), frame);
        // 10 ticks already run plus these 60 reach tick 70, past the 5 + 40 + 15 = 60 the banner
        // lasts.
        HOST.tick(60);
        assertFalse(HOST.frame().contains("달성"), "gone after fade-in, stay and fade-out");
        // This title is set straight on the gui, not through the banner call, so its colour checks
        // that the banner's colours don't stick to later titles.
        HOST.minecraft.gui.setTitle(Component.literal("입장"));
        HOST.tick(10);
        assertTrue(HOST.frame().contains("#fff5f7fa \"입장\""), "a plain title takes the plain ink again");
    }

    @Test
    void npcTalkTypesItsPagesAndTheServerRunsTheActionAtTheEnd() {
        // The speaker's name comes first and each later field is one page.
        HOST.calls.get("talk").accept("상점 주인|어서 오세요!|두 번째 쪽입니다");
        // waitFor counts real milliseconds rather than ticks, which gives the typed text time to
        // finish before the frame is read.
        HOST.waitFor(1500);
        assertTrue(HOST.frame().contains("\"어서 오세요!\""));
        HOST.key("space");
        HOST.waitFor(1500);
        assertTrue(HOST.frame().contains("\"두 번째 쪽입니다\""));
        HOST.key("space");
        HOST.waitFor(300);
        // The space on the last page ends the talk, and the server's action is the newest log
        // entry.
        assertEquals("[server] Dev finished talking to 상점 주인", Host.LOG.getLast());

        // Pages past the payload's 4096 characters are cut, not refused.
        HOST.calls.get("talk").accept("상점 주인|" + "가".repeat(5000));
        // One tick opens the screen. Its title being the speaker shows that the 5000-character
        // page was accepted.
        HOST.tick(1);
        assertEquals("상점 주인", HOST.minecraft.screen.getTitle().getString());
    }

    @Test
    void warpShutterClosesAndOpensAndTheServerRunsItsArrival() {
        // An empty argument shuts the shutter, drawn as opaque black. "ready" then opens it and
        // triggers the server's arrival.
        HOST.calls.get("warp").accept("");
        HOST.waitFor(500);
        assertTrue(HOST.frame().contains("#ff000000"), "shut");
        HOST.calls.get("warp").accept("ready");
        HOST.waitFor(2500);
        assertTrue(Host.LOG.contains("[server] Dev arrives: the shutter opened"), Host.LOG.toString());
        assertFalse(HOST.frame().contains("#ff000000"), "open");
    }

    @Test
    void catalogFillsTheServerItemsTabAndTheElevatorShowsItsHint() {
        // The payload is written as typed fields: the leading varint 2 matches the two ids that
        // follow, and each id has a varint before it. Both items are expected as "1 …" even though
        // those varints are 1 and 3.
        HOST.send("irochionline:server_items", "varint:2 varint:1 utf:irochionline:elevator varint:3 utf:minecraft:paper");
        HOST.tick(1);
        HOST.creative("irochionline:server_items");
        String frame = HOST.frame();
        assertTrue(frame.contains("\"Server Items\"") && frame.contains("\"1 irochionline:elevator\"")
                && frame.contains("\"1 minecraft:paper\""), frame);
        HOST.creative("minecraft:functional_blocks");
        // The stack passed is empty, so the Elevator tooltip comes from whatever the functional
        // blocks tab shows at 405, 210.
        HOST.hover(ItemStack.EMPTY, 405, 210);
        frame = HOST.frame();
        // The hint names the keys bound to jump and sneak, as the text is read
        assertTrue(frame.contains("\"Elevator\"") && frame.contains("\"Space: up a floor, Left Shift: down a floor\""), frame);
    }
}

/*
 * The notices job through the example host: with the mixins applied, the title, subtitle and
 * action-bar line set on Gui are drawn by HudNotices instead of vanilla, and the boss bars give the
 * rows that other HUDs keep clear of.
 */
package local.irochionline.hud;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import host.Host;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.components.BossHealthOverlay;
import net.minecraft.client.gui.components.LerpingBossEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Uses Host.get() instead of starting through Main, and shares its Gui across every test.
 */
class HudNoticesTest {
    private static final Host HOST = Host.get();
    private static final Gui GUI = HOST.minecraft.gui;

    /**
     * Restores the notices and the title times 10, 70 and 20. The 100 ticks cover the full 10 + 70
     * + 20, so any title or line from the test has faded out before the next one.
     */
    @AfterEach
    void tidy() {
        HudNotices.ON = true;
        GUI.setTimes(10, 70, 20);
        HOST.tick(100);
    }

    @Test
    void titleSubtitleAndActionBarAreDrawnByTheNotices() {
        GUI.setSubtitle(Component.literal("토벌 성공"));
        GUI.setTitle(Component.literal("달성"));
        GUI.setOverlayMessage(Component.literal("경험치 +120"), false);
        // Twenty ticks is past the 10-tick fade-in, so each notice is drawn at full alpha.
        HOST.tick(20);
        String frame = HOST.frame();

        // The title and the action bar share one colour, while the subtitle is drawn in another.
        assertTrue(frame.contains("#fff5f7fa \"달성\""), frame);
        assertTrue(frame.contains("#ff98a2b3 \"토벌 성공\""), frame);
        assertTrue(frame.contains("#fff5f7fa \"경험치 +120\""), frame);
        assertFalse(frame.contains("#ffffffff \"달성\""), "vanilla's title is not drawn");
    }

    @Test
    void bannerAndLineFadeOverTheirTimesAndVanillaDrawsWhenOff() {
        GUI.setTimes(10, 20, 10);
        GUI.setTitle(Component.literal("입장"));
        // At the very first frame of the fade-in the alpha is 0, so nothing is drawn.
        assertFalse(HOST.frame().contains("입장"), "nothing at the first frame of the fade-in");
        HOST.tick(5);
        // 5 of 10 fade-in ticks gives half alpha, 0x80.
        assertTrue(HOST.frame().contains("#80f5f7fa \"입장\""), "half way into the fade-in");
        HOST.tick(20);
        // At tick 25 the title is between the fade-in end (10) and the stay end (30), so it is at
        // full alpha.
        assertTrue(HOST.frame().contains("#fff5f7fa \"입장\""), "staying");
        HOST.tick(10);
        // At tick 35 it is 5 ticks into the 10-tick fade-out, which again gives 0x80.
        assertTrue(HOST.frame().contains("#80f5f7fa \"입장\""), "half way out");

        GUI.setOverlayMessage(Component.literal("줄"), false);
        HOST.tick(50);
        // Fifty ticks into the line's 60-tick life leaves 10 of its last 20, which is half alpha.
        assertTrue(HOST.frame().contains("#80f5f7fa \"줄\""), "the line fades over its last 20 ticks");
        HudNotices.ON = false;
        // Switching ON off takes effect on the very next frame, and the line is then drawn in
        // vanilla's opaque white.
        assertTrue(HOST.frame().contains("#ffffffff \"줄\""), "vanilla draws it while the notices are off");
    }

    @Test
    void bossBarsGiveTheRowsBelowWhichTheHudStays() {
        BossHealthOverlay overlay = GUI.getBossOverlay();
        UUID first = UUID.randomUUID(), second = UUID.randomUUID();
        // With no bars, the HUD has no rows to keep clear of, so 0 is returned.
        assertEquals(0f, HudNotices.barsBottom(540));
        try {
            overlay.update(first, new LerpingBossEvent(first, Component.literal("뮤츠"), 1, BossEvent.BossBarColor.PINK, BossEvent.BossBarOverlay.PROGRESS));
            assertTrue(HudNotices.hasBar("뮤츠"));
            // hasBar matches the whole name only; a prefix does not count.
            assertFalse(HudNotices.hasBar("뮤"));
            assertEquals(17f, HudNotices.barsBottom(540));

            String name = "x".repeat(40);
            overlay.update(second, new LerpingBossEvent(second, Component.literal(name), 0.5F, BossEvent.BossBarColor.PINK, BossEvent.BossBarOverlay.PROGRESS));
            // barsBottom is the bottom of the last row that fits: 17 for the first bar and 36 for
            // the second.
            assertEquals(36f, HudNotices.barsBottom(540));
            // The overlay stops at a third of the height; a long name widens its row.
            assertEquals(17f, HudNotices.barsBottom(60));
            // Each row runs from its left x to its right x, centred on 480: the first is 182 wide
            // (389 to 571), and the second widens to 240 (360 to 600) for the long name.
            assertArrayEquals(new float[][]{{389, 3, 17, 571}, {360, 22, 36, 600}}, HudNotices.barRows());
        } finally {
            // Both bars are removed even if an assertion fails, so later tests start with none.
            overlay.update(first, null);
            overlay.update(second, null);
        }
        assertFalse(HudNotices.hasBar("뮤츠"));
    }
}

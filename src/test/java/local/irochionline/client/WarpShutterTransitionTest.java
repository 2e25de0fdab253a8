/*
 * The warp shutter through the example host: the loading screen (ReceivingLevelScreenMixin) closes
 * the black shutter over the HUD, which stays shut while the screen is up and for a second after,
 * then opens. (The game server's warp payload is in IrochiOnlineTest.)
 */
package local.irochionline.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import example.Main;
import host.Host;
import net.minecraft.client.gui.screens.ReceivingLevelScreen;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class WarpShutterTransitionTest {
    private static final Host HOST = Main.start();

    private static String topHalf() {
        int width = HOST.minecraft.getWindow().getGuiScaledWidth(), height = HOST.minecraft.getWindow().getGuiScaledHeight();
        return "fill 0,0 " + width + "x" + (height + 1) / 2 + " #ff000000";
    }

    /** Frames as the game renders them, for the time given; returns the last. */
    private static String framesFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        String frame = HOST.frame();
        for (; System.currentTimeMillis() < end; frame = HOST.frame()) Thread.sleep(20);
        return frame;
    }

    /** Frames until the shutter is gone; false if it is still drawn after the time given. */
    private static boolean opensWithin(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            if (!HOST.frame().contains("#ff000000")) return true;
            Thread.sleep(20);
        }
        return false;
    }

    @AfterEach
    void tidy() throws InterruptedException {
        HOST.minecraft.setScreen(null);
        opensWithin(3000);
    }

    @Test
    void theLoadingScreenShutsTheShutterUntilASecondAfterTheLevelArrives() throws InterruptedException {
        HOST.respawn();
        String shut = framesFor(250);
        assertTrue(shut.contains("screen " + ReceivingLevelScreen.class.getName()), shut);
        assertTrue(shut.contains(topHalf()), shut);
        HOST.tick(1);
        assertNull(HOST.minecraft.screen, "the level is received: the screen closes");
        assertTrue(HOST.frame().contains(topHalf()), "black for a second after");
        assertFalse(opensWithin(500));
        assertTrue(opensWithin(1500));
    }

    @Test
    void aScreenThatStaysKeepsItShutAndOneReplacedWithoutClosingLetsItOpen() throws InterruptedException {
        HOST.minecraft.setScreen(new ReceivingLevelScreen(() -> false, ReceivingLevelScreen.Reason.OTHER));
        framesFor(1300);
        HOST.tick(1);
        assertTrue(framesFor(100).contains(topHalf()), "still loading past the second");
        HOST.minecraft.setScreen(null);
        assertTrue(opensWithin(800));
    }
}

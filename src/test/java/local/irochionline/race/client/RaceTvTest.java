/*
 * The race TV job through the example host: the server's course, racers and card put the drone
 * view and the betting board on the TV screen in the world, and right-clicking the screen asks the
 * server to watch it. Then the rules it rests on: the idle pacer, the finished board, what takes
 * a right click, and what counts as a course.
 */
package local.irochionline.race.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import example.Main;
import host.Host;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class RaceTvTest {
    private static final Host HOST = Main.start();
    /** One screen from x -1 to 2 at z 5, two blocks high, in front of the player (who looks along +z). */
    private static final String SCREEN = "varint:1 varint:-1 varint:65 varint:5 varint:2 varint:66 varint:5";
    private static final String SQUARE = "varint:8 float:-6 float:10 float:6 float:10 float:6 float:20 float:-6 float:20 float:64";

    @AfterEach
    void tidy() {
        HOST.send("irochionline:race_course", "varint:0 varint:0 float:0");
        HOST.block(0, 65, 5, "air");
        HOST.block(0, 65, 3, "air");
    }

    /** As the README: the game runs three seconds, then the frame (a loaded machine gets up to seven more). */
    private static String tvFrame() {
        HOST.waitFor(3000);
        for (int more = 0; more <= 7; more++) {
            String frame = HOST.frame();
            if (frame.contains("target ")) {
                return frame;
            }
            HOST.waitFor(1000);
        }
        return fail("the TV drew nothing");
    }

    @Test
    void courseRacersAndCardPutTheRaceOnTheTvAndRightClickWatchesIt() {
        HOST.block(0, 65, 5, "grass_block");
        HOST.send("irochionline:race_course", SCREEN + " " + SQUARE);
        // The game server names Dev by his server id, which his client knows him by.
        HOST.send("irochionline:race_racers", "varint:1 varint:" + HOST.server.player.getId());
        long sent = System.nanoTime();
        HOST.send("irochionline:race_card", "varint:3 varint:0 varlong:30000 varint:2 utf:번개 varint:25 varlong:1000 utf:바람 varint:40 varlong:0 varint:0");
        String frame = tvFrame();
        long waited = (System.nanoTime() - sent) / 1_000_000_000L;

        assertTrue(frame.contains("world eyes[irochionline:race_tv_feed]: 8 vertices"), frame);
        // The drone view: the ground around the lane, the racer, then the board over it
        assertTrue(frame.contains("buffer minecraft:rendertype_solid"), frame);
        assertTrue(frame.contains("entity LocalPlayer " + HOST.minecraft.player.getId()), frame);
        // 30 seconds counted down from the card, however long the mesh took to settle
        Matcher betting = Pattern.compile("\"베팅 (\\d+)초\"").matcher(frame);
        assertTrue(betting.find(), frame);
        int left = Integer.parseInt(betting.group(1));
        assertTrue(left <= 30 && left >= 29 - waited, left + " seconds left after " + waited);
        for (String drawn : new String[] {"\"번개\"", "\"2.5배\"", "\"1,000개\"", "\"바람\"", "\"4.0배\""}) {
            assertTrue(frame.contains(drawn), drawn + " in " + frame);
        }

        HOST.click(0, 0, 1);
        HOST.tick(1);
        assertEquals("[server] Dev watches race screen 0", Host.LOG.getLast());
    }

    @Test
    void pacerStandsOnALaneWhosePointsAllCoincide() {
        HOST.send("irochionline:race_course", SCREEN + " varint:6 float:3 float:12 float:3 float:12 float:3 float:12 float:64");
        HOST.frame();
        HOST.tick(1);

        assertTrue(RaceCourse.ready());
        assertEquals(new Vec3(3, 65, 12).toString(), RaceCourse.look(1).toString());
        Vec3 eye = RaceCourse.eye(1);
        assertFalse(Double.isNaN(eye.x + eye.y + eye.z) || Double.isNaN(RaceCourse.fov(1)), eye.toString());
    }

    @Test
    void pacerLapsTheLaneAtFourBlocksASecond() {
        HOST.send("irochionline:race_course", SCREEN + " " + SQUARE);
        HOST.frame();
        HOST.tick(1);

        // 0.2 blocks a tick along the 44-block square from its first corner
        double d = HOST.minecraft.level.getGameTime() * 0.2 % 44;
        Vec3 at = d < 12 ? new Vec3(-6 + d, 65, 10) : d < 22 ? new Vec3(6, 65, d - 2) : d < 34 ? new Vec3(28 - d, 65, 20) : new Vec3(-6, 65, 54 - d);
        assertTrue(RaceCourse.look(1).distanceTo(at) < 1e-3, RaceCourse.look(1) + " should be " + at);
    }

    @Test
    void finishedBoardShowsTheWinnerAndPlacesInsteadOfStakes() {
        HOST.send("irochionline:race_course", SCREEN + " " + SQUARE);
        HOST.send("irochionline:race_card", "varint:3 varint:2 varlong:0 varint:2 utf:번개 varint:25 varlong:1000 utf:바람 varint:40 varlong:500 varint:2 varint:1 varint:0");
        String frame = tvFrame();

        for (String drawn : new String[] {"\"1착 2번 바람\"", "\"2착\"", "\"1착\"", "#40ebc98a"}) {
            assertTrue(frame.contains(drawn), drawn + " in " + frame);
        }
        assertFalse(frame.matches("(?s).*\\d개\".*"), frame);
    }

    @Test
    void aBlockInFrontOfTheTvTakesTheRightClick() {
        HOST.send("irochionline:race_course", SCREEN + " " + SQUARE);
        HOST.block(0, 65, 5, "grass_block");
        HOST.block(0, 65, 3, "grass_block");
        int logged = Host.LOG.size();
        HOST.click(0, 0, 1);
        HOST.tick(1);

        assertFalse(Host.LOG.subList(logged, Host.LOG.size()).toString().contains("race_watch"), Host.LOG.toString());
    }

    @Test
    void aLaneOfFewerThanThreePointsIsNoCourse() {
        HOST.send("irochionline:race_course", SCREEN + " varint:4 float:-6 float:10 float:6 float:10 float:64");
        HOST.frame();
        HOST.tick(1);

        assertFalse(RaceCourse.present());
        assertFalse(RaceCourse.ready());
        assertFalse(HOST.frame().contains("race_tv_feed"));
    }
}

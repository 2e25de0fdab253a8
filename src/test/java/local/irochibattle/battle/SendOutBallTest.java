/* A thrown Poké Ball that hits an entity other than a Pokémon or a player drops where it hit (SendOutBall cancels the impact). */
package local.irochibattle.battle;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import example.Main;
import host.Host;

import org.junit.jupiter.api.Test;

class SendOutBallTest {
    private static final Host HOST = Main.start();

    private static void run(String lines) throws Exception {
        HOST.run(new ByteArrayInputStream((lines + "\n").getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    void aBallHittingAMarkerDropsInPlace() throws Exception {
        run("summon marker 3 64 3\nbattle throw 3 64 3");
        assertTrue(Host.LOG.stream().anyMatch(line -> line.matches(
                "\\[server\\] Dev's ball hit entity \\d+: the impact was cancelled, the ball stays at 3.0,64.5,3.0 moving 0.00,0.00,0.00")));
    }
}

/* A move_effect step Pixelmon's client plays: its effects.json timeline spawns particles and flashes the screen for a while. */
package local.irochibattle.battle;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import example.Main;
import host.Host;
import local.irochibattle.client.fx.FxParticle;

import org.junit.jupiter.api.Test;

/**
 * Sends one move_effect animation whose JSON names a contact motion, a tackle effect and a 20-tick
 * duration. It checks for particles and a full-frame flash five ticks in, and for their end thirty
 * ticks later.
 */
class MoveEffectTest {
    private static final Host HOST = Main.start();

    private static void run(String lines) throws Exception {
        HOST.run(new ByteArrayInputStream((lines + "\n").getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    void aMoveEffectSpawnsParticlesAndFlashes() throws Exception {
        run("battle wild pidgeot 10\ntick 2\nbattle animation irochibattle:move_effect "
                + "{\"animation\":\"motion_contact\",\"effect\":\"tackle;normal\",\"duration_ticks\":20}\ntick 5");
        assertTrue(HOST.minecraft.particleEngine.particles.stream().anyMatch(FxParticle.class::isInstance), "particles");
        // A 960x540 fill at 0,0 covers the whole frame: that is the flash.
        assertTrue(HOST.frame().contains("fill 0,0 960x540"), "flash");
        // Thirty more ticks take the effect past its 20-tick duration, so the flash is gone and
        // Pixelmon logs the animation as finished.
        run("tick 30");
        assertFalse(HOST.frame().contains("fill 0,0 960x540"), "flash gone");
        assertTrue(Host.LOG.contains("[pixelmon] animation finished"));
        run("battle end\ntick");
    }
}

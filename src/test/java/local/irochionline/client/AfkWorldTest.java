/*
 * Shader worlds, Distant Horizons and AFK graphics, through the example host: in the AFK world the
 * kept Iris pipeline gives way to a vanilla one while shaders stay on and DH stops; a world that
 * shares its programs gets its pipeline back; a pack load sets DH and Iris's DH flag; the server's
 * AFK flag and idle hands lower the video options, and only the untouched ones come back.
 */
package local.irochionline.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.seibel.distanthorizons.api.DhApi;

import host.Host;
import net.irisshaders.iris.api.v0.IrisApi;
import net.minecraft.client.Options;
import net.minecraft.client.ParticleStatus;
import net.neoforged.fml.loading.FMLPaths;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Tests share one host. Each test moves between worlds and changes the AFK flag or graphics
 * options, and tidy clears the flag and returns to the overworld.
 */
class AfkWorldTest {
    private static final Host HOST = Host.get();
    private static final String AFK = "pixelmon_server:afk";
    /**
     * HUD payload fields with the HUD disabled; each use appends the afk flag and closes the JSON
     * object.
     */
    private static final String HUD = "\"enabled\":false,\"money\":\"\",\"cash\":\"\",\"location\":\"\",\"objective\":\"\",\"progress\":\"\"";
    /**
     * Journal of lowered options, each entry holding the original and the applied value. It exists
     * while options are lowered and is deleted once they are restored.
     */
    private static final Path JOURNAL = FMLPaths.CONFIGDIR.get().resolve("irochi-online").resolve("afk-graphics.json");

    @AfterEach
    void tidy() {
        // Sends afk false so that any lowered options are restored before the next test.
        HOST.send("irochionline:hud", "utf:{" + HUD + ",\"afk\":false}");
        HOST.travel("minecraft:overworld");
        HOST.tick(1);
        HOST.frame();
    }

    @Test
    void afkWorldDrawsVanillaWithShadersStillOnAndStopsDhUntilLeft() {
        HOST.frame();
        HOST.travel(AFK);
        HOST.frame();
        // The frame after travel and the tick that follows let the AFK world's pipeline switch
        // take effect.
        HOST.tick(1);

        assertFalse(IrisApi.getInstance().isShaderPackInUse());
        assertTrue(IrisApi.getInstance().getConfig().areShadersEnabled());
        assertFalse(dh());
        // Entering the AFK world rebuilds every section of it, as the log line confirms.
        assertTrue(Host.LOG.contains("[render] all sections of " + AFK + " rebuilt"), Host.LOG.toString());

        HOST.travel("minecraft:overworld");
        HOST.tick(1);
        HOST.frame();
        assertTrue(IrisApi.getInstance().isShaderPackInUse());
        assertTrue(dh());
    }

    @Test
    void worldSharingItsProgramsGetsItsPipelineBackUnmade() {
        HOST.travel("pixelmon_server:lobby");
        HOST.frame();
        // Marks the log position so that only the lines written during the round trip are checked.
        int before = Host.LOG.size();
        HOST.travel(AFK);
        HOST.frame();
        HOST.tick(1);
        HOST.travel("pixelmon_server:lobby");
        HOST.tick(1);
        HOST.frame();

        List<String> since = List.copyOf(Host.LOG.subList(before, Host.LOG.size()));
        // No iris lines means the lobby's pipeline was taken back without being made again.
        assertTrue(since.stream().noneMatch(line -> line.startsWith("[iris]")), since.toString());
        assertTrue(IrisApi.getInstance().isShaderPackInUse());
    }

    @Test
    void packLoadSetsDhAndIrisDhFlagToTheShaders() {
        // Turning shaders off must also turn DH rendering off, and the next frame makes a vanilla
        // pipeline.
        IrisApi.getInstance().getConfig().setShadersEnabledAndApply(false);
        assertFalse(dh());
        HOST.frame();
        assertTrue(Host.LOG.contains("[iris] minecraft:overworld: made vanilla pipeline"), Host.LOG.toString());

        // Turning shaders back on turns DH on, and the next frame makes the shader pipeline with
        // DH.
        IrisApi.getInstance().getConfig().setShadersEnabledAndApply(true);
        assertTrue(dh());
        HOST.frame();
        assertTrue(Host.LOG.contains("[iris] minecraft:overworld: made shader pipeline world0 with DH"), Host.LOG.toString());
    }

    @Test
    void serverAfkAndIdleHandsLowerOptionsAndOnlyUntouchedOnesComeBack() throws Exception {
        Options options = HOST.minecraft.options;
        HOST.travel(AFK);
        HOST.frame();
        HOST.send("irochionline:hud", "utf:{" + HUD + ",\"afk\":true}");
        HOST.tick(150);
        HOST.key("w");
        HOST.tick(150);
        // 300 ticks pass in total, but the key press reset the count after 150, so nothing is
        // lowered yet.
        assertEquals(12, options.renderDistance().get(), "a key press starts the idle count again");

        HOST.tick(60);
        // 210 ticks since the key press, and now render distance drops from 12 to 2 and particles
        // to minimal.
        assertEquals(2, options.renderDistance().get());
        assertEquals(ParticleStatus.MINIMAL, options.particles().get());
        assertTrue(Files.readString(JOURNAL).contains("\"renderDistance\":{\"original\":12,\"applied\":2}"));

        // Changing particles while they are lowered makes them touched, so they must not be put
        // back.
        options.particles().set(ParticleStatus.DECREASED);
        HOST.send("irochionline:hud", "utf:{" + HUD + ",\"afk\":false}");
        HOST.tick(1);
        assertEquals(12, options.renderDistance().get());
        // Restoring the view distance sends the client information to the server, which must be
        // the last line logged.
        assertEquals("[host] client information: view distance 12", Host.LOG.getLast(), "the server hears the restored view distance");
        assertEquals(ParticleStatus.DECREASED, options.particles().get());
        assertFalse(Files.exists(JOURNAL));
        // Particles go back to ALL for the tests that come after.
        options.particles().set(ParticleStatus.ALL);
    }

    private static boolean dh() {
        // Reads DH's rendering-enabled config value.
        return DhApi.Delayed.configs.graphics().renderingEnabled().getValue();
    }
}

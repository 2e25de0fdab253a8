/*
 * Pose layers and gait through the example host, as the README's "Pokémon visuals" lines: a wild pidgeot shows the
 * stand-in SMD model, its tackle clip bends body and head in the frame and ends, and while it walks its ground_walk
 * clip swings the legs at a pace that follows its speed, fading out once it stands. A pose pack that changed is read
 * again after the resource reload of a join.
 */
package local.irochibattle.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity;

import example.Main;
import host.Host;

import org.junit.jupiter.api.Test;

class PoseLayersTest {
    private static final Host HOST = Main.start();

    @Test
    void clipPlaysInTheFrameAndGaitFollowsMovement() throws Exception {
        run("wild pidgeot 5 0.5 65 3.5");
        int id = Integer.parseInt(List.copyOf(Host.LOG).reversed().stream().filter(line -> line.startsWith("[host] wild pidgeot"))
                .findFirst().orElseThrow().replaceAll(".* is entity ", ""));
        PixelmonEntity pidgeot = (PixelmonEntity) HOST.minecraft.level.getEntity(id);
        run("model " + id + " pixelmon:models/pokemon/pidgeot.smd\nframe\nwait 300\npose " + id + " tackle\nwalk " + id + " 0 0 10");
        assertTrue(bones(id).endsWith("with 3 meshes, bones root 0.0 body 30.0 head 10.0 legs 0.0"));
        run("walk " + id + " 0 0 15");
        assertTrue(bones(id).endsWith("bones root 0.0 body 0.0 head 0.0 legs 0.0"));
        float slow = pace(id, "0.04"), fast = pace(id, "0.12");
        assertEquals("walk", pidgeot.getAnimation());
        assertTrue(fast > slow * 2, slow + " then " + fast);
        assertTrue(!bones(id).endsWith("legs 0.0"), bones(id));
        run("walk " + id + " 0 0 20");
        assertEquals(List.of(), Gait.loops(pidgeot, 0));
    }

    @Test
    void aChangedPosePackIsReadAgainAfterTheJoinsReload() throws Exception {
        // The changed pack goes where the class path is searched first (the tests' classes), over the built mod's.
        Path pack = Path.of(getClass().getProtectionDomain().getCodeSource().getLocation().toURI())
                .resolve("assets/irochibattle/battlefx/clips/pidgeot.ibc");
        try {
            assertTrue(tackle().endsWith(" plays clip tackle"));
            Files.createDirectories(pack.getParent());
            Files.writeString(pack, "no clips");
            assertTrue(tackle().endsWith(" plays clip tackle"), "the pack read before stays until a reload");
            HOST.join();
            assertTrue(Host.LOG.stream().anyMatch(line -> line.startsWith("[host] resources reloaded")));
            assertTrue(tackle().endsWith(" has no clip tackle"));
        } finally {
            Files.deleteIfExists(pack);
            HOST.join();
        }
        assertTrue(tackle().endsWith(" plays clip tackle"));
    }

    /** A wild pidgeot showing its model starts its tackle clip: what the host logs of it. */
    private String tackle() throws Exception {
        run("wild pidgeot 5 0.5 65 3.5");
        String id = Host.LOG.getLast().replaceAll(".* is entity ", "");
        run("model " + id + " pixelmon:models/pokemon/pidgeot.smd\nframe\nwait 300\npose " + id + " tackle");
        return Host.LOG.getLast();
    }

    /**
     * How far the walk loop runs in one tick once the pidgeot has walked at that speed (blocks a tick) for a second;
     * the clips' strides are measured in the background, so a pause lets them be ready before the second (a pause, not a
     * wait: the client's ticks of a wait would find the pidgeot standing and slow its gait).
     */
    private float pace(int id, String speed) throws Exception {
        run("walk " + id + " " + speed + " 0 20");
        Thread.sleep(300);
        run("walk " + id + " " + speed + " 0 20");
        PixelmonEntity pidgeot = (PixelmonEntity) HOST.minecraft.level.getEntity(id);
        float before = Gait.loops(pidgeot, 0).getLast().tick();
        run("walk " + id + " " + speed + " 0");
        Gait.Loop loop = Gait.loops(pidgeot, 0).getLast();
        return (loop.tick() - before + loop.clip().lengthTicks()) % loop.clip().lengthTicks();
    }

    /** The frame's line of the entity's model (the Pokémon that earlier tests left in the level are drawn posed too). */
    private static String bones(int id) {
        String frame = HOST.frame();
        return frame.substring(frame.indexOf("entity PixelmonEntity " + id + " at")).lines().filter(line -> line.contains(" bones ")).findFirst().orElseThrow();
    }

    private static void run(String commands) throws Exception {
        HOST.run(new ByteArrayInputStream((commands + "\n").getBytes(StandardCharsets.UTF_8)));
    }
}

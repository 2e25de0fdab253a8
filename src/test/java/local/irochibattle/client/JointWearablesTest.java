/*
 * Joint wearables through the example host: with irochionline loaded, JointWearables is Epic Fight's patched layer for
 * the Wearables layer of the patched player renderer; once Alice's patch has the biped armature she is drawn on the
 * patched model, and her party hat is placed from the armature's joints instead of the vanilla model's head; the
 * patched model's armour and cape layers leave out the helmet and the cape that her cosmetics hide.
 */
package local.irochibattle.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import example.Main;
import host.Host;
import local.irochibattle.epicfight.main.EpicFightMod;
import local.irochionline.appearance.client.Wearables;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;

import org.junit.jupiter.api.Test;

class JointWearablesTest {
    private static final Host HOST = Main.start();
    private static final String ALICE = "00000000-0000-0000-0000-0000000000a1";

    @Test
    void hatSitsOnTheArmatureJoints() throws Exception {
        assertInstanceOf(JointWearables.class, EpicFightMod.PLAYER_RENDERER.getPatchedLayers().get(Wearables.class));
        run("player " + ALICE + " Alice\nspawn " + ALICE + " 0.5 64 4.5\nsend irochionline:appearance utf:" + ALICE
                + " utf:party_hat utf:cape utf:\"\" utf:\"\" utf:\"\" utf:\"\" utf:\"\" utf:\"\"\ntick\n"
                + "wear Alice head minecraft:diamond_helmet\nwear Alice chest minecraft:iron_chestplate\nwear Alice cape minecraft:capes/blue");
        Entity alice = HOST.minecraft.level.getPlayerByUUID(UUID.fromString(ALICE));
        String vanilla = HOST.frame();
        float vanillaTop = top();
        assertTrue(vanilla.contains("name tag \"Alice\" over entity " + alice.getId()), vanilla);
        run("armature " + alice.getId());
        String patched = HOST.frame();
        assertTrue(patched.contains("party_hat.png]: 24 vertices"), patched);
        assertFalse(patched.contains("name tag \"Alice\""), patched);
        assertNotEquals(vanillaTop, top(), 1.0E-3);
        // the hat and the back cosmetic hide the helmet and the cape on the patched model too; the chestplate stays
        assertTrue(patched.contains("iron_layer_1.png]") && !patched.contains("diamond_layer_1.png]")
                && !patched.contains("capes/blue]"), patched);
        run("send irochionline:appearance utf:" + ALICE + " utf:\"\" utf:\"\" utf:\"\" utf:\"\" utf:\"\" utf:\"\" utf:\"\" utf:\"\"");
        String bare = HOST.frame();
        assertTrue(bare.contains("diamond_layer_1.png]") && bare.contains("capes/blue]"), bare);
        HOST.minecraft.level.removeEntity(alice.getId(), Entity.RemovalReason.DISCARDED);
    }

    /** The highest point of the hat drawn in the last frame. */
    private static float top() {
        return (float) HOST.minecraft.renderBuffers().bufferSource().drawn.entrySet().stream()
                .filter(entry -> entry.getKey().toString().contains("party_hat")).flatMap(entry -> entry.getValue().stream())
                .mapToDouble(vertex -> ((MultiBufferSource.Vertex) vertex).y).max().orElseThrow();
    }

    private static void run(String commands) throws Exception {
        HOST.run(new ByteArrayInputStream((commands + "\n").getBytes(StandardCharsets.UTF_8)));
    }
}

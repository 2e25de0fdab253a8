/*
 * The village half of the map job, through the example host: the borders payload gives the wall
 * its pieces, which the after-translucent world render draws, and the village key asks the server
 * for the village UI.
 */
package local.irochionline.village;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import host.Host;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ChunkPos;

import org.junit.jupiter.api.Test;

class VillageBordersTest {
    private static final Host HOST = Host.get();

    @Test
    void bordersGiveTheWallItsPiecesInBothColours() {
        HOST.send("irochionline:village_borders", "varint:2 bool:true varint:1 long:" + ChunkPos.asLong(0, 0)
                + " bool:false varint:2 long:" + ChunkPos.asLong(1, 0) + " long:" + ChunkPos.asLong(1, 0));
        String frame = HOST.frame();

        List<MultiBufferSource.Vertex> wall = HOST.minecraft.renderBuffers().bufferSource().drawn.get(
                RenderType.entityTranslucentEmissive(ResourceLocation.fromNamespaceAndPath("irochionline", "village_wall_grid")));
        assertTrue(frame.contains("village_wall_grid"), frame);
        assertTrue(wall.stream().anyMatch(v -> v.red == 1.0F && v.green == 0.86F && v.alpha > 0), "own wall in gold");
        assertTrue(wall.stream().anyMatch(v -> v.red == 1.0F && v.green == 0.42F && v.alpha > 0), "other wall in red");
        // Flat ground at 64 on both sides: the sheets run from the ground up to 4 blocks above it.
        assertTrue(wall.stream().allMatch(v -> v.y + HOST.minecraft.player.getEyePosition().y >= 63.99
                && v.y + HOST.minecraft.player.getEyePosition().y <= 68.01));
    }

    @Test
    void villageKeyAsksTheServerForTheVillageUi() {
        HOST.key("apostrophe");
        HOST.tick(1);
        assertTrue(Host.LOG.contains("[server] Dev ran /irochivillageui"), Host.LOG.toString());
    }
}

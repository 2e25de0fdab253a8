/*
 * Map tiles through the example host: a map batch asks for the chunks it draws on the next tick,
 * the game server's hand-in (example.MapServer) answers, and the answered chunks are drawn from the
 * server picture. The tabbed menu that draws the map is not built, so the tests draw as it does.
 */
package local.irochionline.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import example.Main;
import host.Host;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ChunkPos;

import org.junit.jupiter.api.Test;

class MapTilesTest {
    private static final Host HOST = Main.start();
    private static final String WORLD = "minecraft:overworld";

    private static int draw(MapTiles.Batch batch, int chunkX, int chunkZ) {
        return batch.add(chunkX, chunkZ, 0, 0, 16, 16, 0, 0, 1, 1);
    }

    /** What the host logged while the client ticked once. */
    private static List<String> tick() {
        int from = Host.LOG.size();
        HOST.tick(1);
        return List.copyOf(Host.LOG.subList(from, Host.LOG.size()));
    }

    /** The server picture registered last. */
    private static DynamicTexture picture() {
        DynamicTexture last = null;
        for (int serial = 1; serial < 64; serial++) {
            var texture = HOST.minecraft.getTextureManager().getTexture(ResourceLocation.fromNamespaceAndPath("irochionline", "map/server/" + serial));
            if (texture != null) last = (DynamicTexture) texture;
        }
        return last;
    }

    @Test
    void aDrawnChunkIsAskedForAnsweredAndThenDrawnFromTheServerPicture() {
        MapTiles.Batch batch = MapTiles.batch(WORLD);
        batch.center(0, 0);
        assertEquals(MapTiles.NONE, draw(batch, 0, 0));
        List<String> log = tick();
        assertTrue(log.contains("[server] map: 1 chunks of minecraft:overworld for Dev"), log.toString());
        assertTrue(log.stream().anyMatch(line -> line.startsWith("[net] S->C irochionline:map_answer")), log.toString());
        assertEquals(MapTiles.FULL, draw(batch, 0, 0));
        // Grass at the flat shade, red and blue swapped into the image.
        assertEquals(0xff367459, picture().getPixels().getPixelRGBA(15, 15));
        batch.draw(new GuiGraphics(HOST.minecraft));
    }

    @Test
    void asksGoNearestFirstUpToTheCapWhileTheMapIsShownAndSettledChunksWait() throws InterruptedException {
        MapTiles.Batch batch = MapTiles.batch(WORLD);
        batch.center(100, 0);
        for (int x = 0; x < 600; x++) draw(batch, 100 + x, 40);
        assertTrue(tick().contains("[server] map: 512 chunks of minecraft:overworld for Dev"));
        assertEquals(MapTiles.FULL, draw(batch, 100, 40));
        assertEquals(MapTiles.NONE, draw(batch, 699, 40));
        // This frame shows the map again, however long the 512 answers took.
        batch.center(100, 0);
        assertTrue(tick().contains("[server] map: 1 chunks of minecraft:overworld for Dev"), "the settled chunk waits");

        draw(batch, 100, 41);
        Thread.sleep(600);
        assertTrue(tick().stream().noneMatch(line -> line.contains("map_ask")), "the map was not shown for half a second");
    }

    @Test
    void answersForAnotherWorldOrWithBrokenDataAreSkippedAndUnsettledChunksAskedAgainAfterASecond() throws InterruptedException {
        MapTiles.Batch batch = MapTiles.batch(WORLD);
        String key = " long:" + ChunkPos.asLong(-200, -200);
        byte[] fixed = new byte[256];
        Arrays.fill(fixed, (byte) (62 << 2 | 1));
        String dark = " utf:b64:" + Base64.getEncoder().encodeToString(fixed);
        HOST.send("irochionline:map_answer", "utf:minecraft:the_nether varint:1" + key + dark + " bool:true");
        HOST.send("irochionline:map_answer", "utf:minecraft:overworld varint:1" + key + " utf:b64:AAAA bool:true");
        HOST.send("irochionline:map_answer", "utf:minecraft:overworld varint:1" + key + " utf:b64:%% bool:true");
        batch.center(-200, -200);
        assertEquals(MapTiles.NONE, draw(batch, -200, -200));
        assertTrue(tick().contains("[server] map: 1 chunks of minecraft:overworld for Dev"));

        // The server's picture is replaced by one not settled yet, in the fixed colour of id 62.
        HOST.send("irochionline:map_answer", "utf:minecraft:overworld varint:1" + key + dark + " bool:false");
        assertEquals(0xff112b11, picture().getPixels().getPixelRGBA(24 * 16, 24 * 16));
        draw(batch, -200, -200);
        assertTrue(tick().stream().noneMatch(line -> line.contains("map_ask")), "asked less than a second ago");
        Thread.sleep(1000);
        batch.center(-200, -200);
        draw(batch, -200, -200);
        assertTrue(tick().contains("[server] map: 1 chunks of minecraft:overworld for Dev"));
    }
}

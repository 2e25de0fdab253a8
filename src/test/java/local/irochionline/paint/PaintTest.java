/*
 * The painting jobs through the example host: a 2×1 easel session painted with two tools, one
 * stroke undone and saved reaches the game server, whose result comes back to the screen; a
 * picture hung on a wall is fetched and drawn with its pixels, a second one finds its place taken, and breaking it drops
 * its item; a picture the server puts in Dev's hand reaches his client, which boxes where it would hang instead of the
 * looked-at block's outline, red while one block holds only half of it.
 */
package local.irochionline.paint;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import example.Main;
import host.Host;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class PaintTest {
    private static final Host HOST = Main.start();

    private static boolean logged(String start) {
        return Host.LOG.stream().anyMatch(line -> line.startsWith(start));
    }

    @Test
    void paintedUndoneAndSavedTheUploadReachesTheServerAndTheResultComesBack() {
        HOST.calls.get("paint").accept("2 1");
        HOST.frame();
        // the new picture's size: 128 a side, then make
        HOST.click(348, 271, 0);
        HOST.click(603, 326, 0);
        HOST.frame();
        HOST.drag(150, 200, 300, 250, 0);
        HOST.click(80, 129, 0);
        HOST.frame();
        HOST.drag(160, 210, 280, 240, 0);
        assertTrue(HOST.frame().contains("\"되돌리기 2/30\""));
        HOST.click(577, 39, 0);
        int before = Host.LOG.size();
        HOST.click(743, 496, 0);
        HOST.tick(1);

        String frame = HOST.frame();
        assertTrue(frame.contains("\"되돌리기 1/30\""), frame);
        assertTrue(frame.contains("\"저장했어요\""), frame);
        var log = Host.LOG.subList(before, Host.LOG.size());
        assertTrue(log.stream().anyMatch(l -> l.startsWith("[net] C->S irochionline:paint_upload")), log.toString());
        assertTrue(log.stream().anyMatch(l -> l.matches("\\[server] Dev uploaded picture [0-9a-f]{32} \\(128×64, 1 part\\(s\\), mode 0\\)")), log.toString());
        assertTrue(log.stream().anyMatch(l -> l.startsWith("[net] S->C irochionline:paint_result")), log.toString());
        HOST.minecraft.setScreen(null);
    }

    @Test
    void aPictureTheServerPutsInHandReachesTheClientWhosePreviewTakesTheOutlinesPlace() {
        HOST.block(0, 65, 3, "stone");
        try {
            HOST.tick(1);
            assertTrue(HOST.frame().contains("world lines[null]: 24 vertices, colours [0.00/0.00/0.00]\n"), "the looked-at block's outline");
            HOST.key("2");
            HOST.tick(2);
            HOST.server.player.setItemInHand(InteractionHand.MAIN_HAND, PictureData.stack(new PictureData("0f", 2, 1, true, "")));
            HOST.tick(1);
            String frame = HOST.frame();
            assertTrue(frame.contains("MAIN_HAND hand 1 item.irochionline.picture"), frame);
            // One block holds only half of the 2×1 picture: it would not hang there.
            assertTrue(frame.contains("world lines[null]: 24 vertices, colours [1.00/0.25/0.25]\n"), frame);
            HOST.block(-1, 65, 3, "stone");
            HOST.tick(1);
            frame = HOST.frame();
            assertTrue(frame.contains("world lines[null]: 24 vertices, colours [1.00/1.00/1.00]\n"), frame);
            // A new level's client player gets the inventory the server keeps, with the selected slot.
            HOST.travel("minecraft:overworld");
            assertTrue(ItemStack.matches(HOST.server.player.getMainHandItem(), HOST.minecraft.player.getMainHandItem()), "after a travel");
        } finally {
            HOST.server.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            HOST.key("1");
            HOST.tick(1);
            HOST.block(0, 65, 3, "air");
            HOST.block(-1, 65, 3, "air");
            HOST.tick(1);
        }
    }

    @Test
    void aHungPictureIsFetchedAndDrawnWithItsPixelsAndBreakingItDropsItsItem() {
        byte paint = Paints.code(15, Paints.BASE_LEVEL);
        String id = "00112233445566778899aabbccddeeff";
        Main.PAINT.pictures.put(id, new PaintNet.Pixels(id, 1, 2, 1, new byte[] {paint, Paints.EMPTY}));
        HOST.server.player.setItemInHand(InteractionHand.MAIN_HAND, PictureData.stack(new PictureData(id, 2, 1, true, "")));
        HOST.block(0, 64, 6, "grass_block");
        HOST.block(-1, 64, 6, "grass_block");
        try {
            HOST.use(0, 64, 6, "north");
            assertTrue(logged("[server] Dev hangs picture " + id + " at 0,64,5 facing NORTH"));
            PictureEntity picture = null;
            for (var entity : HOST.minecraft.level.entitiesForRendering()) {
                if (entity instanceof PictureEntity hung && hung.pictureId().equals(id)) {
                    picture = hung;
                }
            }
            assertEquals(2, picture.blocksWide());
            // The place is taken: a second picture there is not hung, and stays in hand.
            HOST.server.player.setItemInHand(InteractionHand.MAIN_HAND, PictureData.stack(new PictureData(id, 2, 1, true, "")));
            HOST.use(0, 64, 6, "north");
            assertTrue(Host.LOG.contains("[server] Dev used irochionline:picture on 0 64 6 north: FAIL"), Host.LOG.toString());
            assertEquals(1, HOST.server.player.getMainHandItem().getCount());
            HOST.server.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);

            String frame = HOST.frame();
            assertTrue(logged("[server] Dev fetches picture " + id));
            assertTrue(frame.contains("world entity_solid[irochionline:picture/" + id + "/1]: 4 vertices"), frame);
            assertTrue(frame.contains("entity PictureEntity " + picture.getId()), frame);
            var image = ((DynamicTexture) HOST.minecraft.getTextureManager()
                    .getTexture(ResourceLocation.fromNamespaceAndPath("irochionline", "picture/" + id + "/1"))).getPixels();
            int argb = Paints.argb(paint);
            assertEquals((argb & 0xff00ff00) | (argb & 0xff) << 16 | (argb >> 16) & 0xff, image.getPixelRGBA(0, 0));

            int before = Host.LOG.size();
            HOST.attack(picture.getId());
            var log = Host.LOG.subList(before, Host.LOG.size());
            int broken = picture.getId();
            assertTrue(log.stream().anyMatch(l -> l.startsWith("[server] entity " + broken + " dropped Picture at ")), log.toString());
            // The drop is an item entity, which reaches the client with its stack.
            ItemEntity drop = null;
            for (var entity : HOST.minecraft.level.entitiesForRendering()) {
                if (entity instanceof ItemEntity item) drop = item;
            }
            assertEquals(id, PictureData.of(drop.getItem()).id(), log.toString());
            HOST.tick(1);
            assertNull(HOST.minecraft.level.getEntity(picture.getId()));
        } finally {
            HOST.block(0, 64, 6, "air");
            HOST.block(-1, 64, 6, "air");
        }
    }
}

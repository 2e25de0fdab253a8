/*
 * ModelBox through the example host: a wild pidgeot (as the README's `wild pidgeot 5 0.5 65 3.5`) scaled up has its
 * hitbox from PokemonSizeMixin's bounding box, and the collider ModelBox gives is that box around its position.
 */
package local.irochibattle.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity;

import example.Main;
import host.Host;
import local.irochibattle.client.ModelBox.Box;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

class ModelBoxTest {
    private static final Host HOST = Main.start();

    @Test
    void scaledPokemonGivesItsHitboxAndCollider() throws Exception {
        HOST.run(new ByteArrayInputStream("wild pidgeot 5 0.5 65 3.5\n".getBytes(StandardCharsets.UTF_8)));
        // The log is copied and reversed so the newest "[host] wild pidgeot" line wins over
        // pidgeots that earlier tests spawned; the text after " is entity " is the id of the
        // client's copy.
        PixelmonEntity pidgeot = (PixelmonEntity) HOST.minecraft.level.getEntity(Integer.parseInt(List.copyOf(Host.LOG).reversed()
                .stream().filter(line -> line.startsWith("[host] wild pidgeot")).findFirst().orElseThrow().replaceAll(".* is entity ", "")));
        AABB small = pidgeot.getBoundingBox();
        // Only the bounding box read after this call is expected to reflect the scale; the one
        // read before serves as the unscaled reference.
        pidgeot.setPixelmonScale(2.0F);
        AABB big = pidgeot.getBoundingBox();
        // A scale of 2 must exactly double the height, within a small tolerance.
        assertEquals(small.getYsize() * 2, big.getYsize(), 1.0E-4);
        List<Box> boxes = ModelBox.boxes(pidgeot, 1.0F);
        // Exactly one box comes back for this pidgeot.
        assertEquals(1, boxes.size());
        var collider = ModelBox.colliders(pidgeot, 1.0F).get(0);
        // The collider is centred on the scaled bounding box, with half sizes equal to half its
        // extents.
        assertEquals(big.getCenter().y, collider.center.y, 1.0E-6);
        assertEquals(big.getCenter().x, collider.center.x, 1.0E-6);
        assertEquals(big.getXsize() / 2, collider.halfSize.x, 1.0E-6);
        assertEquals(big.getYsize() / 2, collider.halfSize.y, 1.0E-6);
    }
}

/*
 * A field boss fight from the host's `field start pidgeot`: the boss stands beside Dev, FieldState reaches FieldView,
 * ticks run the fight, hurt through Field.hurt the boss falls, and the fight ends with its outcome and the banner.
 */
package local.irochibattle.field;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;

import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity;

import example.Main;
import host.Host;
import local.irochibattle.client.FieldView;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

class FieldFightTest {
    private static final Host HOST = Main.start();

    @Test
    void theBossStandsAndFallsWithTheOutcomeAndTheBanner() throws Exception {
        HOST.calls.get("field").accept("start pidgeot");
        assertTrue(Host.LOG.contains("[server] field start true"));
        PixelmonEntity boss = (PixelmonEntity) HOST.server.level.getEntities(null, new AABB(-50, 0, -50, 50, 200, 50),
                local.irochibattle.field.Field::boss).get(0);
        assertEquals(boss.getId(), view("boss"));
        HOST.tick(60);
        assertTrue(local.irochibattle.field.Field.active(HOST.server.player) && boss.isAlive());
        assertTrue(local.irochibattle.field.Field.hurt(boss, HOST.server.level.damageSources().mobAttack(HOST.server.player), 10000f));
        HOST.tick(100);
        assertFalse(local.irochibattle.field.Field.active(HOST.server.player));
        assertTrue(Host.LOG.contains("[net] S->C irochionline:banner (34 bytes)"));
        assertEquals(false, view("on"));
        HOST.calls.get("field").accept("outcome");
        assertTrue(Host.LOG.getLast().startsWith("[server] field outcome [1, "), Host.LOG.getLast());
    }

    private static Object view(String name) throws Exception {
        Field field = FieldView.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }
}

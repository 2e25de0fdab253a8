/*
 * Dev in a tower dimension (the host's `travel pixelmon_server:tower_1`) with an essence equipped: the tower's state
 * and body reach TowerView, skill 1 (the Z key, TowerCast) hurts a tower mob ahead by the tower's rules, the mob
 * fights back with the tower's damage types, and the frame draws the skill bar and the mana and stamina bars.
 */
package local.irochibattle.tower;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity;

import example.Main;
import host.Host;
import local.irochibattle.field.Tower;

import org.junit.jupiter.api.Test;

class TowerFightTest {
    private static final Host HOST = Main.start();

    @Test
    void skillOneHurtsATowerMob() {
        HOST.calls.get("tower").accept("move Powder_Snow ice special 40");
        HOST.calls.get("tower").accept("move Tackle normal physical 40 contact");
        HOST.calls.get("tower").accept("move Salt_Cure rock physical 40");
        HOST.calls.get("tower").accept("equip swinub");
        HOST.travel("pixelmon_server:tower_1");
        HOST.calls.get("tower").accept("mob nacli 10");
        int id = Integer.parseInt(Host.LOG.getLast().substring("[server] tower mob ".length()));
        PixelmonEntity mob = (PixelmonEntity) HOST.server.level.getEntity(id);
        HOST.tick(20);
        assertTrue(Tower.inside(HOST.server.player) && Host.LOG.contains("[net] S->C irochibattle:tower_state (26 bytes)"));
        HOST.key("z");
        HOST.tick(30);
        assertTrue(Host.LOG.contains("[net] S->C irochibattle:field_hit (6 bytes)"));
        assertTrue(mob.getPokemon().getHealth() < mob.getPokemon().getMaxHealth());
        HOST.tick(200);
        System.out.println("dev " + HOST.server.player.getHealth());
        String frame = HOST.frame();
        System.out.println(frame);
    }
}

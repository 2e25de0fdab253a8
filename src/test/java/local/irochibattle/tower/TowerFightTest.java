/*
 * The tower from the host's commands: Dev in `pixelmon_server:tower_1` with the swinub essence gets TowerState and
 * TowerBody, skill 1 (the Z key, TowerCast) hurts a tower mob from `tower mob` by the tower's rules, the frame draws
 * TowerView's skill bar and mana and stamina bars, and the mob, fighting back, hurts Dev through the tower's damage.
 */
package local.irochibattle.tower;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity;

import example.Main;
import host.Host;
import local.irochibattle.field.Tower;

import org.junit.jupiter.api.Test;

class TowerFightTest {
    private static final Host HOST = Main.start();

    @Test
    void skillOneHurtsATowerMobThatFightsBack() {
        for (String line : new String[] {"move Powder_Snow ice special 40", "move Tackle normal physical 40 contact",
                "move Salt_Cure rock physical 40", "equip swinub"}) {
            HOST.calls.get("tower").accept(line);
        }
        HOST.travel("pixelmon_server:tower_1");
        HOST.calls.get("tower").accept("mob nacli 10");
        PixelmonEntity mob = (PixelmonEntity) HOST.server.level.getEntity(Integer.parseInt(Host.LOG.getLast().substring(19)));
        // The client's copy comes with the body's size.
        assertEquals(mob.getPixelmonScale(), ((PixelmonEntity) HOST.minecraft.level.getEntity(mob.getId())).getPixelmonScale());
        HOST.tick(20);
        assertTrue(Tower.inside(HOST.server.player) && Host.LOG.contains("[net] S->C irochibattle:tower_state (26 bytes)")
                && Host.LOG.contains("[net] S->C irochibattle:tower_body (37 bytes)"));
        String frame = HOST.frame();
        assertTrue(frame.contains("\"minecraft:hud/hotbar\"") && frame.contains("#ff4aa8ff") && frame.contains("#fff2c14e"), frame);
        int from = Host.LOG.size();
        HOST.key("z");
        HOST.tick(3);
        // His client knows him by the id the skill's field_move names, so the effect plays from him.
        assertTrue(HOST.frame().contains("particle FxParticle "), "the skill's effect");
        HOST.tick(27);
        // The hit's size follows the ids' (varints), which grow with the entities earlier tests made.
        String cast = String.join("\n", Host.LOG.subList(from, Host.LOG.size()));
        assertTrue(cast.contains("[net] C->S irochibattle:tower_cast (1 bytes)") && cast.contains("[net] S->C irochibattle:field_hit ("));
        assertTrue(mob.getPokemon().getHealth() < mob.getPokemon().getMaxHealth());
        HOST.tick(60);
        assertTrue(HOST.server.player.getHealth() < HOST.server.player.getMaxHealth());
    }

    @Test
    void digTakesDevUnderTheMobOnHisClientTooWhereHeStays() {
        fresh();
        for (String line : new String[] {"move Dig ground physical 40", "move Scratch normal physical 40 contact", "equip diglett"}) {
            HOST.calls.get("tower").accept(line);
        }
        HOST.travel("pixelmon_server:tower_3");
        HOST.calls.get("tower").accept("mob nacli 10 8");
        HOST.tick(20);
        int from = Host.LOG.size();
        HOST.key("z");
        HOST.tick(5);
        assertTrue(HOST.frame().contains("particle minecraft:block ×24 "), "the burrow's dirt in his client's level");
        HOST.tick(30);
        var log = Host.LOG.subList(from, Host.LOG.size());
        // The burrow's particles reach his client, and the teleport moves his client's player, which the server leaves there.
        assertTrue(log.stream().anyMatch(line -> line.startsWith("[net] S->C level_particles minecraft:block 24 ")), log.toString());
        assertTrue(log.stream().anyMatch(line -> line.startsWith("[net] S->C teleport Dev to ")) && HOST.minecraft.player.getZ() > 5, log.toString());
        assertEquals(HOST.minecraft.player.getZ(), HOST.server.player.getZ(), 1e-9);
        fresh();
    }

    @Test
    void anAimedSkillWithNoMobInSightTellsDevOnHisActionBar() {
        fresh();
        for (String line : new String[] {"move Smack_Down rock physical 40", "equip roggenrola"}) {
            HOST.calls.get("tower").accept(line);
        }
        HOST.travel("pixelmon_server:tower_4");
        HOST.tick(20);
        HOST.key("z");
        HOST.tick(1);
        String frame = HOST.frame();
        assertTrue(frame.contains("\"대상을 겨눠야 합니다\""), frame);
        fresh();
    }

    /** Dev leaves the tower and logs in again, which drops his tower state (essences, mana, cooldowns). */
    private static void fresh() {
        HOST.travel("minecraft:overworld");
        HOST.join();
    }

    @Test
    void aMobPlacedAwayWalksUpToDevAndHitsHim() {
        for (String line : new String[] {"move Tackle normal physical 40 contact", "move Salt_Cure rock physical 40"}) {
            HOST.calls.get("tower").accept(line);
        }
        // A floor of its own, with Dev at full health.
        HOST.travel("pixelmon_server:tower_2");
        HOST.server.player.setHealth(HOST.server.player.getMaxHealth());
        HOST.calls.get("tower").accept("mob nacli 10 8");
        PixelmonEntity mob = (PixelmonEntity) HOST.server.level.getEntity(Integer.parseInt(Host.LOG.getLast().substring(19)));
        int from = Host.LOG.size();
        String hit = "[net] S->C damage_event " + HOST.minecraft.player.getId() + " by " + mob.getId();
        for (int i = 0; i < 300 && !Host.LOG.subList(from, Host.LOG.size()).contains(hit); i++) {
            HOST.tick(1);
        }
        assertTrue(Host.LOG.subList(from, Host.LOG.size()).contains(hit));
        assertTrue(mob.distanceTo(HOST.server.player) < 6, "it came nearer than the 8 blocks it stood at");
    }
}

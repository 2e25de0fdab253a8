/*
 * NeoForge's events in the tower, posted by the host where the game posts them: a falling hit's CriticalHitEvent
 * (Combat.onCritical: a fighter's is no critical hit), a raised shield's LivingShieldBlockEvent (Combat.onShield: a
 * tower hit is blocked in part), the server's equipment check's LivingEquipmentChangeEvent (Tower.onEquipment: the
 * fighter's stats are new at once), Dev's LivingJumpEvent on the client (TowerView.onJump: a higher jump) and the
 * inventory's GatherEffectScreenTooltipsEvent (TowerView.onEffectTooltip: a moodle's name and the server's tip lines);
 * a moodle's card names its stage in the game's numerals, in Korean too; an effect that /effect gives shows its icon in
 * the tower's HUD, which stays in place frame after frame; the effects the command gives by id list the shorter first;
 * Epic Fight's mode tick of Dev's patch (IrochiBattle's TICK_EPICFIGHT_MODE listener: it runs only in a tower fight off
 * a Pokémon).
 */
package local.irochibattle.field;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity;

import example.Main;
import example.RideServer;
import host.Host;

import org.junit.jupiter.api.Test;

class TowerEventsTest {
    private static final Host HOST = Main.start();

    /** A tower mob a block and a half ahead of Dev, by its entity id. */
    private static int mob() {
        HOST.calls.get("tower").accept("mob nacli 10");
        return Integer.parseInt(Host.LOG.getLast().substring(19));
    }

    /** The mob leaves, so no later test meets it. */
    private static void gone(int mob) {
        HOST.server.level.getEntity(mob).discard();
    }

    /** Dev attacks the entity while falling; what was logged since. */
    private static String fallingHit(int id) {
        int from = Host.LOG.size();
        HOST.attack(id, true);
        return String.join("\n", Host.LOG.subList(from, Host.LOG.size()));
    }

    @Test
    void aFallingHitIsCriticalButNotAFightersInTheTower() {
        HOST.tick(1);
        int outside = mob();
        assertTrue(fallingHit(outside).contains("[net] S->C animate " + outside + " critical_hit"));
        gone(outside);
        HOST.travel("pixelmon_server:tower_1");
        HOST.tick(1);
        int inside = mob();
        String hit = fallingHit(inside);
        assertTrue(hit.contains("[net] S->C damage_event " + inside) && !hit.contains("critical_hit"), hit);
        gone(inside);
        HOST.travel("minecraft:overworld");
        HOST.tick(1);
    }

    @Test
    void aRaisedShieldBlocksPartOfATowerHit() {
        HOST.calls.get("tower").accept("move Tackle normal physical 40 contact");
        HOST.calls.get("tower").accept("move Salt_Cure rock physical 40");
        HOST.travel("pixelmon_server:tower_2");
        HOST.calls.get("guard").accept("");
        int mob = mob();
        int from = Host.LOG.size();
        Matcher match = Pattern.compile("\\[server] Dev's shield blocked ([\\d.]+) of ([\\d.]+)").matcher("");
        for (int tick = 0; tick < 200 && !match.find(); tick++) {
            HOST.tick(1);
            match.reset(String.join("\n", Host.LOG.subList(from, Host.LOG.size())));
        }
        // Combat.onShield: the block's share of a tower hit comes from Dev's stats and shield, not the whole hit.
        assertTrue(Double.parseDouble(match.group(1)) < Double.parseDouble(match.group(2)), match.group());
        HOST.calls.get("guard").accept("none");
        gone(mob);
        HOST.travel("minecraft:overworld");
        HOST.tick(1);
    }

    /** How far the rival's hit knocks Dev back from standing, past the last hurt's cooldown. */
    private static double knockedBack() {
        HOST.server.player.setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
        HOST.server.player.invulnerableTime = 0;
        HOST.calls.get("duel").accept("hit");
        return Double.parseDouble(Host.LOG.getLast().substring(Host.LOG.getLast().lastIndexOf(' ') + 1));
    }

    @Test
    void aChangedArmourPieceGivesTheFighterNewStatsAtOnce() {
        HOST.travel("pixelmon_server:tower_3");
        HOST.calls.get("duel").accept("Rival");
        HOST.tick(1);
        // The next tick is no whole second (when the tower renews every fighter's stats anyway).
        HOST.tick((Tower.now() + 1) % 20 == 0 ? 1 : 0);
        // Dev takes two hits whatever health earlier tests left him.
        HOST.server.player.setHealth(HOST.server.player.getMaxHealth());
        double before = knockedBack();
        HOST.calls.get("wear").accept("Dev chest minecraft:iron_chestplate");
        HOST.tick(1);
        // An iron piece weighs a quarter of the set's 10, and a heavier fighter is knocked back less.
        assertTrue(knockedBack() < before, Host.LOG.getLast());
        HOST.calls.get("duel").accept("end");
        HOST.calls.get("wear").accept("Dev chest minecraft:air");
        HOST.travel("minecraft:overworld");
        HOST.tick(1);
    }

    /** How high Dev's jump (jump key held, off a block under his feet) rises in 20 ticks. */
    private static double jump() {
        HOST.block(0, 63, 0, "grass_block");
        HOST.key("space", "down");
        double top = 0;
        for (int tick = 0; tick < 20; tick++) {
            HOST.tick(1);
            top = Math.max(top, HOST.minecraft.player.getY() - 64);
        }
        HOST.key("space", "up");
        HOST.tick(20);
        return top;
    }

    @Test
    void aJumpInTheTowerRisesByItsJumpStrength() {
        float health = HOST.server.player.getHealth();
        double plain = jump();
        // The server counts the fall from his client's moves (doCheckFallDamage): a jump's 1.25 blocks hurt no one.
        assertTrue(HOST.server.player.getHealth() >= health);
        HOST.travel("pixelmon_server:tower_4");
        HOST.tick(1);
        HOST.send("irochibattle:tower_state", "varint:10 varint:10 varint:0 float:1.5 float:4");
        assertEquals(1.5, jump() / plain, 0.05);
        HOST.travel("minecraft:overworld");
        HOST.tick(1);
    }

    @Test
    void aMoodlesTooltipIsItsStageAndTheServersTips() {
        HOST.travel("pixelmon_server:tower_5");
        HOST.tick(20);
        HOST.key("e");
        HOST.tick(1);
        Matcher icon = Pattern.compile("texture (\\d+),(\\d+) 16x16 #ffffffff \"irochibattle:well_fed\"").matcher(HOST.frame());
        assertTrue(icon.find());
        HOST.hover(net.minecraft.world.item.ItemStack.EMPTY, Integer.parseInt(icon.group(1)) + 30, Integer.parseInt(icon.group(2)) + 8);
        String frame = HOST.frame();
        assertTrue(frame.contains("\"Well Fed\"") && frame.contains("\"주는 피해 +5%\""), frame);
        HOST.key("escape");
        HOST.travel("minecraft:overworld");
        HOST.tick(1);
    }

    @Test
    void aMoodlesCardNamesALaterStageInTheGamesNumerals() {
        HOST.travel("pixelmon_server:tower_1");
        HOST.calls.get("food").accept("10");
        HOST.tick(20);
        HOST.key("e");
        HOST.tick(1);
        String frame = HOST.frame();
        // In Korean, laid over English, the card keeps the game's numerals.
        HOST.language("ko_kr");
        String korean = HOST.frame();
        HOST.language("en_us");
        HOST.key("escape");
        HOST.calls.get("food").accept("20");
        HOST.travel("minecraft:overworld");
        HOST.tick(1);
        // Hungry at stage 2 (amplifier 1): the card reads the game's enchantment.level.2.
        assertTrue(frame.contains("\"Hungry II\""), frame);
        assertTrue(korean.contains("\"허기 II\""), korean);
    }

    @Test
    void anEffectTheCommandGivesShowsItsIconInTheTowerHudInOnePlace() {
        HOST.travel("pixelmon_server:tower_5");
        HOST.chat("/effect give Dev minecraft:poison 30");
        HOST.tick(20);
        String first = HOST.frame();
        String second = HOST.frame();
        HOST.chat("/effect clear Dev minecraft:poison");
        HOST.travel("minecraft:overworld");
        HOST.tick(1);
        // The poison's icon, its seconds left beside it (his client counts them down), and the moodle's, where they were the
        // frame before.
        assertTrue(first.contains("\"minecraft:poison\"") && first.contains("\"29\""), first);
        assertEquals(first.lines().filter(line -> line.contains("effect_background")).toList(),
                second.lines().filter(line -> line.contains("effect_background")).toList());
    }

    @Test
    void theCommandsEffectsByIdListTheShorterFirstByTheirNames() {
        HOST.travel("pixelmon_server:tower_5");
        HOST.chat("/effect give Dev minecraft:poison 30");
        HOST.chat("/effect give Dev minecraft:slowness 10");
        HOST.tick(20);
        HOST.key("e");
        HOST.tick(1);
        String frame = HOST.frame();
        HOST.key("escape");
        HOST.chat("/effect clear Dev minecraft:poison");
        HOST.chat("/effect clear Dev minecraft:slowness");
        HOST.travel("minecraft:overworld");
        HOST.tick(1);
        // Slowness (shorter) before poison, then the endless moodle; the names are the game's.
        int slowness = frame.indexOf("\"Slowness\""), poison = frame.indexOf("\"Poison\"");
        assertTrue(slowness >= 0 && slowness < poison && poison < frame.indexOf("\"Well Fed\""), frame);
    }

    @Test
    void epicFightsModeTickRunsInATowerFightButNotOutsideNorOnAPokemon() throws Exception {
        HOST.tick(1);
        int from = Host.LOG.size();
        HOST.travel("pixelmon_server:tower_1");
        HOST.tick(1);
        PixelmonEntity mount = RideServer.out(HOST, "pidgeot", 0.5, 64, 3.5);
        HOST.run(new ByteArrayInputStream(("interact " + mount.getId() + "\ntick\nkey left_shift down\ntick 2\nkey left_shift up\ntick\n").getBytes(StandardCharsets.UTF_8)));
        mount.discard();
        HOST.travel("minecraft:overworld");
        HOST.tick(1);
        List<String> ticks = Host.LOG.subList(from, Host.LOG.size()).stream().filter(line -> line.startsWith("[epicfight] Dev's")).toList();
        assertEquals(List.of("runs", "is cancelled", "runs", "is cancelled"), ticks.stream().map(line -> line.substring(line.lastIndexOf("tick ") + 5)).toList());
    }
}

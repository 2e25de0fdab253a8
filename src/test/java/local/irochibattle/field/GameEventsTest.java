/*
 * The game's events from the host's commands, each to the listener that joins it: a rival joining the tower is fitted to
 * its balance at once and Dev's send-out is announced (EntityJoinLevelEvent), Dev's arrow in the tower is no critical one,
 * his regeneration is scaled back by the balance and cut by his bleeding (LivingHealEvent), his death in a field fight
 * is cancelled and the fight lost and a battling Pokémon's death reported as fainted, once (LivingDeathEvent), a dead
 * entity's client copy removed a second later unless Linger keeps its body, his
 * knockback follows his weight (LivingKnockBackEvent), his client walks him at the speed an effect and his essences give
 * him on the server,
 * a field boss loaded from disk, a new body its fight does not hold, is kept out and the fight ends (EntityJoinLevelEvent)
 * while a Pokémon no fight holds is let in and reaches the client,
 * a mob's blast near him with damp is cancelled (ExplosionEvent.Start), a cleared effect cures its status
 * (MobEffectEvent.Remove), an effect's end and its clear reach the client and a travel sends it again, a ball at the
 * field boss is refused (CaptureEvent.StartCapture), and the server's stop finishes the field fight and closes the settle
 * window (ServerStoppingEvent, ServerStoppedEvent).
 */
package local.irochibattle.field;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import com.pixelmonmod.pixelmon.api.storage.PlayerPartyStorage;
import com.pixelmonmod.pixelmon.client.storage.ClientStorageManager;

import example.BattleServer;
import example.Main;
import host.Host;
import host.Network;
import local.irochibattle.battle.Settle;
import local.irochibattle.net.Net;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

class GameEventsTest {
    private static final Host HOST = Main.start();

    private static String run(String command, String rest) {
        HOST.calls.get(command).accept(rest);
        return Host.LOG.getLast();
    }

    private static boolean logged(int from, String start) {
        return Host.LOG.subList(from, Host.LOG.size()).stream().anyMatch(line -> line.startsWith(start));
    }

    private static int mob(String species, int ahead) {
        return Integer.parseInt(run("tower", "mob " + species + " 10 " + ahead).substring("[server] tower mob ".length()));
    }

    @AfterAll
    static void devLeavesUnhurtWithNoParty() {
        // The test classes after this one find Dev unhurt and his party empty, not with the hurts and the pidgeot sent out here.
        HOST.server.player.setHealth(HOST.server.player.getMaxHealth());
        PlayerPartyStorage.of(HOST.server.player).retrieveAll("test");
        PlayerPartyStorage.of(HOST.server.player).party.clear();
        ClientStorageManager.party().party.clear();
    }

    @Test
    void aRivalJoiningTheTowerIsFittedAtOnceAndASendOutIsAnnounced() {
        HOST.travel("pixelmon_server:tower_3");
        run("duel", "Rival");
        assertEquals("[server] Rival health 100.0", run("duel", "health"));
        run("duel", "end");
        HOST.travel("minecraft:overworld");
        if (!run("sendout", "").contains("sent out")) run("sendout", "");
        int from = Host.LOG.size();
        HOST.tick(1);
        assertTrue(logged(from, "[net] S->C irochibattle:sent_out"));
        run("sendout", "");
    }

    @Test
    void devsArrowInTheTowerIsNoCriticalArrow() {
        HOST.travel("pixelmon_server:tower_1");
        int mob = mob("nacli", 3);
        HOST.tick(20);
        String arrow = run("field", "arrow " + mob);
        assertTrue(arrow.startsWith("[server] field arrow ") && !arrow.endsWith("crit"), arrow);
        HOST.stop();
        HOST.travel("minecraft:overworld");
    }

    @Test
    void devsRegenerationInTheTowerIsScaledBackByTheBalance() {
        HOST.travel("pixelmon_server:tower_3");
        run("duel", "Rival");
        HOST.tick(20);
        run("duel", "hit");
        float hurt = HOST.server.player.getHealth();
        HOST.tick(20);
        // Balance.heal heals a fifth of the 0.2 a second, Balance.onHeal five times that, Tower.onHeal by recovery 1.
        assertEquals(hurt + 0.2f, HOST.server.player.getHealth(), 1e-3f);
        run("duel", "end");
        HOST.travel("minecraft:overworld");
    }

    @Test
    void devsHealInTheTowerIsCutByHisBleeding() {
        run("tower", "move Air_Cutter flying special 40");
        HOST.travel("pixelmon_server:tower_3");
        mob("noibat", 4);
        HOST.tick(1);
        HOST.server.player.setHealth(HOST.server.player.getMaxHealth());
        Bleed bleed = Tower.fighter(HOST.server.player).bleed;
        for (int tick = 0; tick < 200 && bleed.cut() == 0; tick++) HOST.tick(1);
        assertTrue(bleed.cut() > 0);
        while ((Tower.now() + 1) % 20 != 0) HOST.tick(1);
        float before = HOST.server.player.getHealth();
        HOST.tick(1);
        // The whole second's bleed takes its share of his health, and his regeneration of 0.2 is cut by the stage.
        double dot = HOST.server.player.getMaxHealth() * TowerRules.get().bleed.ticks.get(bleed.stage() - 2);
        assertEquals(before - dot + 0.2 * (1 - bleed.cut()), HOST.server.player.getHealth(), 1e-3);
        HOST.stop();
        HOST.travel("minecraft:overworld");
    }

    @Test
    @SuppressWarnings("unchecked")
    void devKilledInAFieldFightLivesAndLosesAndAKilledBattlerFaints() {
        HOST.travel("minecraft:overworld");
        run("field", "start pidgeot");
        HOST.tick(5);
        HOST.chat("/kill Dev");
        assertEquals(HOST.server.player.getMaxHealth(), HOST.server.player.getHealth());
        HOST.tick(100);
        assertTrue(run("field", "outcome").startsWith("[server] field outcome [0, "), Host.LOG.getLast());
        run("battle", "wild pidgeot 10");
        HOST.tick(2);
        int wild = BattleServer.battle.participants().get(1).getEntity().getId();
        // The payloads the client's handler gets, as the mod's codec decodes them.
        List<Net.Leaving> left = new ArrayList<>();
        Network.Registration leaving = Network.REGISTERED.get(Net.Leaving.TYPE.id());
        IPayloadHandler<Net.Leaving> client = (IPayloadHandler<Net.Leaving>) leaving.toClient();
        Network.REGISTERED.put(Net.Leaving.TYPE.id(), new Network.Registration(leaving.type(), leaving.codec(), leaving.version(),
                (IPayloadHandler<Net.Leaving>) (payload, context) -> { left.add(payload); client.handle(payload, context); }, leaving.toServer()));
        HOST.chat("/kill " + wild);
        int mine = BattleServer.mine.getId();
        HOST.chat("/kill " + mine);
        String summoned = run("summon", "pidgeot 0 64 20");
        int stray = Integer.parseInt(summoned.substring(summoned.indexOf("entity ") + 7, summoned.length() - 1));
        HOST.chat("/kill " + stray);
        // A second after their deaths the level has let all go, so the battle's end reports neither again; the client is
        // told to remove each: the stray's copy goes, Linger keeps the fainted battler's body drawn.
        HOST.tick(20);
        assertTrue(Host.LOG.contains("[net] S->C remove_entities " + mine), Host.LOG.toString());
        assertNull(HOST.minecraft.level.getEntity(stray));
        assertNotNull(HOST.minecraft.level.getEntity(mine));
        run("battle", "end");
        Network.REGISTERED.put(Net.Leaving.TYPE.id(), leaving);
        assertEquals(List.of(new Net.Leaving(wild, true, -1), new Net.Leaving(mine, true, -1)), left);
    }

    @Test
    void devsKnockbackFollowsHisWeight() {
        run("tower", "equip diglett");
        HOST.travel("pixelmon_server:tower_3");
        run("duel", "Rival");
        HOST.tick(20);
        // The hurt's 0.4, by 1 + 58 × 0.008 for diglett's weight of -58.
        assertTrue(run("duel", "hit").endsWith("knocked back 0.59"), Host.LOG.getLast());
        run("duel", "end");
        run("tower", "equip");
        HOST.travel("minecraft:overworld");
    }

    @Test
    void devWalksOnHisClientAtTheSpeedHisEffectsAndEssencesGiveHimOnTheServer() {
        HOST.travel("pixelmon_server:tower_6");
        HOST.tick(5);
        double plain = walk();
        HOST.chat("/effect give Dev irochibattle:timid 30");
        double timid = walk();
        HOST.chat("/effect clear Dev irochibattle:timid");
        double cleared = walk();
        run("tower", "equip diglett");
        HOST.tick(20);
        double diglett = walk();
        run("tower", "equip");
        HOST.travel("minecraft:overworld");
        // Timid's 10 % more, gone with it; diglett's movement speed of 7.
        assertEquals(1.1, timid / plain, 0.01);
        assertEquals(plain, cleared, 0.01);
        assertEquals(1.07, diglett / plain, 0.01);
    }

    /** How far Dev's client walks him on 10 ticks of W and 10 more to stop. */
    private static double walk() {
        double from = HOST.minecraft.player.getZ();
        HOST.key("w", "down");
        HOST.tick(10);
        HOST.key("w", "up");
        HOST.tick(10);
        return HOST.minecraft.player.getZ() - from;
    }

    @Test
    void aMobsBlastNearDevWithDampIsCancelled() {
        run("tower", "equip wooper");
        HOST.travel("pixelmon_server:tower_1");
        int mob = mob("nacli", 3);
        HOST.tick(20);
        float before = HOST.server.player.getHealth();
        run("explode", mob + " 3");
        assertEquals(before, HOST.server.player.getHealth());
        HOST.stop();
        run("tower", "equip");
        HOST.travel("minecraft:overworld");
    }

    @Test
    void aClearedEffectCuresItsStatus() {
        run("tower", "move Mud_Bomb ground special 40");
        HOST.travel("pixelmon_server:tower_1");
        mob("wooper", 8);
        for (int tick = 0; tick < 200 && !HOST.server.player.hasEffect(MobEffects.BLINDNESS); tick++) HOST.tick(1);
        assertTrue(Tower.fighter(HOST.server.player).status.has("실명"));
        HOST.chat("/effect clear Dev minecraft:blindness");
        assertFalse(Tower.fighter(HOST.server.player).status.has("실명"));
        HOST.stop();
        HOST.travel("minecraft:overworld");
    }

    @Test
    void anEffectWearsOffAndItsEndAndItsClearReachTheClientAndATravelSendsItAgain() {
        HOST.travel("minecraft:overworld");
        HOST.chat("/effect give Dev minecraft:blindness 1");
        HOST.chat("/effect give Dev minecraft:poison 30");
        assertTrue(HOST.minecraft.player.hasEffect(MobEffects.BLINDNESS));
        HOST.tick(20);
        assertFalse(HOST.server.player.hasEffect(MobEffects.BLINDNESS) || HOST.minecraft.player.hasEffect(MobEffects.BLINDNESS));
        HOST.travel("pixelmon_server:tower_1");
        assertTrue(HOST.minecraft.player.hasEffect(MobEffects.POISON));
        HOST.chat("/effect clear Dev minecraft:poison");
        assertFalse(HOST.minecraft.player.hasEffect(MobEffects.POISON));
        HOST.travel("minecraft:overworld");
    }

    @Test
    void aBallAtTheFieldBossIsRefused() {
        HOST.travel("minecraft:overworld");
        run("field", "start pidgeot");
        Vec3 boss = HOST.server.level.getEntities(null, HOST.server.player.getBoundingBox().inflate(10), Field::boss).get(0).position();
        assertTrue(run("battle", "catch " + boss.x + " " + boss.y + " " + boss.z).endsWith("the capture was refused, the ball drops"),
                Host.LOG.getLast());
        HOST.stop();
    }

    @Test
    void aFieldBossLoadedFromDiskIsKeptOutAndItsFightEnds() {
        HOST.travel("minecraft:overworld");
        run("field", "start pidgeot");
        int boss = HOST.server.level.getEntities(null, HOST.server.player.getBoundingBox().inflate(10), Field::boss).get(0).getId();
        assertEquals("[server] entity " + boss + " reloaded: not let in", run("reload", String.valueOf(boss)));
        HOST.tick(5);
        assertFalse(Field.active(HOST.server.player));
        // A Pokémon no fight holds is let in again: the client gets the new entity in place of the old one.
        int wild = Integer.parseInt(run("summon", "pidgeot 0.5 65 3.5").replaceAll("\\D+", ""));
        int loaded = Integer.parseInt(run("reload", String.valueOf(wild)).replaceAll("\\D+", ""));
        HOST.tick(1);
        assertNotNull(HOST.minecraft.level.getEntity(loaded));
        assertNull(HOST.minecraft.level.getEntity(wild));
        HOST.server.level.getEntity(loaded).discard();
        HOST.tick(1);
        assertNull(HOST.minecraft.level.getEntity(loaded));
        HOST.stop();
    }

    @Test
    void theServersStopFinishesTheFieldFightAndClosesTheSettleWindow() {
        HOST.travel("minecraft:overworld");
        run("battle", "wild pidgeot 10");
        HOST.tick(2);
        run("battle", "end");
        assertTrue(Settle.ticksLeft(HOST.server.player) > 0);
        run("field", "start pidgeot");
        HOST.stop();
        assertFalse(Field.active(HOST.server.player));
        assertEquals(0, Settle.ticksLeft(HOST.server.player));
    }
}

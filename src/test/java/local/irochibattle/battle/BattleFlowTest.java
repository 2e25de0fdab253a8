/* Pixelmon's battle flow in the host goes through the members irochibattle's mixins join: a move's messages and data reach the client's battle manager (its bars move to the new health over ticks), its events the battle animations; the menu's revive and target pages answer Pixelmon's server. */
package local.irochibattle.battle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Set;

import com.pixelmonmod.pixelmon.api.battles.AttackCategory;
import com.pixelmonmod.pixelmon.api.battles.action.type.AttackBattleAction;
import com.pixelmonmod.pixelmon.api.pokemon.type.Type;
import com.pixelmonmod.pixelmon.api.storage.PlayerPartyStorage;
import com.pixelmonmod.pixelmon.api.util.helpers.NetworkHelper;
import com.pixelmonmod.pixelmon.battles.attacks.Attack;
import com.pixelmonmod.pixelmon.battles.attacks.ImmutableAttack;
import com.pixelmonmod.pixelmon.client.ClientProxy;
import com.pixelmonmod.pixelmon.comm.packetHandlers.battles.BattleActionPacket;

import example.BattleServer;
import example.Main;
import host.Host;
import local.irochibattle.client.BattleMenu;
import local.irochibattle.client.HitTiming;

import net.minecraft.core.Holder;

import org.junit.jupiter.api.Test;

/**
 * Runs scripted console lines on the shared host and checks how one battle move travels to the
 * client. It checks that the move's message waits until its effect begins, that the shown health
 * catches up with the server's over ticks, and that a three-hit move sends three animation
 * packets. It also checks that the revive and target pages send their answers to the server. Each
 * test reads Host.LOG, the rendered frame or the client's battle manager after a step. Most tests
 * end their battle with spare ticks and clear the party slots they set, because all of them share
 * the one host in HOST.
 */
class BattleFlowTest {
    /**
     * Started once when the class loads and shared by every test, so party slots, an open battle
     * or log lines left by one test are still there for the next.
     */
    private static final Host HOST = Main.start();

    /**
     * Hands the whole script to the host as one stream, with commands separated by \n: "battle
     * wild pidgeot 10\ntick 2" is two commands. The added newline closes the last command like the
     * others.
     */
    private static void run(String lines) throws Exception {
        HOST.run(new ByteArrayInputStream((lines + "\n").getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Counts only the log lines from index from onward that start with the prefix. With from = 10
     * and a log of 14 lines, only entries 10 to 13 are scanned. Taking from as Host.LOG.size()
     * just before a step limits the count to what that step logged.
     */
    private static long since(int from, String line) {
        return Host.LOG.subList(from, Host.LOG.size()).stream().filter(l -> l.startsWith(line)).count();
    }

    @Test
    void aMovesMessageWaitsForItsEffectAndItsHealthReachesTheClient() throws Exception {
        // Two ticks let the battle open on the client before Tackle is chosen. The single tick
        // after the move is too soon for its effect, so the message must still be held.
        run("battle wild pidgeot 10\ntick 2\nbattle move Tackle\ntick");
        // participants().get(1) is the wild side, and its first controlled Pokémon is the one
        // Tackle hits.
        var foe = BattleServer.battle.participants().get(1).controlledPokemon.get(0);
        assertTrue(HitTiming.dropping(foe.getPokemonUUID()), "HitTiming saw the drop");
        assertFalse(HOST.frame().contains("used Tackle!"), "held by MoveEffects.gate until its effect begins");
        // Thirty more ticks give the effect time to begin, which releases the held message.
        run("tick 30");
        assertTrue(HOST.frame().contains("\"pidgeot used Tackle!\""), "shown once the effect has begun");
        // The client's displayed health must equal the server's exact value, not a value still
        // moving toward it.
        assertEquals(foe.getHealth(), ClientProxy.battleManager.displayedEnemyPokemon[0].health.get(), "handlePokemonBattleData");
        // Ending the battle here keeps it from carrying into the next test on the shared host.
        run("battle end\ntick");
    }

    @Test
    void theShownHealthMovesOverTicksAndABarLeftMidwayIsSettledAfterTheBattle() throws Exception {
        // The trailing 3 is the same hit count that the multi-hit test matches against three
        // animation packets, so the drop is large.
        run("battle wild pidgeot 10\ntick 2\nbattle move Tackle 3");
        var foe = BattleServer.battle.participants().get(1).controlledPokemon.get(0);
        // Only one tick passes before the battle ends, which catches the bar partway through its
        // move.
        run("tick\nbattle end\ntick");
        var shown = ClientProxy.battleManager.displayedEnemyPokemon[0].health;
        // The value must lie strictly between the server's health and the maximum: the bar has
        // started moving but has not arrived.
        assertTrue(shown.get() > foe.getHealth() && shown.get() < foe.pokemon.getMaxHealth(), "left mid-way: " + shown.get());
        // Forty ticks after the battle let the bar finish on its own.
        run("tick 40");
        assertEquals(foe.getHealth(), shown.get(), "settled by HitTiming");
    }

    @Test
    void aMultiHitMovesEffectPlaysOncePerHit() throws Exception {
        run("battle wild pidgeot 10\ntick 2");
        // The log position is taken after the battle has opened, so its opening packets are not
        // counted among the three.
        int from = Host.LOG.size();
        run("battle move Tackle 3\ntick");
        assertEquals(3, since(from, "[net] S->C pixelmon StartBattleAnimationActionPacket to Dev"));
        // The effects and messages play out before the battle ends.
        run("tick 60\nbattle end\ntick 40");
    }

    /**
     * Reads BattleStaging's private static FOR_BATTLE set by reflection. get(null) works because
     * the field is static, and the set itself is returned, so each call shows its current
     * contents.
     */
    private static Set<?> forBattle() throws Exception {
        Field sent = BattleStaging.class.getDeclaredField("FOR_BATTLE");
        sent.setAccessible(true);
        return (Set<?>) sent.get(null);
    }

    @Test
    void theLeadIsSentOutForTheBattle() throws Exception {
        // Calls retrieveAll on the player's party first, so the lead checked below must be one the
        // battle itself sent out.
        PlayerPartyStorage.of(HOST.server.player).retrieveAll("test");
        run("battle wild pidgeot 10");
        assertTrue(forBattle().contains(BattleServer.mine), "PartyStorageMixin → BattleStaging.forBattle");
        // participants().get(1).getEntity() is the wild Pokémon's entity, which is staged through
        // the spawn event rather than the party path.
        assertTrue(forBattle().contains(BattleServer.battle.participants().get(1).getEntity()), "SpawnPixelmonEntityForBattleEvent.Post");
        run("tick 2\nbattle end\ntick 40");
    }

    @Test
    void revivalBlessingAsksWhichFaintedOneToReviveAndTheServerRevivesIt() throws Exception {
        // Slot 0 holds a pidgeot whose only move is revival_blessing, and slot 1 a fainted Eevee
        // (health:0). The move therefore has exactly one Pokémon to revive.
        HOST.calls.get("party").accept("0 species:pidgeot dex:18 level:10 moves:revival_blessing");
        HOST.calls.get("party").accept("1 species:Eevee dex:133 level:12 health:0");
        // key 1 picks the only move, and forty ticks let the turn play until the revive page
        // opens.
        run("battle wild pidgeot 10\ntick 2\nkey 1\ntick 40");
        // A frame is drawn before BattleMenu.debug is read, so the page reported is the one on
        // screen.
        HOST.frame();
        // The active pidgeot is listed as unselectable with the -✕ mark, and Eevee is choice 2,
        // which matches the key pressed next.
        assertTrue(BattleMenu.debug().startsWith("REVIVE | -✕pidgeot 출전 중 | 2:Eevee"), "ENFORCED_REVIVE: " + BattleMenu.debug());
        int from = Host.LOG.size();
        run("key 2\ntick");
        assertTrue(PlayerPartyStorage.of(HOST.server.player).party.get(1).getHealth() > 0, "EnforcedRevivePacket revived Eevee");
        // No action line for this battle may follow the revive choice: answering the page must not
        // resend the move.
        assertEquals(0, since(from, "[server] battle " + BattleServer.battle.battleIndex() + " action"), "the move is not chosen again");
        run("battle end\ntick 40");
        // Both slots are emptied for the tests that follow on the shared host.
        HOST.calls.get("party").accept("0 none");
        HOST.calls.get("party").accept("1 none");
    }

    @Test
    void aMoveInADoubleBattleAsksForItsTarget() throws Exception {
        HOST.calls.get("party").accept("0 species:pidgeot dex:18 level:10");
        // Builds Tackle by hand and adds it to the lead's moveset, so key 1 in the double battle
        // picks a move that needs a target.
        PlayerPartyStorage.of(HOST.server.player).party.get(0).getMoveset().add(new Attack(new ImmutableAttack("Tackle",
                new Holder.Reference<>(Type.NORMAL, new Type("normal", Color.GRAY)), AttackCategory.PHYSICAL, 40, 100, 35, true)));
        // A double battle against two wild foes; key 1 chooses Tackle, which opens the target
        // page.
        run("battle double pidgeot pikachu 10\ntick 2\nkey 1\ntick");
        HOST.frame();
        assertTrue(BattleMenu.debug().startsWith("TARGETS | 1:pidgeot (상대) | 2:pikachu (상대)"), BattleMenu.debug());
        int from = Host.LOG.size();
        run("key 2\ntick");
        // Exactly one attack action by Dev follows key 2.
        assertEquals(1, since(from, "[server] battle " + BattleServer.battle.battleIndex() + " action AttackBattleAction by Dev"));
        // targetted[1][1] is the foe side, position 1: pikachu, the second entry on the page.
        assertTrue(ClientProxy.battleManager.targetted[1][1], "the second foe");
        assertEquals(1, since(from, "[server] battle " + BattleServer.battle.battleIndex() + ": pidgeot uses Tackle, wild pikachu health"), "the marked foe is hit");
        // A fainted foe is no target: the page greys it, and a move marked at it goes to the one standing.
        run("battle move Tackle 5\ntick 40\nbattle turn\ntick\nkey 1\ntick");
        HOST.frame();
        // The fainted pidgeot now carries the -✕ mark, while pikachu keeps choice 2.
        assertTrue(BattleMenu.debug().startsWith("TARGETS | -✕pidgeot (상대) | 2:pikachu (상대)"), BattleMenu.debug());
        from = Host.LOG.size();
        // Sends the action straight to the server without the menu. In the target array the foe
        // row {true, false} marks the fainted first foe, so the server has to send the hit to
        // pikachu instead.
        NetworkHelper.sendToServer(new BattleActionPacket(BattleServer.battle.battleIndex(), new AttackBattleAction(
                BattleServer.mine.getPokemon().getUUID(), new boolean[][] {{false}, {true, false}}, 0, false, false, false)));
        assertEquals(1, since(from, "[server] battle " + BattleServer.battle.battleIndex() + ": pidgeot uses Tackle, wild pikachu health"), "retargeted");
        // No new experience line: the fainted foe was not hit and defeated a second time.
        assertEquals(0, since(from, "[server] pidgeot gained"), "no experience again");
        run("battle end\ntick 40");
        HOST.calls.get("party").accept("0 none");
    }

    @Test
    void aSwitchCallsTheOneOutBackAsLeaving() throws Exception {
        // Eevee in slot 1 gives the switch a Pokémon to bring in.
        HOST.calls.get("party").accept("1 species:Eevee dex:133 level:12");
        // 342 is GLFW's code for the left Alt key. It is held across the frame and the click at
        // 900,415 and released only after the click, so the click counts as an ALT click on the
        // dock.
        run("battle wild pidgeot 10\ntick 2\nkey t\ntick\nkey 342 down\nframe");
        // Keeps the outgoing entity, because BattleServer.mine points to the new one after the
        // switch.
        var out = BattleServer.mine;
        int from = Host.LOG.size();
        run("click 900 415\nkey 342 up\ntick");
        // Exactly one leaving packet is sent as the outgoing Pokémon is called back.
        assertEquals(1, since(from, "[net] S->C irochibattle:leaving "), "BattleStaging.onRetrieved");
        assertTrue(out.isRemoved() && BattleServer.mine.getPokemon().getSpecies().getName().equals("Eevee"), "switched");
        assertTrue(forBattle().contains(BattleServer.mine), "SpawnPixelmonEntityForBattleEvent.Post");
        run("battle end\ntick 40");
        HOST.calls.get("party").accept("1 none");
    }

    @Test
    void pixelmonsPartyOverlayIsHiddenWhileTheBattleHudShowsAndInATower() throws Exception {
        // Eevee in slot 1 is the entry the overlay draws as "Eevee Lv.12".
        HOST.calls.get("party").accept("1 species:Eevee dex:133 level:12");
        assertTrue(HOST.frame().contains("\"Eevee Lv.12\""), "drawn outside a battle");
        run("battle wild pidgeot 10\ntick 2");
        assertFalse(HOST.frame().contains("\"Eevee Lv.12\""), "hidden while the battle HUD shows");
        // Sixty ticks let the battle HUD close before the overlay is checked again.
        run("battle end\ntick 60");
        assertTrue(HOST.frame().contains("\"Eevee Lv.12\""), "back after the battle");
        // No battle runs here: the overlay is hidden only because the player is in the tower
        // dimension.
        run("travel pixelmon_server:tower_1\ntick");
        assertFalse(HOST.frame().contains("\"Eevee Lv.12\""), "hidden in a tower");
        // Returns to the overworld so later tests start outside the tower.
        run("travel minecraft:overworld\ntick 2");
        HOST.calls.get("party").accept("1 none");
    }
}

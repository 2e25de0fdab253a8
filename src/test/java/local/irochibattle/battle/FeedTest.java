/* The battle feeds: a nearby watcher's views, the rank panel, the evolution skip, the settle report, the raid lane forfeit and the after-battle screens. */
package local.irochibattle.battle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

import com.pixelmonmod.pixelmon.api.storage.PlayerPartyStorage;
import com.pixelmonmod.pixelmon.client.gui.EvolveScreen;
import com.pixelmonmod.pixelmon.client.gui.ItemDropsScreen;
import com.pixelmonmod.pixelmon.client.gui.MegaItemScreen;
import com.pixelmonmod.pixelmon.client.gui.PixelmonOverlayScreen;
import com.pixelmonmod.pixelmon.enums.EnumMegaItem;
import com.pixelmonmod.pixelmon.listener.EntityPlayerExtension;
import com.pixelmonmod.pixelmon.entities.pixelmon.helpers.EvolutionQueryList;

import example.BattleFeedServer;
import example.Main;
import host.Host;
import local.irochibattle.client.Views;

import org.junit.jupiter.api.Test;

/**
 * Each test drives BattleFeedServer with watch, rank, evolve, settle, raid or after commands. It
 * then checks which irochibattle packets crossed the wire in either direction, along with the
 * client's views, screens and frame. Log checks start from an index taken before the step, so
 * packets from earlier tests on the shared host are not counted.
 */
class FeedTest {
    private static final Host HOST = Main.start();

    private static void run(String lines) throws Exception {
        HOST.run(new ByteArrayInputStream((lines + "\n").getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Matches lines after from that start with "[net] ", then the direction and name given (S->C
     * or C->S), then a space.
     */
    private static boolean crossed(int from, String packet) {
        return Host.LOG.subList(from, Host.LOG.size()).stream().anyMatch(line -> line.startsWith("[net] " + packet + " "));
    }

    @Test
    void aNearbyWatcherPlaysTheBattlesEffects() throws Exception {
        int from = Host.LOG.size();
        // Two pidgeots fight near Dev, and watch move makes the first one use Tackle.
        run("watch pidgeot pidgeot\nwatch move Tackle\ntick 2");
        // The first Pokémon of participants().get(0) is the Tackle user, whose id the view must
        // know.
        UUID user = BattleFeedServer.watched.participants().get(0).controlledPokemon.get(0).getPokemonUUID();
        assertTrue(crossed(from, "S->C irochibattle:view_open") && crossed(from, "S->C irochibattle:view_fx"), "opened and played");
        assertTrue(Views.has(user), "the view knows the user");
        run("watch end\ntick");
        assertTrue(crossed(from, "S->C irochibattle:view_end"));
    }

    @Test
    void devSpectatesAWatchedBattleMovingFreelyAndStoppingRemovesHim() throws Exception {
        // key y asks to spectate, and two ticks wait for the server's answer.
        run("watch pidgeot pidgeot Red\ntick\nkey y\ntick 2");
        var manager = com.pixelmonmod.pixelmon.client.ClientProxy.battleManager;
        assertTrue(BattleFeedServer.watched.isSpectating(HOST.server.player), "Pixelmon's server took the request");
        assertTrue(manager.isSpectating && manager.freeToMoveDuringBattle && HOST.minecraft.screen == null, "FreeView.onSpectateStart");
        assertEquals(BattleFeedServer.watched.getPlayers().get(0).player.getUUID(), PixelmonOverlayScreen.getCurrentSpectatingUUID(), "whom he watches");
        assertTrue(HOST.frame().contains("관전 종료"), "the watching HUD");
        int from = Host.LOG.size();
        // Pressing y a second time stops watching.
        run("key y\ntick");
        assertFalse(BattleFeedServer.watched.isSpectating(HOST.server.player), "removeSpectator");
        assertTrue(crossed(from, "S->C pixelmon RemoveSpectatorPacket to"), "StandardBattleControllerMixin");
        assertNull(PixelmonOverlayScreen.getCurrentSpectatingUUID(), "no longer watching");
        run("watch end\ntick");
    }

    /** A wild battle in which Dev moves freely (the roam key, pressed until the server says so). */
    private static void battleRoaming() throws Exception {
        run("battle wild pidgeot 10\ntick 2");
        // Presses z at most twice and stops as soon as the server's party storage reports free
        // movement.
        for (int press = 0; press < 2 && !PlayerPartyStorage.of(HOST.server.player).freeToMoveDuringBattle; press++) {
            run("key z\ntick 2");
        }
    }

    @Test
    void rankStagesReachTheRankPanel() throws Exception {
        battleRoaming();
        int from = Host.LOG.size();
        // Raises attack by two stages, which the panel shows with rank_up pips.
        run("rank attack 2\ntick");
        assertTrue(crossed(from, "S->C irochibattle:rank_state"));
        assertTrue(HOST.frame().contains("\"irochibattle:battle/rank_up\""), "two pips up");
        run("battle end\ntick");
    }

    @Test
    void theSkipButtonSkipsTheEvolution() throws Exception {
        int from = Host.LOG.size();
        run("evolve pidgeot\ntick");
        var screen = HOST.minecraft.screen;
        assertFalse(EvolutionQueryList.queryList.isEmpty());
        // The skip button sits 30 to the right of centre and 6 above a quarter of the screen's
        // height.
        run("click " + (screen.width / 2 + 30) + " " + (screen.height / 4 - 6) + "\ntick 2");
        assertTrue(crossed(from, "C->S irochibattle:skip_evolve"));
        // Skipping ends the evolution at once: the query list empties and the server drops its
        // pending evolution.
        assertTrue(EvolutionQueryList.queryList.isEmpty() && BattleFeedServer.evolution == null, "evolved at once");
    }

    @Test
    void spaceSkipsAnEvolutionOnTheField() throws Exception {
        battleRoaming();
        int from = Host.LOG.size();
        // While roaming with no screen open, space does the same skip.
        run("evolve pidgeot\ntick\nkey space\ntick 2");
        assertTrue(crossed(from, "C->S irochibattle:skip_evolve") && BattleFeedServer.evolution == null, "skipped");
        run("battle end\ntick");
    }

    @Test
    void anEndedBattleReportsSettled() throws Exception {
        int from = Host.LOG.size();
        // settle is read before and after the client's report: the first read must be positive and
        // the last 0.
        run("battle wild pidgeot 10\ntick 2\nbattle end\nsettle\ntick 3\nsettle");
        assertTrue(crossed(from, "C->S irochibattle:settled"));
        List<String> asked = Host.LOG.subList(from, Host.LOG.size()).stream().filter(line -> line.startsWith("[server] Settle.ticksLeft")).toList();
        // Exactly two Settle.ticksLeft lines: [1-9]\\d* forces the first count to be positive with
        // no leading zero, and the second must be 0.
        assertTrue(asked.size() == 2 && asked.get(0).matches(".*: [1-9]\\d*") && asked.get(1).endsWith(": 0"), "open, then closed by the client's report: " + asked);
    }

    @Test
    void leavingARaidForfeitsTheLane() throws Exception {
        run("raid start pidgeot 3\ntick 2");
        assertTrue(HOST.frame().contains("fill 140,23 5x6 #ffe8c36a"), "the boss's third shield");
        run("raid leave\ntick 30");
        // contains needs the exact line, with the lane's battle index filled in.
        assertTrue(Host.LOG.contains("[server] Leave.raid: true, lane " + BattleFeedServer.lane.battleIndex() + " ended: true"));
        assertNull(BattleFeedServer.raid, "the raid is over");
        assertTrue(HOST.frame().contains("\"battlecontroller.forfeitself\""), "sendBattleMessage reached his battle's messages");
        run("tick 40");
    }

    @Test
    void afterABattleItsDropsEvolutionAndMegaItemScreensOpenInTurn() throws Exception {
        int from = Host.LOG.size();
        // Three after-battle items are queued before the battle ends, and forty ticks after the
        // end the first screen is open.
        run("megaitems Mega\nbattle wild pidgeot 10\ntick 2\nafter drops pixelmon:poke_ball\nafter evolve\nafter megaitem\nbattle end\ntick 40");
        assertTrue(HOST.minecraft.screen instanceof ItemDropsScreen, "ServerStorageDisplay.bossDrops");
        // Escape closes the drops screen, and the evolution screen follows.
        run("key escape\ntick");
        var evolve = HOST.minecraft.screen;
        assertTrue(evolve instanceof EvolveScreen, "evolveList");
        // The same skip-button offset as in the evolution test.
        run("click " + (evolve.width / 2 + 30) + " " + (evolve.height / 4 - 6) + "\ntick 40");
        // settled is not sent while a queued screen is still to come.
        assertTrue(HOST.minecraft.screen instanceof MegaItemScreen && !crossed(from, "C->S irochibattle:settled"), "ClientData.openMegaItemGui");
        // The click picks the choice that the server then records as KeyStone.
        run("click 400 270\ntick 3");
        assertEquals(EnumMegaItem.KeyStone, EntityPlayerExtension.getPlayerMegaItem(HOST.server.player), "SetMegaItemPacket");
        assertTrue(crossed(from, "C->S irochibattle:settled"), "settled once all are shown");
        // Resets the rule for later tests.
        run("megaitems None");
    }
}

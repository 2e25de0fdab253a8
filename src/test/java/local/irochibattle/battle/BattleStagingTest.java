/* A battle the host's Pixelmon starts: both Pokémon are held apart (Dev's the first able one of his party), the client is told Dev's was sent out, that it leaves at the end or when called back mid-battle, and keeps it for its recall; the
 * wild one's hurt flash is held back while the battle runs. */
package local.irochibattle.battle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import example.BattleServer;
import example.Main;
import host.Host;
import local.irochibattle.client.Visuals;

import org.junit.jupiter.api.Test;

/**
 * Checks staging from both ends: BattleStaging's own queries on the server, irochibattle packet
 * names in Host.LOG, and the client's entity list and rendered frame. Dev's entity id comes from
 * BattleServer.mine, and the wild one's is taken as the next id.
 */
class BattleStagingTest {
    private static final Host HOST = Main.start();

    private static void run(String lines) throws Exception {
        HOST.run(new ByteArrayInputStream((lines + "\n").getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Matches "S->C irochibattle:" plus the payload and then a space, so a name cannot match a
     * longer one that starts with it. The whole log is scanned, so a packet from an earlier test
     * on the shared host also counts.
     */
    private static boolean sent(String payload) {
        return Host.LOG.stream().anyMatch(line -> line.startsWith("[net] S->C irochibattle:" + payload + " "));
    }

    @Test
    void aWildBattleStagesBothAndTellsTheClient() throws Exception {
        run("battle wild pidgeot 10\ntick 2");
        int mine = BattleServer.mine.getId();
        assertTrue(BattleStaging.staged(BattleServer.battle), "placed");
        assertTrue(BattleStaging.held(BattleServer.mine), "held");
        assertTrue(sent("sent_out") && Visuals.acting(mine), "sent out and appearing");
        // One tick after the end is enough for the leaving packet and the entity's removal.
        run("battle end\ntick 1");
        assertTrue(sent("leaving") && BattleServer.mine.isRemoved());
        // The second battle ends with FLEE, the case that must send recalled.
        run("battle wild pidgeot 10\ntick 2\nbattle end FLEE\ntick 1");
        assertTrue(sent("recalled"), "a fled battle calls Dev's Pokémon back");
    }

    @Test
    void aPartyPokemonSentOutIsAnnouncedAndAFaintedLeadIsPassedOverForTheBattle() throws Exception {
        HOST.calls.get("party").accept("0 species:Eevee dex:133 level:12");
        int from = Host.LOG.size();
        run("sendout\ntick");
        assertTrue(Host.LOG.subList(from, Host.LOG.size()).stream().anyMatch(line -> line.startsWith("[net] S->C irochibattle:sent_out ")),
                "owned by Dev as it joins: BattleStaging.onEntityJoin");
        run("sendout\ntick 40");
        HOST.calls.get("party").accept("0 species:Eevee dex:133 level:12 health:0");
        HOST.calls.get("party").accept("1 species:Pikachu dex:25 level:25");
        run("sendout");
        // getLast is the line the refused sendout just logged.
        assertEquals("[server] Dev cannot send out Eevee: it has fainted", Host.LOG.getLast());
        run("battle wild pidgeot 10\ntick 2");
        // The fainted Eevee in slot 0 is skipped, so Pikachu in slot 1 leads.
        assertEquals("Pikachu", BattleServer.mine.getPokemon().getSpecies().getName(), "getAndSendOutFirstAblePokemon");
        run("battle end\ntick 40");
        HOST.calls.get("party").accept("0 none");
        run("sendout");
        // With slot 0 empty, the sendout finds Pikachu in slot 1.
        assertTrue(Host.LOG.getLast().startsWith("[server] Dev sent out Pikachu "), "the party's first Pokémon by slot, no new pidgeot");
        run("sendout\ntick 40");
        HOST.calls.get("party").accept("1 none");
    }

    @Test
    void aBattlingPokemonCalledBackIsLeaving() throws Exception {
        run("battle wild pidgeot 10\ntick 2");
        int from = Host.LOG.size();
        // Pixelmon calls Dev's Pokémon back while its battle goes on (as a switch does).
        BattleServer.mine.retrieve("Switch");
        assertTrue(Host.LOG.subList(from, Host.LOG.size()).stream().anyMatch(line -> line.startsWith("[net] S->C irochibattle:leaving ")), "BattleStaging.onRetrieved");
        run("battle end\ntick 1");
    }

    @Test
    void theClientKeepsARecalledPokemonUntilItsRecallIsOver() throws Exception {
        run("battle wild pidgeot 10\ntick 2\nbattle end\ntick 1");
        int mine = BattleServer.mine.getId();
        // One tick after the end, the client still holds the entity.
        assertNotNull(HOST.minecraft.level.getEntity(mine), "kept by Linger");
        run("tick 40");
        assertNull(HOST.minecraft.level.getEntity(mine), "let go after its recall");
    }

    @Test
    void theWildPokemonsHurtFlashWaitsForHitTimingWhileTheBattleRuns() throws Exception {
        run("battle wild pidgeot 10\ntick 2");
        // Takes the wild Pokémon's id as one above Dev's.
        int wild = BattleServer.mine.getId() + 1;
        HOST.hurt(wild, HOST.minecraft.player.getId());
        // (?s) lets .* span lines. The entity's line must end right after its position, with no "
        // hurt" appended.
        assertTrue(HOST.frame().matches("(?s).*entity PixelmonEntity " + wild + " at \\S+\n.*"), "LivingEntityHurtMixin held the flash back");
        run("battle end\ntick 1");
        HOST.hurt(wild, HOST.minecraft.player.getId());
        // After the battle, the same hit shows " hurt" at once.
        assertTrue(HOST.frame().matches("(?s).*entity PixelmonEntity " + wild + " at \\S+ hurt\n.*"));
        run("tick 40");
    }
}

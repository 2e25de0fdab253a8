/*
 * The roam key in a battle: SetRoam goes to the server, its RoamState frees Dev, and the frame draws the battle HUD.
 * Pixelmon's battle screen: the one made at the start comes back after roaming, and its opening is refused while roaming.
 * Pixelmon's send-out key calls Dev's Pokémon back (Recalled), but not in a battle.
 * W walks Dev, whom Pixelmon's battle client holds in place during a battle unless he is free to move.
 */
package local.irochibattle.battle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import com.pixelmonmod.pixelmon.api.storage.PlayerPartyStorage;
import com.pixelmonmod.pixelmon.client.ClientProxy;
import com.pixelmonmod.pixelmon.client.gui.battles.BattleScreen;

import example.Main;
import host.Host;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class RoamTest {
    private static final Host HOST = Main.start();

    private static void run(String lines) throws Exception {
        HOST.run(new ByteArrayInputStream((lines + "\n").getBytes(StandardCharsets.UTF_8)));
    }

    private static boolean roaming() {
        return PlayerPartyStorage.of(HOST.server.player).freeToMoveDuringBattle && ClientProxy.battleManager.freeToMoveDuringBattle;
    }

    @Test
    void theRoamKeyTogglesBetweenMenuAndFreeView() throws Exception {
        run("battle wild pidgeot 10\ntick 2");
        int sent = Host.LOG.size();
        // Each press toggles between Pixelmon's battle menu and moving freely; at most two reach free movement.
        for (int press = 0; press < 2; press++) {
            run("key z\ntick 2");
            assertTrue(roaming() || HOST.minecraft.screen instanceof BattleScreen, "menu or free view");
            if (roaming()) {
                break;
            }
        }
        assertTrue(Host.LOG.subList(sent, Host.LOG.size()).containsAll(java.util.List.of(
                "[net] C->S irochibattle:set_roam (2 bytes)", "[net] S->C irochibattle:roam_state (3 bytes)")), "asked and answered");
        assertTrue(roaming(), "free");
        assertNull(HOST.minecraft.screen);
        assertTrue(HOST.frame().contains("\"irochibattle:battle/key_badge\""), "BattleHud");
        run("battle end\ntick");
    }

    @Test
    void theSendOutKeyCallsBackAndTellsTheClientButNotInABattle() throws Exception {
        run("sendout\ntick 2");
        int from = Host.LOG.size();
        run("sendout\ntick");
        assertTrue(Host.LOG.subList(from, Host.LOG.size()).stream().anyMatch(line -> line.startsWith("[net] S->C irochibattle:recalled ")), "Roam.onRetrieved");
        run("battle wild pidgeot 10\ntick 2\nsendout");
        assertTrue(Host.LOG.getLast().equals("[server] Dev's send-out key: cancelled"), Host.LOG.getLast());
        // Linger keeps the called-back body for its recall; later battles find the Pokémon by its UUID.
        run("battle end\ntick 40");
    }

    @Test
    void devWalksOnFootAndInABattleOnlyWhileFreeToMove() throws Exception {
        Vec3 start = HOST.minecraft.player.position();
        run("key w down\ntick 5");
        assertTrue(HOST.minecraft.player.getZ() > start.z + 0.5, "W walks him forward");
        run("key w up\nbattle wild pidgeot 10\ntick 2\nkey z\ntick 2\nkey escape\nkey w down\ntick 5");
        double held = HOST.minecraft.player.getZ();
        run("tick 5");
        assertEquals(held, HOST.minecraft.player.getZ(), 0.01, "Pixelmon's battle client holds him in place");
        run("key z\ntick 5");
        assertTrue(roaming() && HOST.minecraft.player.getZ() > held + 0.5, "free roam moves freely");
        run("key w up\nbattle end\ntick");
        // Dev stands where he began for the other tests.
        HOST.minecraft.player.setDeltaMovement(Vec3.ZERO);
        HOST.minecraft.player.setPos(start.x, start.y, start.z);
        HOST.server.player.setPos(start.x, start.y, start.z);
    }

    @Test
    void theBattleScreenMadeAtTheStartComesBackAndIsRefusedWhileRoaming() throws Exception {
        run("battle wild pidgeot 10");
        BattleScreen made = assertInstanceOf(BattleScreen.class, HOST.minecraft.screen);
        run("tick 2");
        assertTrue(roaming() && HOST.minecraft.screen == null, "free");
        run("key z\ntick 2");
        assertSame(made, HOST.minecraft.screen, "reused");
        run("key z\ntick 2");
        assertTrue(roaming(), "the roam key before the battle screen's own keys");
        run("battle turn");
        assertNull(HOST.minecraft.screen, "refused");
        run("battle end\ntick");
    }
}

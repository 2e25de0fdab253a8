/*
 * The inventory panel through the example host: the inventory key opens InventoryPanelScreen
 * instead of the vanilla inventory (the server has the menu channel), with Dev's party from
 * Pixelmon's client storage; a swap and the tool dock reach the servers; a carried stack is dropped only
 * by a click outside the panel; creative mode keeps the vanilla screen.
 */
package local.irochionline.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.pixelmonmod.pixelmon.api.storage.PlayerPartyStorage;
import com.pixelmonmod.pixelmon.api.util.helpers.NetworkHelper;
import com.pixelmonmod.pixelmon.comm.packetHandlers.SetMegaItemPacket;
import com.pixelmonmod.pixelmon.enums.EnumMegaItem;
import com.pixelmonmod.pixelmon.listener.EntityPlayerExtension;

import example.Main;
import host.Host;
import local.irochionline.screen.InventoryPanelScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * One client is shared by every test, so tidy resets the screen, the game mode and party slots 0
 * and 1. The charm and mega item test restores its own grants at its end.
 */
class InventoryPanelTest {
    private static final Host HOST = Main.start();

    /**
     * The key press takes effect on the tick; the frame then draws the panel so the fixed click
     * coordinates land on its slots.
     */
    private static void openInventory() {
        HOST.key("e");
        HOST.tick(1);
        HOST.frame();
    }

    /**
     * Closes the screen and returns to survival, since the creative test changes the mode, then
     * empties both party slots used by the tests.
     */
    @AfterEach
    void tidy() {
        HOST.minecraft.setScreen(null);
        HOST.chat("/gamemode survival");
        HOST.calls.get("party").accept("0 none");
        HOST.calls.get("party").accept("1 none");
    }

    @Test
    void panelShowsThePartyAndSendsSwapsAndTools() {
        HOST.calls.get("party").accept("0 species:Pikachu dex:25 level:25");
        HOST.calls.get("party").accept("1 species:Eevee dex:133 level:12");
        openInventory();
        assertInstanceOf(InventoryPanelScreen.class, HOST.minecraft.screen);
        assertTrue(HOST.frame().contains("\"Pikachu\""));
        int from = Host.LOG.size();
        // The first two clicks land on party slot 0 and then slot 1 to swap them; the third clicks
        // a button in the tool dock.
        HOST.click(252, 125, 0);
        HOST.click(252, 162, 0);
        HOST.click(370, 460, 0);
        // Only lines logged after the mark are joined, so output from earlier tests cannot satisfy
        // the checks.
        String log = String.join("\n", Host.LOG.subList(from, Host.LOG.size()));
        assertTrue(log.contains("[net] C->S pixelmon ServerSwapPacket"), log);
        assertTrue(log.contains("[server] Dev ran /창고도구 창고"), log);
        // After the swap, Eevee's name is drawn at the first slot's text position.
        assertTrue(HOST.frame().contains("text 275,116 25x8 #fff8f5ef \"Eevee\""));
        assertEquals("Eevee", PlayerPartyStorage.of(HOST.server.player).get(0).getSpecies().getName(), "swapped on the server too");
    }

    @Test
    void aCarriedStackIsDroppedOnlyOutsideThePanel() {
        HOST.calls.get("give").accept("0 minecraft:paper");
        openInventory();
        // Picks the paper up from its inventory slot, so the menu carries it.
        HOST.click(412, 401, 0);
        // This click lands inside the panel but on no slot, so the carried stack must stay.
        HOST.click(215, 440, 0);
        assertEquals("1 minecraft:paper", HOST.minecraft.player.containerMenu.getCarried().toString(), "kept on a miss inside");
        // A point left of the panel counts as outside, which drops the stack.
        HOST.click(100, 300, 0);
        assertTrue(HOST.minecraft.player.containerMenu.getCarried().isEmpty(), "dropped outside (slot -999)");
    }

    @Test
    void aHeldItemSetTellsTheOwnerByThePokemonsName() {
        // The nickname is set so the server's message can be checked for the Pokémon's name.
        HOST.calls.get("party").accept("0 species:Eevee dex:133 level:12 nickname:이브이");
        HOST.calls.get("give").accept("0 minecraft:paper");
        openInventory();
        int from = Host.LOG.size();
        // An empty hand on an empty held box: the client asks the server, where nothing changes and nothing is told.
        HOST.click(344, 125, 0);
        // Picks up the paper, and the next click on the held box gives it to the first Pokémon.
        HOST.click(412, 401, 0);
        HOST.click(344, 125, 0);
        List<String> log = Host.LOG.subList(from, Host.LOG.size());
        // Each of the two clicks on the held box sends one packet, the empty one included, but
        // only the paper gives a tell.
        assertEquals(2, log.stream().filter("[net] C->S pixelmon SetHeldItemPacket"::equals).count(), log.toString());
        assertEquals(1, log.stream().filter("[server] tells Dev: pixelmon.helditem.formchange[이브이]"::equals).count(), log.toString());
        assertEquals("1 minecraft:paper", PlayerPartyStorage.of(HOST.server.player).get(0).getHeldItem().toString());
    }

    @Test
    void creativeKeepsTheVanillaInventory() {
        HOST.chat("/gamemode creative");
        openInventory();
        assertInstanceOf(InventoryScreen.class, HOST.minecraft.screen);
        // An InventoryPanelScreen would also pass the check above if it extended InventoryScreen,
        // so this rules the panel out.
        assertTrue(!(HOST.minecraft.screen instanceof InventoryPanelScreen));
    }

    @Test
    void theCharmsDevHasDrawAndTheTeraOrbIsWornOnceHeOwnsIt() {
        HOST.calls.get("charm").accept("shiny ACTIVE");
        // Asked before the orb is owned, so the worn item stays None.
        NetworkHelper.sendToServer(new SetMegaItemPacket(EnumMegaItem.TeraOrb));
        assertEquals(EnumMegaItem.None, EntityPlayerExtension.getPlayerMegaItem(HOST.minecraft.player), "not his yet");
        HOST.calls.get("megaitems").accept("All");
        openInventory();
        // Clicks the orb's box in the panel, which wears it now that all mega items are granted.
        HOST.click(298, 368, 0);
        assertEquals(EnumMegaItem.TeraOrb, EntityPlayerExtension.getPlayerMegaItem(HOST.minecraft.player), "worn");
        String frame = HOST.frame();
        assertTrue(frame.contains("shape 287,357 22x22 #c9e6c693") && frame.contains("shape 313,357 22x22 #c9e6c693"), "the tera orb and the shiny charm on");
        // Restores the mega item and charm state here, since tidy does not reset it.
        NetworkHelper.sendToServer(new SetMegaItemPacket(EnumMegaItem.None));
        HOST.calls.get("megaitems").accept("None");
        HOST.calls.get("charm").accept("shiny UNAVAILABLE");
    }

    @Test
    void aReleasedPokemonLeavesThePartyOnTheServer() {
        HOST.calls.get("party").accept("0 species:Pikachu dex:25 level:25");
        HOST.calls.get("party").accept("1 species:Eevee dex:133 level:12");
        openInventory();
        // A right click (button 1) on the first slot, followed by two left clicks elsewhere in the
        // panel, releases the Pokémon.
        HOST.click(252, 125, 1);
        HOST.click(320, 215, 0);
        HOST.click(550, 277, 0);
        // Slot 0 is emptied on the server and only one of the two Pokémon remains.
        assertNull(PlayerPartyStorage.of(HOST.server.player).get(0), "ServerTrashPacket");
        assertEquals(1, PlayerPartyStorage.of(HOST.server.player).countPokemon());
    }
}

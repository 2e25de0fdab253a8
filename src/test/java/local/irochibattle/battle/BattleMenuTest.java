/*
 * The battle HUD's dock while roaming: an ALT click on a tile and the run key reach BattleMenu, which sends Pixelmon's
 * battle action; a key BattleMenu takes goes no further (KeyboardHandlerMixin).
 */
package local.irochibattle.battle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import com.pixelmonmod.pixelmon.api.battles.AttackCategory;
import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.api.pokemon.type.Type;
import com.pixelmonmod.pixelmon.api.storage.PlayerPartyStorage;
import com.pixelmonmod.pixelmon.battles.attacks.Attack;
import com.pixelmonmod.pixelmon.battles.attacks.ImmutableAttack;
import com.pixelmonmod.pixelmon.client.ClientProxy;

import example.Main;
import host.Host;
import local.irochionline.screen.InventoryPanelScreen;
import net.minecraft.core.Holder;

import org.junit.jupiter.api.Test;

class BattleMenuTest {
    private static final Host HOST = Main.start();

    private static void run(String lines) throws Exception {
        HOST.run(new ByteArrayInputStream((lines + "\n").getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    void aDockClickAndTheRunKeySendBattleActions() throws Exception {
        run("battle wild pidgeot 10\ntick 2\nkey 342 down");
        assertTrue(HOST.frame().contains("\"attack.struggle\""), "the dock shows the move tile");
        run("click 870 455\nkey 342 up\ntick");
        assertTrue(Host.LOG.stream().anyMatch(line -> line.matches("\\[server\\] battle \\d+ action StruggleBattleAction by Dev")), "clicked");
        run("battle end\ntick\nbattle wild pidgeot 10\ntick 2\nkey r\ntick\nkey r\ntick");
        assertTrue(Host.LOG.stream().anyMatch(line -> line.matches("\\[server\\] battle \\d+ flee by Dev")), "run key");
        run("battle end\ntick");
    }

    @Test
    void theBagKeyShowsTheBagPageAndNoInventory() throws Exception {
        run("battle wild pidgeot 10\ntick 2\nkey e\ntick");
        assertTrue(HOST.frame().contains("\"배틀 도구\""), "the bag page");
        assertNull(HOST.minecraft.screen, "no inventory");
        run("battle end\ntick\nkey e\ntick");
        assertInstanceOf(InventoryPanelScreen.class, HOST.minecraft.screen, "the inventory outside a battle");
        run("key escape\ntick");
    }

    @Test
    void theBagListsDevsItemsByPocket() throws Exception {
        HOST.calls.get("give").accept("3 pixelmon:great_ball 4");
        HOST.calls.get("give").accept("4 pixelmon:potion 2");
        HOST.calls.get("give").accept("5 pixelmon:ether");
        run("battle wild rattata 5\ntick 3\nkey e\ntick");
        assertTrue(HOST.frame().contains("\"2종\""), "the HP pocket: the potions and the ether");
        run("key 1\ntick");
        assertTrue(HOST.frame().contains("\"×4\""), "the great balls");
        run("battle end\ntick 40");
    }

    @Test
    void aBagItemIsUsedOnTheServerAndOneIsTaken() throws Exception {
        HOST.calls.get("party").accept("0 species:squirtle level:18 health:20");
        Pokemon squirtle = PlayerPartyStorage.of(HOST.server.player).get(0);
        squirtle.getMoveset().add(new Attack(new ImmutableAttack("tackle", new Holder.Reference<>(Type.NORMAL, null), AttackCategory.PHYSICAL,
                40, 100, 35, true), 5, 35));
        HOST.calls.get("give").accept("3 pixelmon:great_ball 4");
        HOST.calls.get("give").accept("4 pixelmon:potion 2");
        HOST.calls.get("give").accept("5 pixelmon:ether");
        run("battle wild rattata 5\ntick 3\nkey e\ntick\nkey 2\ntick\nkey 1\ntick\nkey 1\ntick");
        assertEquals(40, squirtle.getHealth(), "a potion heals 20 HP");
        assertEquals(1, HOST.minecraft.player.getInventory().getItem(4).getCount(), "one potion taken");
        run("tick 60\nbattle turn\ntick\nkey e\ntick\nkey 2\ntick\nkey 2\ntick\nkey 1\ntick\nkey 1\ntick");
        assertEquals(15, ClientProxy.battleManager.getCurrentPokemon().moveset.get(0).getPP(), "the ether's 10 PP, told to the client");
        int from = Host.LOG.size();
        run("tick 60\nbattle turn\ntick\nkey e\ntick\nkey 1\ntick\nkey 1\ntick");
        assertTrue(Host.LOG.subList(from, Host.LOG.size()).stream().anyMatch(line -> line.matches("\\[server\\] Dev's Poké Ball hit entity \\d+: the capture of .* starts")),
                "a ball thrown at the wild one");
        run("battle end\ntick 40");
        HOST.calls.get("party").accept("0 none");
    }

    @Test
    void theBoostTileShowsByTheBattlesRulesAndDevsKeyItems() throws Exception {
        run("megaitems All\nbattle wild pidgeot 10\ntick 2");
        assertTrue(HOST.frame().contains("\"메가진화\""), "mega evolution, the battle's old-generation rules");
        run("battle end\ntick 40\nmegaitems None");
    }
}

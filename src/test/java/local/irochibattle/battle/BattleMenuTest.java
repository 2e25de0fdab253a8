/*
 * The battle HUD's dock while roaming: an ALT click on a tile and the run key reach BattleMenu, which sends Pixelmon's
 * battle action; a key BattleMenu takes goes no further (KeyboardHandlerMixin). The pages Pixelmon's battle leads to: the
 * Pokémon's moves, the bag and its items, the boost tile, the forced switch, the level-up and a move to learn.
 */
package local.irochibattle.battle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import com.pixelmonmod.pixelmon.api.battles.AttackCategory;
import com.pixelmonmod.pixelmon.api.battles.BattleMode;
import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.api.pokemon.type.Type;
import com.pixelmonmod.pixelmon.api.storage.PlayerPartyStorage;
import com.pixelmonmod.pixelmon.battles.attacks.Attack;
import com.pixelmonmod.pixelmon.battles.attacks.ImmutableAttack;
import com.pixelmonmod.pixelmon.client.ClientProxy;

import example.BattleServer;
import example.Main;
import host.Host;
import local.irochibattle.client.BattleMenu;
import local.irochionline.screen.InventoryPanelScreen;
import net.minecraft.core.Holder;

import org.junit.jupiter.api.Test;

/**
 * Scripts keys, clicks and server commands into the shared host and checks the outcome on both
 * ends. On the server side it reads Host.LOG lines for actions, health and PP, and on the client
 * side the frame text, the battle manager and the open screen. A turn's messages play out over
 * ticks, so tests wait with long tick runs before ending a battle. Most tests clear the party
 * slots they set, because every test runs on the same host.
 */
class BattleMenuTest {
    /**
     * Created once for the class and shared by every test, so what one test leaves behind is seen
     * by the next.
     */
    private static final Host HOST = Main.start();

    /**
     * Sends the lines as one stream of commands, with a final newline closing the last one.
     */
    private static void run(String lines) throws Exception {
        HOST.run(new ByteArrayInputStream((lines + "\n").getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    void aDockClickAndTheRunKeySendBattleActions() throws Exception {
        // Alt (GLFW code 342) is held down before the frame and released only after the click, so
        // the click lands as an ALT click on the dock.
        run("battle wild pidgeot 10\ntick 2\nkey 342 down");
        assertTrue(HOST.frame().contains("\"attack.struggle\""), "the dock shows the move tile");
        // 870,455 is the click that hits the Struggle tile the frame above showed.
        run("click 870 455\nkey 342 up\ntick");
        assertTrue(Host.LOG.stream().anyMatch(line -> line.matches("\\[server\\] battle \\d+ action StruggleBattleAction by Dev")), "clicked");
        // The turn's messages play out (each waits for its move's effect) before the battle ends.
        run("tick 300\nbattle end\ntick\nbattle wild pidgeot 10\ntick 2\nkey r\ntick\nkey r\ntick");
        assertTrue(Host.LOG.stream().anyMatch(line -> line.matches("\\[server\\] battle \\d+ flee by Dev")), "run key");
        run("battle end\ntick");
    }

    /**
     * String.matches needs the whole line to match, so patterns spell out the full line, including
     * \\d+ for the battle index. The whole log is searched, so a matching line from an earlier
     * test would also count.
     */
    private static boolean logged(String pattern) {
        return Host.LOG.stream().anyMatch(line -> line.matches(pattern));
    }

    @Test
    void theMovesPageShowsThePokemonsMovesAndAChosenOneIsUsed() throws Exception {
        // A level-18 squirtle with tackle and water_gun faces a rock/ground geodude; three ticks
        // open the battle and show the move tiles.
        run("party 0 species:squirtle level:18 moves:tackle,water_gun\nbattle wild geodude 5 types:rock,ground\ntick 3");
        String frame = HOST.frame();
        assertTrue(frame.contains("\"attack.Water Gun\"") && frame.contains("\"25/25\""), "the move tiles");
        // ×4.0 comes from Water doing double damage to Rock and double again to Ground: 2 × 2 = 4.
        assertTrue(BattleMenu.debug().contains("attack.Water Gun (특 40 100%) 25/25 ×4.0"), "against the foe's types: " + BattleMenu.debug());
        // key 2 picks the second move tile, Water Gun.
        run("key 2\ntick");
        assertTrue(logged("\\[server\\] battle \\d+: squirtle uses Water Gun, wild geodude health 16"), "used by the server");
        // One PP spent from 25 leaves 24 in the server's moveset slot 1.
        assertEquals(24, PlayerPartyStorage.of(HOST.server.player).get(0).getMoveset().get(1).getPP(), "a PP spent");
        assertTrue(logged("\\[server\\] battle \\d+: geodude uses Struggle, Dev's squirtle health 37"), "the wild one strikes back");
        // battle turn advances the turn, and the client's counter must read 1.
        run("battle turn");
        assertEquals(1, ClientProxy.battleManager.battleTurn, "the turn counted");
        // The slot is cleared only after 300 ticks, once the messages have played out and the
        // battle has ended.
        run("tick 300\nbattle end\ntick\nparty 0 none");
    }

    @Test
    void aFaintAsksForTheNextPokemonAndWithNoneTheBattleIsLost() throws Exception {
        // Squirtle at 1 HP falls to the wild rattata's reply after key 1, and oddish on the bench
        // puts the client into ENFORCED_SWITCH.
        run("party 0 species:squirtle level:18 health:1 moves:tackle\nparty 1 species:oddish level:9\nbattle wild rattata 5\ntick 3\nkey 1\ntick");
        assertEquals(BattleMode.ENFORCED_SWITCH, ClientProxy.battleManager.getMode());
        assertTrue(HOST.frame().contains("\"다음 포켓몬을 고르자.\""), "the forced switch page");
        // key 2 picks oddish, the second entry on the page.
        run("key 2\ntick");
        assertEquals("oddish", BattleServer.mine.getPokemon().getSpecies().getName(), "the forced switch");
        // The second battle has no bench because slot 1 is emptied, so the same faint loses the
        // battle instead of asking for a switch.
        run("tick 300\nbattle end\ntick\nparty 0 species:squirtle level:18 health:1\nparty 1 none\nbattle wild rattata 5\ntick 3\nkey 1\ntick");
        assertTrue(logged("\\[server\\] battle \\d+: Dev has no Pokémon left able to battle, the battle is lost"));
        // BattleServer.battle is null once the battle is over.
        assertNull(BattleServer.battle, "ended");
        run("tick 300\nparty 0 none");
    }

    @Test
    void aFaintedWildOneGivesExperienceAndALevelTeachesAMove() throws Exception {
        // A level-5 squirtle with a full four-move set, plus bite in the learnset at level 6, so
        // the level-up has to ask which move bite replaces.
        run("party 0 species:squirtle level:5 moves:tackle,tail_whip,bubble,water_gun\nlearnset squirtle 6 bite\n"
                + "battle wild rattata 12\ntick 3\nbattle move Tackle 5\nkey 1\ntick 300");
        var own = PlayerPartyStorage.of(HOST.server.player).get(0);
        assertEquals(6, ClientProxy.battleManager.levelUpList.get(0).levelAfter, "a level-up queued");
        // A float, so it is compared within 1e-6.
        assertEquals(18f / 127, ClientProxy.battleManager.displayedOurPokemon[0].expFraction, 1e-6, "the exp bar");
        assertTrue(HOST.frame().contains("\"gui.levelupscreen.lvlup\""), "the level-up page after the messages");
        // Space leaves the level-up page, then keys 1, 2 and 1 walk the learn-move pages. The
        // check below shows that tail_whip in slot 1 was replaced by Bite.
        run("key space\ntick\nkey 1\ntick\nkey 2\ntick\nkey 1\ntick");
        assertEquals("Bite", own.getMoveset().get(1).getMove().getAttackName(), "ReplaceMovePacket applied");
        run("tick 300\nparty 0 none");
    }

    @Test
    void theBagKeyShowsTheBagPageAndNoInventory() throws Exception {
        // key e opens the bag page during a battle instead of the inventory screen.
        run("battle wild pidgeot 10\ntick 2\nkey e\ntick");
        assertTrue(HOST.frame().contains("\"배틀 도구\""), "the bag page");
        assertNull(HOST.minecraft.screen, "no inventory");
        run("battle end\ntick\nkey e\ntick");
        // After the battle the same key opens the inventory panel, and escape closes it for the
        // next test.
        assertInstanceOf(InventoryPanelScreen.class, HOST.minecraft.screen, "the inventory outside a battle");
        run("key escape\ntick");
    }

    @Test
    void theBagListsDevsItemsByPocket() throws Exception {
        // give takes a slot, an item id and an optional count: four great balls in slot 3, two
        // potions in slot 4 and one ether in slot 5.
        HOST.calls.get("give").accept("3 pixelmon:great_ball 4");
        HOST.calls.get("give").accept("4 pixelmon:potion 2");
        HOST.calls.get("give").accept("5 pixelmon:ether");
        run("battle wild rattata 5\ntick 3\nkey e\ntick");
        // The HP pocket lists two kinds of item, the potion and the ether, as the message notes.
        assertTrue(HOST.frame().contains("\"2종\""), "the HP pocket: the potions and the ether");
        run("key 1\ntick");
        // key 1 opens the ball pocket, which shows the four great balls.
        assertTrue(HOST.frame().contains("\"×4\""), "the great balls");
        run("battle end\ntick 40");
    }

    @Test
    void aBagItemIsUsedOnTheServerAndOneIsTaken() throws Exception {
        // Squirtle starts at 20 HP, so a potion's 20 brings it to 40.
        HOST.calls.get("party").accept("0 species:squirtle level:18 health:20");
        HOST.calls.get("party").accept("1 species:pidgey level:10");
        Pokemon squirtle = PlayerPartyStorage.of(HOST.server.player).get(0);
        Pokemon pidgey = PlayerPartyStorage.of(HOST.server.player).get(1);
        // A hand-built tackle is given to both Pokémon, so each has a move whose PP an ether can
        // raise.
        ImmutableAttack tackle = new ImmutableAttack("tackle", new Holder.Reference<>(Type.NORMAL, null), AttackCategory.PHYSICAL, 40, 100, 35, true);
        // 5 is the current PP and 35 the maximum, so an ether's 10 brings the move to 15.
        squirtle.getMoveset().add(new Attack(tackle, 5, 35));
        pidgey.getMoveset().add(new Attack(tackle, 5, 35));
        HOST.calls.get("give").accept("3 pixelmon:great_ball 4");
        HOST.calls.get("give").accept("4 pixelmon:potion 2");
        HOST.calls.get("give").accept("5 pixelmon:ether 2");
        // Read across the three uses: after e, 2 opens the HP pocket, the next key picks the item
        // (1 potion, 2 ether) and the next the Pokémon (1 squirtle, 2 pidgey). An ether takes one
        // more key to pick the move.
        run("battle wild rattata 5\ntick 3\nkey e\ntick\nkey 2\ntick\nkey 1\ntick\nkey 1\ntick");
        assertEquals(40, squirtle.getHealth(), "a potion heals 20 HP");
        // Two potions minus the one used leaves 1 in slot 4.
        assertEquals(1, HOST.minecraft.player.getInventory().getItem(4).getCount(), "one potion taken");
        // Each later use waits 60 ticks and a new turn before the bag is opened again.
        run("tick 60\nbattle turn\ntick\nkey e\ntick\nkey 2\ntick\nkey 2\ntick\nkey 1\ntick\nkey 1\ntick");
        assertEquals(15, ClientProxy.battleManager.getCurrentPokemon().moveset.get(0).getPP(), "the ether's 10 PP, told to the client");
        run("tick 60\nbattle turn\ntick\nkey e\ntick\nkey 2\ntick\nkey 2\ntick\nkey 2\ntick\nkey 1\ntick");
        // Pidgey's 5 PP plus 10 is 15, and squirtle stays at the 15 from the earlier ether.
        assertEquals(15, pidgey.getMoveset().get(0).getPP(), "an ether on the benched one restores its move");
        assertEquals(15, squirtle.getMoveset().get(0).getPP(), "and not the active one's");
        int from = Host.LOG.size();
        run("tick 60\nbattle turn\ntick\nkey e\ntick\nkey 1\ntick\nkey 1\ntick");
        // Only lines logged during this step count, so a capture line from an earlier test cannot
        // satisfy it.
        assertTrue(Host.LOG.subList(from, Host.LOG.size()).stream().anyMatch(line -> line.matches("\\[server\\] Dev's Poké Ball hit entity \\d+: the capture of .* starts")),
                "a ball thrown at the wild one");
        run("battle end\ntick 40");
        HOST.calls.get("party").accept("0 none");
        HOST.calls.get("party").accept("1 none");
    }

    @Test
    void theBoostTileShowsByTheBattlesRulesAndDevsKeyItems() throws Exception {
        // megaitems All is set before the battle and megaitems None after it, so the change stays
        // inside this test.
        run("megaitems All\nbattle wild pidgeot 10\ntick 2");
        assertTrue(HOST.frame().contains("\"메가진화\""), "mega evolution, the battle's old-generation rules");
        run("battle end\ntick 40\nmegaitems None");
    }
}

/*
 * The battle HUD's dock while roaming: an ALT click on a tile and the run key reach BattleMenu, which sends Pixelmon's
 * battle action; a key BattleMenu takes goes no further (KeyboardHandlerMixin).
 */
package local.irochibattle.battle;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import example.Main;
import host.Host;
import local.irochionline.screen.InventoryPanelScreen;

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
}

/*
 * The smaller irochionline mixins, applied by the host: the enchanting rows and the anvil's cost follow LevelCost, the lobby
 * keeps items, and the atlas, key, toast, name, ribbon and friendship changes reach their targets; every mixin but
 * KoreanPatch's indicator is applied, and Pixelmon's parts are in place for the start's join and first reload.
 */
package local.irochionline;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStreamReader;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.mojang.blaze3d.font.SheetGlyphInfo;
import com.mojang.blaze3d.platform.InputConstants;
import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.api.pokemon.ribbon.MutableRibbonData;
import com.pixelmonmod.pixelmon.api.pokemon.ribbon.Ribbon;
import com.pixelmonmod.pixelmon.battles.controller.BattleController;
import com.pixelmonmod.pixelmon.battles.controller.participants.PixelmonWrapper;
import com.pixelmonmod.pixelmon.client.ClientProxy;
import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity;
import com.pixelmonmod.pixelmon.entities.pixelmon.interactions.formChanges.KyuremFormChange;

import example.BattleServer;
import example.Main;
import host.Host;
import host.mixin.HostMixinService;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.components.toasts.Toast;
import net.minecraft.client.gui.font.FontTexture;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import xaero.pac.client.ClientTickHandler;

import org.junit.jupiter.api.Test;

/**
 * The tests share the host from Main.start(). Those that open a menu, change the HUD's level cost,
 * set instabuild or queue toasts undo it in finally blocks or at the end, so the next test sees
 * the defaults.
 */
class MiscMixinsTest {
    private static final Host HOST = Main.start();

    /**
     * Sends a disabled HUD with blank texts, where only levelCost matters. It is the won price of
     * one level: at 100, the anvil's 3 levels cost 300원, and hud(0) turns the pricing off again.
     */
    private static void hud(long levelCost) {
        HOST.send("irochionline:hud", "utf:{\"enabled\":false,\"money\":\"\",\"cash\":\"\",\"location\":\"\","
                + "\"objective\":\"\",\"progress\":\"\",\"levelCost\":" + levelCost + "}");
    }

    @Test
    void enchantRowsAreLitWhileLevelsAreBoughtWithWon() {
        // Opens an enchanting menu as window 0 and sets data 0 to 30, the level shown on the first
        // row.
        HOST.calls.get("menu").accept("open enchantment 0 {\"text\":\"Enchant\"}");
        HOST.calls.get("menu").accept("data 0 30");
        try {
            hud(100);
            // With a level cost set, the row's "30" takes the lit colour #0080ff20. With levelCost
            // 0 it falls back to #00407f10.
            assertTrue(HOST.frame().contains("#0080ff20 \"30\""));
            hud(0);
            assertTrue(HOST.frame().contains("#00407f10 \"30\""));
        } finally {
            // The server closes the menu: pack sync closed Dev's connection at the join, so a close on the client
            // would not reach the server, whose UI flow would stay open for the next menu.
            HOST.calls.get("menu").accept("close");
        }
    }

    @Test
    void theAnvilAndTheEnchantingRowTellTheLevelsInWonRedWhenShort() {
        HOST.calls.get("menu").accept("open anvil 0 {\"text\":\"Repair\"}");
        HOST.calls.get("menu").accept("item 2 minecraft:paper");
        HOST.calls.get("menu").accept("data 0 3");
        try {
            // Before any level cost is set, the anvil shows the untranslated repair-cost key in
            // red (#00ff6060).
            assertTrue(HOST.frame().contains("#00ff6060 \"container.repair.cost\""));
            hud(100);
            // 3 levels at 100 won each come to 300 won. 250 won is short, so the text is red. At
            // exactly 300 it turns to #0080ff20, so money equal to the cost is enough.
            HOST.calls.get("money").accept("250");
            assertTrue(HOST.frame().contains("#00ff6060 \"비용: 300원\""));
            HOST.calls.get("money").accept("300");
            assertTrue(HOST.frame().contains("#0080ff20 \"비용: 300원\""));
            HOST.calls.get("menu").accept("open enchantment 0 {\"text\":\"Enchant\"}");
            HOST.calls.get("menu").accept("data 1 15");
            // The second row spends two levels: 200 won, more than the 150 Dev has.
            HOST.calls.get("money").accept("150");
            // The hover point lies over the second row. Its 200원 tooltip is red because 150 is
            // below 200.
            HOST.hover(net.minecraft.world.item.ItemStack.EMPTY, 480, 225);
            assertTrue(HOST.frame().contains("#ffff5555 \"200원\""));
            // In instant-build (creative) mode the won price isn't drawn at all.
            HOST.minecraft.player.instabuild = true;
            assertFalse(HOST.frame().contains("200원"));
        } finally {
            // Runs even when an assertion fails. It restores survival mode and a zero level cost
            // and closes the server-side menu, which the next menu test needs.
            HOST.minecraft.player.instabuild = false;
            hud(0);
            HOST.calls.get("menu").accept("close");
        }
    }

    @Test
    void itemsCannotBeDroppedInTheLobby() {
        HOST.minecraft.setScreen(new CreativeModeInventoryScreen());
        try {
            HOST.travel("pixelmon_server:lobby");
            // The screen is opened again after each travel, so the click lands on a creative
            // inventory in the level being tested.
            HOST.minecraft.setScreen(new CreativeModeInventoryScreen());
            int logged = Host.LOG.size();
            // A click at 5, 5 lies outside the inventory, where vanilla clicks slot -999 to drop
            // the carried stack. In the lobby that click never reaches the host and a notice is
            // drawn instead; in the overworld it goes through.
            HOST.click(5, 5, 0);
            assertFalse(Host.LOG.subList(logged, Host.LOG.size()).contains("[host] slot -999 clicked: PICKUP 0"));
            assertTrue(HOST.frame().contains("로비에서는 아이템을 버릴 수 없습니다."));
            HOST.travel("minecraft:overworld");
            HOST.minecraft.setScreen(new CreativeModeInventoryScreen());
            HOST.click(5, 5, 0);
            assertTrue(Host.LOG.contains("[host] slot -999 clicked: PICKUP 0"));
        } finally {
            HOST.minecraft.setScreen(null);
        }
    }

    @Test
    void plainAtlasesKeepATwoPixelGap() {
        // Each atlas gets two 8-pixel glyphs. A plain atlas places the second at x 10, which is 8
        // pixels plus a 2-pixel gap. A colored one places it at 8, with no gap.
        assertEquals(List.of(0, 10), uploads(false));
        assertEquals(List.of(0, 8), uploads(true));
    }

    private static List<Integer> uploads(boolean colored) {
        FontTexture atlas = new FontTexture(null, colored);
        List<Integer> xs = new ArrayList<>();
        SheetGlyphInfo glyph = new SheetGlyphInfo() {
            public int getPixelWidth() { return 8; }
            public int getPixelHeight() { return 8; }
            public float getOversample() { return 1; }
            // The fake glyph records only the x it is uploaded at, which is all the assertions
            // compare.
            public void upload(int x, int y) { xs.add(x); }
            public boolean isColored() { return colored; }
        };
        atlas.add(glyph);
        atlas.add(glyph);
        return xs;
    }

    @Test
    void fieldMoveKeysAndTutorialToastsAreOff() {
        // Pixelmon's move-skill key is missing from the options list and unbound. Holding it down
        // for a tick still sends no UseMoveSkill packet.
        assertFalse(HOST.minecraft.options.keyMappings.contains(ClientProxy.useMoveSkillKey));
        assertEquals(InputConstants.UNKNOWN.value(), ClientProxy.useMoveSkillKey.getKey().getValue());
        int logged = Host.LOG.size();
        ClientProxy.useMoveSkillKey.setDown(true);
        HOST.tick(1);
        ClientProxy.useMoveSkillKey.setDown(false);
        assertFalse(Host.LOG.subList(logged, Host.LOG.size()).contains("[net] C->S pixelmon UseMoveSkill"));

        // An anonymous toast stands in for any toast that isn't a tutorial one. After the join
        // only it is queued, so nothing the join would add gets through.
        Toast other = new Toast() {
        };
        HOST.minecraft.getToasts().addToast(other);
        HOST.join();
        assertEquals(List.of(other), List.copyOf(HOST.minecraft.getToasts().queued));
        // Clearing the queue keeps the toast out of later tests' frames.
        HOST.minecraft.getToasts().queued.clear();
    }

    @Test
    void pixelmonsPartsAreInPlaceForTheStartsJoinAndFirstReload() throws Exception {
        // The start as a user runs it, in a process of its own (this JVM's host may have been booted before example.Main ran).
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString()));
        command.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
        command.addAll(List.of("-cp", System.getProperty("java.class.path"), Main.class.getName()));
        // Merging stderr into stdout lets one read collect every line the child prints.
        Process start = new ProcessBuilder(command).redirectErrorStream(true).start();
        // Writing "join" and "quit", then closing stdin, gives the child its whole script and ends
        // its input.
        try (var in = start.getOutputStream()) {
            in.write("join\nquit\n".getBytes(StandardCharsets.UTF_8));
        }
        // readAllBytes returns only once the child closes its output, that is after "quit" has let
        // it exit.
        List<String> reloads = new String(start.getInputStream().readAllBytes(), StandardCharsets.UTF_8).lines()
                .filter(line -> line.startsWith("[host] resources reloaded (")).toList();
        // The start's first reload runs the same listeners, Pixelmon's among them, as the join's later ones.
        assertTrue(reloads.size() > 1 && reloads.stream().distinct().count() == 1, reloads.toString());
    }

    @Test
    void everyMixinIsAppliedButKoreanPatchsIndicator() throws Exception {
        // Reads the mixin config from the classpath and checks both its common "mixins" list and
        // its "client" list.
        JsonObject json = JsonParser.parseReader(new InputStreamReader(
                MiscMixinsTest.class.getClassLoader().getResourceAsStream("irochionline.mixins.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        for (String list : new String[] {"mixins", "client"}) {
            for (JsonElement mixin : json.getAsJsonArray(list)) {
                // The trailing space stops a mixin name from matching an applied entry for a
                // longer name that begins with it.
                String name = "irochionline.mixins.json:" + mixin.getAsString() + " ";
                assertEquals(!mixin.getAsString().equals("ChatInputIndicatorMixin"),
                        HostMixinService.APPLIED.stream().anyMatch(applied -> applied.startsWith(name)), name);
            }
        }
        // Every skipped entry must name KoreanPatch's indicator handler. An empty SKIPPED list
        // also passes.
        assertTrue(HostMixinService.SKIPPED.stream().allMatch(line -> line.contains("koreanpatch/indicator/IndicatorHandler")), HostMixinService.SKIPPED.toString());
    }

    @Test
    void opacMenuKeyRunsTheVillageMenu() {
        // A key with OPAC's main-menu name, bound to P and held down. One tick of OPAC's handler
        // opens no screen and has the server run the village command instead.
        KeyMapping key = new KeyMapping("key.openpartiesandclaims.main_menu", InputConstants.Type.KEYSYM, 'P', "pac");
        key.setDown(true);
        new ClientTickHandler(key).tick();
        assertNull(HOST.minecraft.screen);
        assertTrue(Host.LOG.contains("[server] Dev ran /irochivillageui"));
    }

    @Test
    void pokemonNamesTitlesAndFriendship() {
        PixelmonEntity kyurem = HOST.wild("Kyurem", 70, 0.5, 65, 9.5);
        kyurem.getPokemon().setNickname(Component.literal("얼음이"));
        // The form-change message carries the nickname, not the species, as its argument.
        new KyuremFormChange().execute(HOST.server.player, kyurem);
        assertTrue(Host.LOG.contains("[server] tells Dev: pixelmon.abilities.changeform[얼음이]"));

        Pokemon pokemon = kyurem.getPokemon();
        pokemon.setDisplayedRibbon(new Ribbon(new MutableRibbonData(Component.literal("챔피언"))));
        // With a ribbon shown, the display name becomes the irochionline.ribbon.titled
        // translation, with the ribbon's text as its second argument (index 1).
        TranslatableContents title = (TranslatableContents) pokemon.getDisplayNameWithRibbon().getContents();
        assertEquals("irochionline.ribbon.titled", title.getKey());
        assertEquals("챔피언", ((Component) title.getArgs()[1]).getString());

        pokemon.setFriendship(100);
        // A fainting in a bare BattleController leaves friendship at 100. This is the simulated
        // case the later live battle is set against.
        new PixelmonWrapper(new BattleController(true), pokemon).uponFaintingFromBattleDamage();
        assertEquals(100, pokemon.getFriendship());
        kyurem.discard();
        // A wild Pokémon fainted by Dev's moves in a battle (not simulated) loses friendship.
        HOST.calls.get("battle").accept("wild pidgeot 10");
        // Each side's Pokémon belongs to the battle, which the mixin reads.
        assertTrue(BattleServer.battle.getActivePokemon().stream().allMatch(wrapper -> wrapper.bc == BattleServer.battle));
        // Participant 1 is the wild side, and its first controlled Pokémon is the pidgeot.
        Pokemon wild = BattleServer.battle.participants().get(1).controlledPokemon.get(0).pokemon;
        wild.setFriendship(100);
        HOST.calls.get("battle").accept("move Tackle 5");
        HOST.calls.get("battle").accept("end");
        // One Tackle and the battle's end take friendship from 100 to 99.
        assertEquals(99, wild.getFriendship());
    }
}

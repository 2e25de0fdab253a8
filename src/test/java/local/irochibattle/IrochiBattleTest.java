/*
 * IrochiBattle's start through the example host, as NeoForge would run it: Pixelmon's action registry holds the two
 * custom actions, the mod's and riding's payloads are registered, its keys are bound and every listed mixin applies.
 */
package local.irochibattle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import example.Main;
import host.Host;
import host.Network;
import host.mixin.HostMixinService;
import local.irochibattle.action.MoveEffectAction;
import net.minecraft.client.KeyMapping;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;

class IrochiBattleTest {
    /**
     * Boots the host once for the class; the test reads the state this leaves in the log,
     * registries, network and options.
     */
    private static final Host HOST = Main.start();

    @Test
    void bootRegistersTheActionsPayloadsKeysAndMixins() throws Exception {
        // This log line shows the host constructed the @Mod class.
        assertTrue(Host.LOG.contains("[host] constructed @Mod irochibattle (local.irochibattle.IrochiBattle)"));
        assertEquals(MoveEffectAction.CODEC, IrochiBattle.MOVE_EFFECT.get().codec());
        // SEND_OUT must be an entry of Pixelmon's battle animation action registry, looked up by
        // that name.
        assertTrue(HOST.registries.get(ResourceLocation.fromNamespaceAndPath("pixelmon", "battle/animation/action")).entries
                .contains(IrochiBattle.SEND_OUT.get()));
        // Checks one payload id from the mod and one from riding.
        assertTrue(Network.REGISTERED.containsKey(IrochiBattle.id("tower_cast")) && Network.REGISTERED.containsKey(IrochiBattle.id("ride/dismount")));
        assertTrue(HOST.minecraft.options.keyMappings.stream().map(KeyMapping::getName).toList().contains("key.irochibattle.skill1"));
        for (String config : new String[] {"irochibattle.mixins.json", "irochibattle.cobble.mixins.json"}) {
            // Each mixin config is read from the test classpath as UTF-8 JSON.
            JsonObject json = JsonParser.parseReader(new InputStreamReader(
                    IrochiBattleTest.class.getClassLoader().getResourceAsStream(config), StandardCharsets.UTF_8)).getAsJsonObject();
            for (String list : new String[] {"mixins", "client"}) {
                // Every mixin listed in either array must show up among the applied ones.
                for (JsonElement mixin : json.getAsJsonArray(list)) {
                    // The trailing space ends the name, so a mixin cannot be matched by another
                    // whose name merely starts with it.
                    String name = config + ":" + mixin.getAsString() + " ";
                    assertTrue(HostMixinService.APPLIED.stream().anyMatch(applied -> applied.startsWith(name)), name);
                }
            }
        }
    }
}

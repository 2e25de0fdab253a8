/*
 * PixelTweaks' overlay set-up and the Poké Ball models through the example host: the overlay,
 * set up before a level exists, waits (PixelTweaksPokemonOverlayMixin) and PixelTweaksDeferredOverlayInit
 * runs it on the first client tick with a level; a held ball is drawn with the model its overrides
 * bake and keep, and a resource reload bakes the models again and PixelmonBallModelReload drops the cached ball models.
 */
package local.irochionline.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pixelmonmod.pixelmon.client.models.items.PokeBallItemModel;
import com.strangeone101.pixeltweaks.client.overlay.PokemonOverlay;

import example.Main;
import host.Host;
import net.minecraft.client.multiplayer.ClientLevel;

import org.junit.jupiter.api.Test;

class DeferredInitTest {
    private static final Host HOST = Main.start();
    private static final String SET_UP = "[pixeltweaks] Pokémon overlay set up";

    private static long setUps(int from) {
        return Host.LOG.subList(from, Host.LOG.size()).stream().filter(SET_UP::equals).count();
    }

    @Test
    void overlayWaitsForALevel() {
        ClientLevel level = HOST.minecraft.level;
        int from = Host.LOG.size();
        HOST.minecraft.level = null;
        try {
            PokemonOverlay.onAllRegistered();
            assertEquals(0, setUps(from));
        } finally {
            HOST.minecraft.level = level;
        }
        HOST.tick(2);
        assertEquals(1, setUps(from));
    }

    @Test
    void reloadDropsTheBallModels() {
        HOST.hold("great_ball");
        try {
            // The held ball is drawn with the model its overrides bake for it
            assertTrue(HOST.frame().contains("MAIN_HAND hand 1 item.pixelmon.great_ball, model pixelmon:item/great_ball"));
            assertFalse(PokeBallItemModel.OverrideList.MODELS.isEmpty());
            HOST.minecraft.reloadResourcePacks();
            assertTrue(PokeBallItemModel.OverrideList.MODELS.isEmpty());
            HOST.frame();
            assertFalse(PokeBallItemModel.OverrideList.MODELS.isEmpty(), "baked again when next drawn");
        } finally {
            HOST.hold("none");
        }
    }
}

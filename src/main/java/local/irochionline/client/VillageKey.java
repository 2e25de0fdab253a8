/*
 * Registers an apostrophe key mapping and, after each client tick, sends the irochivillageui
 * command if the key was pressed. Both registration and handling are skipped when Open Parties and
 * Claims is loaded.
 */
package local.irochionline.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;

import org.lwjgl.glfw.GLFW;

/** 단축키로 서버에 마을 UI 명령을 보낸다. Open Parties and Claims가 있으면 쓰지 않는다. */
public final class VillageKey {

    private static final KeyMapping KEY = new KeyMapping(
            "key.irochionline.village",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_APOSTROPHE,
            "key.categories.irochionline");

    private VillageKey() {
    }

    private static boolean opacOnClient() {
        return ModList.get().isLoaded("openpartiesandclaims");
    }

    @EventBusSubscriber(modid = "irochionline", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
    public static final class Registration {
        private Registration() {
        }

        @SubscribeEvent
        public static void register(RegisterKeyMappingsEvent event) {
            if (!opacOnClient()) {
                event.register(KEY);
            }
        }
    }

    @EventBusSubscriber(modid = "irochionline", value = Dist.CLIENT)
    public static final class Presses {
        private Presses() {
        }

        @SubscribeEvent
        public static void tick(ClientTickEvent.Post event) {
            if (opacOnClient()) {
                return;
            }
            boolean pressed = false;
            // Every queued click is drained, so several presses in one tick send one command.
            while (KEY.consumeClick()) {
                pressed = true;
            }
            if (!pressed) {
                return;
            }
            Minecraft minecraft = Minecraft.getInstance();
            // Presses made with no player or connection, or while a screen is open, are consumed
            // and dropped.
            if (minecraft.player == null || minecraft.getConnection() == null || minecraft.screen != null) {
                return;
            }
            minecraft.getConnection().sendCommand("irochivillageui");
        }
    }
}

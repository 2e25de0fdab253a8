/*
 * Registers a client key mapping and polls it every client tick. Each press opens the chat screen
 * prefilled with a whisper command, adding the current whisper partner when there is one.
 */
package local.irochionline.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ChatScreen;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;

public final class WhisperKey {
    /**
     * The key code is in GLFW key-symbol space, and players can rebind it under the mod's own
     * category.
     */
    private static final KeyMapping KEY = new KeyMapping("key.irochionline.whisper", InputConstants.Type.KEYSYM,
            46, "key.categories.irochionline");

    private WhisperKey() {
    }

    @EventBusSubscriber(modid = "irochionline", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
    public static final class Registration {
        private Registration() {
        }

        @SubscribeEvent
        public static void register(RegisterKeyMappingsEvent event) {
            event.register(KEY);
        }
    }

    @EventBusSubscriber(modid = "irochionline", value = Dist.CLIENT)
    public static final class Presses {
        private Presses() {
        }

        @SubscribeEvent
        public static void tick(ClientTickEvent.Post event) {
            boolean pressed = false;
            while (KEY.consumeClick()) pressed = true;
            if (!pressed) return;
            Minecraft minecraft = Minecraft.getInstance();
            // Presses made with no world loaded or while any screen is open have already been
            // consumed and are simply dropped.
            if (minecraft.player == null || minecraft.getConnection() == null || minecraft.screen != null) return;
            String partner = ChatChannelTabs.whisperPartner();
            // A blank partner leaves just "/w " for the player to complete.
            minecraft.setScreen(new ChatScreen(partner.isBlank() ? "/w " : "/w " + partner + " "));
        }
    }
}

/* Stand-in for NeoForge's ClientHooks: a system chat line as listeners leave it; the host has no chat listeners, so it passes unchanged. */
package net.neoforged.neoforge.client;

import java.util.List;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffectInstance;

public final class ClientHooks {
    private ClientHooks() {
    }

    /** The tooltip of an effect on an inventory screen, as listeners leave it; the host has none, so it is the one given. */
    public static List<Component> getEffectTooltip(Screen screen, MobEffectInstance effect, List<Component> tooltip) {
        return tooltip;
    }

    public static Component onClientSystemChat(Component message, boolean overlay) {
        return message;
    }
}

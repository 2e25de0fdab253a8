/* Stand-in for NeoForge's ClientHooks: a system chat line as listeners leave it (the host has no chat listeners, so it passes unchanged), and an effect's tooltip. */
package net.neoforged.neoforge.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.EffectRenderingInventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffectInstance;
import net.neoforged.neoforge.client.event.GatherEffectScreenTooltipsEvent;
import net.neoforged.neoforge.common.NeoForge;

public final class ClientHooks {
    private ClientHooks() {
    }

    /** The tooltip of an effect on an inventory screen, as listeners of NeoForge's GatherEffectScreenTooltipsEvent leave it. */
    public static List<Component> getEffectTooltip(Screen screen, MobEffectInstance effect, List<Component> tooltip) {
        return NeoForge.EVENT_BUS.post(new GatherEffectScreenTooltipsEvent((EffectRenderingInventoryScreen<?>) screen, effect,
                new ArrayList<>(tooltip))).getTooltip();
    }

    public static Component onClientSystemChat(Component message, boolean overlay) {
        return message;
    }
}

/* Stand-in for NeoForge's ClientHooks: a system chat line as listeners leave it; the host has no chat listeners, so it passes unchanged. */
package net.neoforged.neoforge.client;

import net.minecraft.network.chat.Component;

public final class ClientHooks {
    private ClientHooks() {
    }

    public static Component onClientSystemChat(Component message, boolean overlay) {
        return message;
    }
}

/* Stand-in for Minecraft's I18n: the host loads no language, so a key reads as itself. */
package net.minecraft.client.resources.language;

import net.minecraft.network.chat.Component;

public final class I18n {
    private I18n() {
    }

    /** No language is loaded, so no key has a translation. */
    public static boolean exists(String key) {
        return false;
    }

    public static String get(String key, Object... args) {
        return Component.translatable(key).getString();
    }
}

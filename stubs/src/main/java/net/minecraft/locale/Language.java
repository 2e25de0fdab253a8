/* Stand-in for Minecraft's Language: the loaded translations (the host reads every assets/<namespace>/lang/<code>.json). */
package net.minecraft.locale;

import java.util.HashMap;
import java.util.Map;

public final class Language {
    private static Map<String, String> table = Map.of();

    private Language() {
    }

    public static void inject(Map<String, String> translations) {
        table = new HashMap<>(translations);
    }

    /** The translation of a key, or the key itself when no language file has it. */
    public static String getOrDefault(String key) {
        return table.getOrDefault(key, key);
    }
}

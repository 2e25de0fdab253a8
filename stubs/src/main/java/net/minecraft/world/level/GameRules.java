/* Stand-in for Minecraft's GameRules: the boolean rules the mods read, each at its default unless set. */
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

public class GameRules {
    public static final Key<Boolean> RULE_DOENTITYDROPS = new Key<>("doEntityDrops", true);

    /** The rules set away from their defaults. */
    public final Map<Key<Boolean>, Boolean> values = new HashMap<>();

    public boolean getBoolean(Key<Boolean> key) {
        return values.getOrDefault(key, key.defaultValue());
    }

    public record Key<T>(String id, T defaultValue) {
    }
}

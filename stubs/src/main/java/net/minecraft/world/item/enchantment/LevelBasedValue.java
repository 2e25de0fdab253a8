/* Stand-in for Minecraft's LevelBasedValue: a number that depends on the enchantment level (read as a constant or base + per level). */
package net.minecraft.world.item.enchantment;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.Codec;

public record LevelBasedValue(float base, float perLevelAboveFirst) {
    public static final Codec<LevelBasedValue> CODEC = Codec.of(value -> {
        JsonObject json = new JsonObject();
        json.addProperty("base", value.base);
        json.addProperty("per_level_above_first", value.perLevelAboveFirst);
        return json;
    }, json -> json instanceof JsonPrimitive number ? new LevelBasedValue(number.getAsFloat(), number.getAsFloat())
            : new LevelBasedValue(json.getAsJsonObject().get("base").getAsFloat(),
                    json.getAsJsonObject().get("per_level_above_first").getAsFloat()));

    public float calculate(int level) {
        return base + perLevelAboveFirst * (level - 1);
    }
}

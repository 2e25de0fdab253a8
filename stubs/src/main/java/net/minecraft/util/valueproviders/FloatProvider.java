/* Stand-in for Minecraft's FloatProvider: a float drawn uniformly between a min and a max (a constant when they meet). */
package net.minecraft.util.valueproviders;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.Codec;
import net.minecraft.util.RandomSource;

public record FloatProvider(float min, float max) {
    /** A constant (a number) or {min, max}, both kept within the bounds. */
    public static Codec<FloatProvider> codec(float lowest, float highest) {
        return Codec.of(value -> {
            JsonObject json = new JsonObject();
            json.addProperty("min", value.min);
            json.addProperty("max", value.max);
            return json;
        }, json -> {
            FloatProvider value = json instanceof JsonPrimitive number ? new FloatProvider(number.getAsFloat(), number.getAsFloat())
                    : new FloatProvider(json.getAsJsonObject().get("min").getAsFloat(), json.getAsJsonObject().get("max").getAsFloat());
            if (value.min < lowest || value.max > highest) throw new IllegalArgumentException("Value out of range: " + json);
            return value;
        });
    }

    public float sample(RandomSource random) {
        return min + random.nextFloat() * (max - min);
    }
}

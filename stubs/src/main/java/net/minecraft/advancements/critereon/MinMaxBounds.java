/* Stand-in for Minecraft's MinMaxBounds: a range with an optional low and high end. */
package net.minecraft.advancements.critereon;

import java.util.Optional;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.Codec;

public interface MinMaxBounds<T extends Number> {
    record Ints(Optional<Integer> min, Optional<Integer> max) implements MinMaxBounds<Integer> {
        /** An exact number, or {min, max} with either end left out. */
        public static final Codec<Ints> CODEC = Codec.of(value -> {
            JsonObject json = new JsonObject();
            value.min.ifPresent(min -> json.addProperty("min", min));
            value.max.ifPresent(max -> json.addProperty("max", max));
            return json;
        }, json -> json instanceof JsonPrimitive number
                ? new Ints(Optional.of(number.getAsInt()), Optional.of(number.getAsInt()))
                : new Ints(Optional.ofNullable(json.getAsJsonObject().get("min")).map(e -> e.getAsInt()),
                        Optional.ofNullable(json.getAsJsonObject().get("max")).map(e -> e.getAsInt())));

        public boolean matches(int value) {
            return min.map(min -> min <= value).orElse(true) && max.map(max -> value <= max).orElse(true);
        }
    }
}

/* Stand-in for DataFixerUpper's Codec: writes a value as JSON and reads it back, through JsonOps (other forms are read as JSON). */
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

/**
 * encodeStart ignores the ops it is given and always gives JSON, unlike DataFixerUpper, which
 * writes in the form of the ops passed.
 */
public interface Codec<T> {
    Codec<Integer> INT = of(JsonPrimitive::new, JsonElement::getAsInt);
    Codec<Boolean> BOOL = of(JsonPrimitive::new, JsonElement::getAsBoolean);
    Codec<Double> DOUBLE = of(JsonPrimitive::new, JsonElement::getAsDouble);
    Codec<Long> LONG = of(JsonPrimitive::new, JsonElement::getAsLong);
    Codec<Float> FLOAT = of(JsonPrimitive::new, JsonElement::getAsFloat);
    Codec<String> STRING = of(JsonPrimitive::new, JsonElement::getAsString);

    DataResult<JsonElement> encodeStart(JsonOps ops, T value);

    DataResult<T> parse(JsonOps ops, JsonElement input);

    /** Reads a value from another form, turned into JSON first. */
    default <D> DataResult<T> parse(DynamicOps<D> ops, D input) {
        return parse(JsonOps.INSTANCE, ops.convertTo(JsonOps.INSTANCE, input));
    }

    static <T> Codec<T> of(Function<T, JsonElement> write, Function<JsonElement, T> read) {
        return new Codec<>() {
            @Override
            public DataResult<JsonElement> encodeStart(JsonOps ops, T value) {
                return DataResult.success(write.apply(value));
            }

            @Override
            public DataResult<T> parse(JsonOps ops, JsonElement input) {
                try {
                    return DataResult.success(read.apply(input));
                } catch (RuntimeException error) {
                    return DataResult.error(error::toString);
                }
            }
        };
    }

    /** An enum by its constant's name. */
    static <E extends Enum<E>> Codec<E> byName(Class<E> type) {
        return of(value -> new JsonPrimitive(value.name()), json -> Enum.valueOf(type, json.getAsString()));
    }

    /** The value as the field {@code name} of a map; a missing field fails. */
    default MapCodec<T> fieldOf(String name) {
        return MapCodec.of(map -> {
            // A missing field throws here, unlike DataFixerUpper, which returns an error result.
            if (!map.has(name)) throw new IllegalArgumentException("No key " + name);
            return parse(JsonOps.INSTANCE, map.get(name)).getOrThrow();
        }, (value, map) -> map.add(name, encodeStart(JsonOps.INSTANCE, value).getOrThrow()));
    }

    default MapCodec<Optional<T>> optionalFieldOf(String name) {
        return MapCodec.of(map -> map.has(name) ? parse(JsonOps.INSTANCE, map.get(name)).result() : Optional.empty(),
                (value, map) -> value.ifPresent(v -> map.add(name, encodeStart(JsonOps.INSTANCE, v).getOrThrow())));
    }

    /**
     * The field is written even when it equals the fallback, whereas DataFixerUpper leaves it out.
     */
    default MapCodec<T> optionalFieldOf(String name, T fallback) {
        return MapCodec.of(map -> map.has(name) ? parse(JsonOps.INSTANCE, map.get(name)).result().orElse(fallback) : fallback,
                (value, map) -> map.add(name, encodeStart(JsonOps.INSTANCE, value).getOrThrow()));
    }

    /** A list of values as a JSON array. */
    default Codec<List<T>> listOf() {
        return of(list -> {
            JsonArray array = new JsonArray();
            for (T value : list) array.add(encodeStart(JsonOps.INSTANCE, value).getOrThrow());
            return array;
        }, json -> {
            List<T> list = new ArrayList<>();
            for (JsonElement element : json.getAsJsonArray()) list.add(parse(JsonOps.INSTANCE, element).getOrThrow());
            return list;
        });
    }
}

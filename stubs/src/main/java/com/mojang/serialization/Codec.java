/* Stand-in for DataFixerUpper's Codec: writes a value as JSON and reads it back, through JsonOps (other forms are read as JSON). */
package com.mojang.serialization;

import java.util.function.Function;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

public interface Codec<T> {
    Codec<Integer> INT = of(JsonPrimitive::new, JsonElement::getAsInt);
    Codec<Boolean> BOOL = of(JsonPrimitive::new, JsonElement::getAsBoolean);
    Codec<Double> DOUBLE = of(JsonPrimitive::new, JsonElement::getAsDouble);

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
}

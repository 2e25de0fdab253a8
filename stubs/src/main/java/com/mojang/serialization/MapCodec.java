/* Stand-in for DataFixerUpper's MapCodec: a codec of a value written as fields of a map; a unit codec makes its value from nothing. */
package com.mojang.serialization;

import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.codecs.RecordCodecBuilder;

public final class MapCodec<A> {
    private final Supplier<A> value;
    private final Function<JsonObject, A> read;
    private final BiConsumer<A, JsonObject> write;

    private MapCodec(Supplier<A> value) {
        this.value = value;
        this.read = map -> value.get();
        this.write = (a, map) -> { };
    }

    private MapCodec(Function<JsonObject, A> read, BiConsumer<A, JsonObject> write) {
        this.value = null;
        this.read = read;
        this.write = write;
    }

    public static <A> MapCodec<A> unit(Supplier<A> value) {
        return new MapCodec<>(value);
    }

    /** A codec reading and writing its value as fields of a JSON object. */
    public static <A> MapCodec<A> of(Function<JsonObject, A> read, BiConsumer<A, JsonObject> write) {
        return new MapCodec<>(read, write);
    }

    public A decode(JsonObject map) {
        return read.apply(map);
    }

    public void encode(A input, JsonObject map) {
        write.accept(input, map);
    }

    /** This map codec as a codec of a whole JSON object. */
    public Codec<A> codec() {
        return Codec.of(a -> {
            JsonObject map = new JsonObject();
            encode(a, map);
            return map;
        }, (JsonElement json) -> decode(json.getAsJsonObject()));
    }

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return new RecordCodecBuilder<>(getter, this);
    }
}

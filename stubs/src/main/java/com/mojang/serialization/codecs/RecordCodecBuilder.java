/* Stand-in for DataFixerUpper's RecordCodecBuilder: a record's codec built from one map codec per field and the record's constructor. */
package com.mojang.serialization.codecs;

import java.util.function.BiFunction;
import java.util.function.Function;

import com.google.gson.JsonObject;
import com.mojang.datafixers.util.Function3;
import com.mojang.datafixers.util.Function4;
import com.mojang.datafixers.util.Function5;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

/**
 * A record codec reads each field's map codec in group order and then calls the constructor, and
 * it writes each field through its getter into one JSON object.
 */
public final class RecordCodecBuilder<O, F> {
    private final Function<O, F> getter;
    private final MapCodec<F> codec;

    public RecordCodecBuilder(Function<O, F> getter, MapCodec<F> codec) {
        this.getter = getter;
        this.codec = codec;
    }

    /**
     * The map codec's decode throws on a bad or missing field rather than returning an error
     * result as in DataFixerUpper.
     */
    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, RecordCodecBuilder<O, O>> builder) {
        return builder.apply(new Instance<>()).codec;
    }

    public static <O> Codec<O> create(Function<Instance<O>, RecordCodecBuilder<O, O>> builder) {
        return mapCodec(builder).codec();
    }

    private F read(JsonObject map) {
        return codec.decode(map);
    }

    private void write(O value, JsonObject map) {
        codec.encode(getter.apply(value), map);
    }

    /** The whole record: each field written from its getter, the record made from the fields read. */
    @SafeVarargs
    private static <O> RecordCodecBuilder<O, O> whole(Function<JsonObject, O> read, RecordCodecBuilder<O, ?>... fields) {
        return new RecordCodecBuilder<>(Function.identity(), MapCodec.of(read, (value, map) -> {
            for (RecordCodecBuilder<O, ?> field : fields) field.write(value, map);
        }));
    }

    public static final class Instance<O> {
        /**
         * group takes at most five fields here; DataFixerUpper's takes up to sixteen.
         */
        public <T1> P1<O, T1> group(RecordCodecBuilder<O, T1> f1) {
            return new P1<>(f1);
        }

        public <T1, T2> P2<O, T1, T2> group(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2) {
            return new P2<>(f1, f2);
        }

        public <T1, T2, T3> P3<O, T1, T2, T3> group(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2,
                                                   RecordCodecBuilder<O, T3> f3) {
            return new P3<>(f1, f2, f3);
        }

        public <T1, T2, T3, T4> P4<O, T1, T2, T3, T4> group(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2,
                                                           RecordCodecBuilder<O, T3> f3, RecordCodecBuilder<O, T4> f4) {
            return new P4<>(f1, f2, f3, f4);
        }

        public <T1, T2, T3, T4, T5> P5<O, T1, T2, T3, T4, T5> group(RecordCodecBuilder<O, T1> f1,
                RecordCodecBuilder<O, T2> f2, RecordCodecBuilder<O, T3> f3, RecordCodecBuilder<O, T4> f4,
                RecordCodecBuilder<O, T5> f5) {
            return new P5<>(f1, f2, f3, f4, f5);
        }
    }

    public record P1<O, T1>(RecordCodecBuilder<O, T1> f1) {
        /**
         * The instance argument is ignored in every apply here; the fields are read f1 first, then
         * passed to make.
         */
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, Function<T1, O> make) {
            return whole(map -> make.apply(f1.read(map)), f1);
        }
    }

    public record P2<O, T1, T2>(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2) {
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, BiFunction<T1, T2, O> make) {
            return whole(map -> make.apply(f1.read(map), f2.read(map)), f1, f2);
        }
    }

    public record P3<O, T1, T2, T3>(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2,
                                    RecordCodecBuilder<O, T3> f3) {
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, Function3<T1, T2, T3, O> make) {
            return whole(map -> make.apply(f1.read(map), f2.read(map), f3.read(map)), f1, f2, f3);
        }
    }

    public record P4<O, T1, T2, T3, T4>(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2,
                                        RecordCodecBuilder<O, T3> f3, RecordCodecBuilder<O, T4> f4) {
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, Function4<T1, T2, T3, T4, O> make) {
            return whole(map -> make.apply(f1.read(map), f2.read(map), f3.read(map), f4.read(map)), f1, f2, f3, f4);
        }
    }

    public record P5<O, T1, T2, T3, T4, T5>(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2,
                                            RecordCodecBuilder<O, T3> f3, RecordCodecBuilder<O, T4> f4,
                                            RecordCodecBuilder<O, T5> f5) {
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, Function5<T1, T2, T3, T4, T5, O> make) {
            return whole(map -> make.apply(f1.read(map), f2.read(map), f3.read(map), f4.read(map), f5.read(map)),
                    f1, f2, f3, f4, f5);
        }
    }
}

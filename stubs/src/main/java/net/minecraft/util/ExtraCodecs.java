/* Stand-in for Minecraft's ExtraCodecs: codecs the mods use beyond DataFixerUpper's own. */
package net.minecraft.util;

import java.util.List;

import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;

public final class ExtraCodecs {
    private ExtraCodecs() {
    }

    /** The list codec, refusing an empty list. */
    public static <T> Codec<List<T>> nonEmptyList(Codec<List<T>> codec) {
        return Codec.of(list -> codec.encodeStart(JsonOps.INSTANCE, list).getOrThrow(), json -> {
            List<T> list = codec.parse(JsonOps.INSTANCE, json).getOrThrow();
            if (list.isEmpty()) throw new IllegalArgumentException("List must have contents");
            return list;
        });
    }
}

/* Stand-in for Minecraft's NbtOps: names NBT as a form codecs read; a tag turns into JSON (numbers, strings, booleans, objects and arrays). */
package net.minecraft.nbt;

import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;

public final class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    private NbtOps() {
    }

    @Override
    @SuppressWarnings("unchecked")
    public <U> U convertTo(DynamicOps<U> outOps, Tag input) {
        if (outOps instanceof NbtOps) {
            return (U) input;
        }
        if (outOps instanceof JsonOps) {
            return (U) json(input);
        }
        // Other targets throw here; Minecraft's NbtOps converts to any DynamicOps.
        throw new UnsupportedOperationException("NBT converts to NBT and JSON only");
    }

    private static JsonElement json(Object value) {
        if (value instanceof CompoundTag tag) {
            JsonObject object = new JsonObject();
            for (Map.Entry<String, Object> entry : tag.values.entrySet()) {
                object.add(entry.getKey(), json(entry.getValue()));
            }
            return object;
        }
        JsonArray array = new JsonArray();
        if (value instanceof List<?> list) {
            list.forEach(item -> array.add(json(item)));
        } else if (value instanceof byte[] bytes) {
            for (byte b : bytes) {
                array.add(b);
            }
        } else if (value instanceof int[] ints) {
            for (int i : ints) {
                array.add(i);
            }
        } else if (value instanceof long[] longs) {
            for (long l : longs) {
                array.add(l);
            }
        } else {
            // A stored boolean gives JSON true or false here; Minecraft stores it as a byte,
            // giving 1 or 0.
            return value instanceof Number number ? new JsonPrimitive(number)
                    : value instanceof Boolean flag ? new JsonPrimitive(flag) : new JsonPrimitive(String.valueOf(value));
        }
        return array;
    }
}

/* Stand-in for Minecraft's CompoundTag: named values; a missing one reads as empty, 0 or false. */
package net.minecraft.nbt;

import java.util.HashMap;
import java.util.Map;

public class CompoundTag {
    private final Map<String, Object> values = new HashMap<>();

    public boolean contains(String key) {
        return values.containsKey(key);
    }

    public void put(String key, CompoundTag tag) {
        values.put(key, tag);
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public void putInt(String key, int value) {
        values.put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    public CompoundTag getCompound(String key) {
        return values.get(key) instanceof CompoundTag tag ? tag : new CompoundTag();
    }

    public String getString(String key) {
        return values.get(key) instanceof String text ? text : "";
    }

    public int getInt(String key) {
        return values.get(key) instanceof Integer number ? number : 0;
    }

    public boolean getBoolean(String key) {
        return values.get(key) instanceof Boolean flag && flag;
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }

    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        values.forEach((key, value) -> copy.values.put(key, value instanceof CompoundTag tag ? tag.copy() : value));
        return copy;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof CompoundTag tag && values.equals(tag.values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }
}

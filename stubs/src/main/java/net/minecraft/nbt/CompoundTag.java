/* Stand-in for Minecraft's CompoundTag: named values (a UUID as four ints); a missing one reads as empty, 0 or false. */
package net.minecraft.nbt;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class CompoundTag implements Tag {
    final Map<String, Object> values = new HashMap<>();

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

    public void putByte(String key, byte value) {
        values.put(key, value);
    }

    public void putUUID(String key, UUID value) {
        long most = value.getMostSignificantBits(), least = value.getLeastSignificantBits();
        values.put(key, new int[] {(int) (most >> 32), (int) most, (int) (least >> 32), (int) least});
    }

    public byte getByte(String key) {
        return values.get(key) instanceof Number number ? number.byteValue() : 0;
    }

    public boolean hasUUID(String key) {
        return values.get(key) instanceof int[] ints && ints.length == 4;
    }

    public UUID getUUID(String key) {
        int[] ints = (int[]) values.get(key);
        return new UUID((long) ints[0] << 32 | ints[1] & 0xFFFFFFFFL, (long) ints[2] << 32 | ints[3] & 0xFFFFFFFFL);
    }

    public CompoundTag getCompound(String key) {
        return values.get(key) instanceof CompoundTag tag ? tag : new CompoundTag();
    }

    public String getString(String key) {
        return values.get(key) instanceof String text ? text : "";
    }

    /**
     * Only an Integer reads; a stored byte, short or long gives 0, unlike Minecraft.
     */
    public int getInt(String key) {
        return values.get(key) instanceof Integer number ? number : 0;
    }

    /**
     * A nonzero byte reads false here; Minecraft reads it true.
     */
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
        // Arrays compare by identity here, so tags with equal UUIDs put separately are unequal;
        // Minecraft compares contents.
        return other instanceof CompoundTag tag && values.equals(tag.values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    public void putFloat(String key, float value) {
        values.put(key, value);
    }

    public float getFloat(String key) {
        return values.get(key) instanceof Number number ? number.floatValue() : 0;
    }
}

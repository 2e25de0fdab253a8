/* Stand-in for Minecraft's OptionInstance: one video option's value and the codec it is saved with. */
package net.minecraft.client;

import com.mojang.serialization.Codec;

public final class OptionInstance<T> {
    private final Codec<T> codec;
    private T value;

    public OptionInstance(T value, Codec<T> codec) {
        this.value = value;
        this.codec = codec;
    }

    public T get() {
        return value;
    }

    public void set(T value) {
        this.value = value;
    }

    public Codec<T> codec() {
        return codec;
    }
}

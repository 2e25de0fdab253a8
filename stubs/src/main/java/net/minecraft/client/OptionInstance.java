/* Stand-in for Minecraft's OptionInstance: one option's caption, current value and the codec it is saved with. */
package net.minecraft.client;

import java.util.function.Consumer;

import com.mojang.serialization.Codec;

import net.minecraft.network.chat.Component;

public final class OptionInstance<T> {
    private final String caption;
    private final Codec<T> codec;
    private final Consumer<T> onValueUpdate;
    private T value;

    public OptionInstance(String caption, TooltipSupplier<T> tooltip, CaptionBasedToString<T> toString,
            ValueSet<T> values, T initial, Consumer<T> onValueUpdate) {
        this.caption = caption;
        this.codec = values.codec();
        this.value = initial;
        this.onValueUpdate = onValueUpdate;
    }

    /** A video option: its value and codec, with no caption and nothing to run on a change. */
    public OptionInstance(T value, Codec<T> codec) {
        this.caption = null;
        this.codec = codec;
        this.value = value;
        this.onValueUpdate = changed -> {};
    }

    public static <T> TooltipSupplier<T> noTooltip() {
        return value -> null;
    }

    public T get() {
        return value;
    }

    /**
     * Stores any value and runs the update hook on every call. Minecraft instead checks the value
     * against its value set and runs the hook only when the value changes.
     */
    public void set(T value) {
        this.value = value;
        onValueUpdate.accept(value);
    }

    public Codec<T> codec() {
        return codec;
    }

    @Override
    public String toString() {
        return caption;
    }

    public interface TooltipSupplier<T> {
        Object apply(T value);
    }

    public interface CaptionBasedToString<T> {
        Component toString(Component caption, T value);
    }

    public interface ValueSet<T> {
        Codec<T> codec();
    }

    public enum UnitDouble implements ValueSet<Double> {
        INSTANCE;

        @Override
        public Codec<Double> codec() {
            return Codec.DOUBLE;
        }
    }
}

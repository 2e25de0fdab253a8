/* Stand-in for Minecraft's OptionInstance: one option's caption and current value. */
package net.minecraft.client;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;

public final class OptionInstance<T> {
    private final String caption;
    private final Consumer<T> onValueUpdate;
    private T value;

    public OptionInstance(String caption, TooltipSupplier<T> tooltip, CaptionBasedToString<T> toString,
            ValueSet<T> values, T initial, Consumer<T> onValueUpdate) {
        this.caption = caption;
        this.value = initial;
        this.onValueUpdate = onValueUpdate;
    }

    public static <T> TooltipSupplier<T> noTooltip() {
        return value -> null;
    }

    public T get() {
        return value;
    }

    public void set(T value) {
        this.value = value;
        onValueUpdate.accept(value);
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
    }

    public enum UnitDouble implements ValueSet<Double> {
        INSTANCE
    }
}

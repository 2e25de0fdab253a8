/*
 * Stand-in for FML's EnumProxy: names an enum constant a mod adds, with the constructor arguments it is made from. The
 * host's enum extension (host.mixin.EnumExtender) sets the constant when the enum loads.
 */
package net.neoforged.fml.common.asm.enumextension;

import java.util.List;

public class EnumProxy<T extends Enum<T>> {
    private final Class<T> enumClass;
    private final List<Object> parameters;
    private T value;

    public EnumProxy(Class<T> enumClass, Object... parameters) {
        this.enumClass = enumClass;
        this.parameters = List.of(parameters);
    }

    public Class<T> getEnumClass() {
        return enumClass;
    }

    public List<Object> getParameters() {
        return parameters;
    }

    /** The added constant, or null before it was made. */
    public T getValue() {
        // The enum's initialiser makes the constant and sets it here (the host's enum extension).
        enumClass.getEnumConstants();
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }
}

/*
 * Numeric value; booleans are stored as 1 for true and 0 for false.
 */
package com.quanefen.molang.runtime.value;

public class DoubleValue implements MoValue {

    /**
     * value is final, so these instances can be shared.
     */
    public static final DoubleValue ONE = new DoubleValue(1);
    public static final DoubleValue ZERO = new DoubleValue(0);

    private final double value;

    public DoubleValue(double value) {
        this.value = value;
    }

    /**
     * A null Boolean fails on unboxing with NullPointerException.
     */
    public DoubleValue(Boolean value) {
        this(value ? 1 : 0);
    }

    @Override
    public Object value() {
        // Boxes to Double, so the default asString shows ONE as "1.0".
        return value;
    }

    @Override
    public double asDouble() {
        return value;
    }
}

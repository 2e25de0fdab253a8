/*
 * Text value, as produced by quoted literals and by query functions that return names.
 */
package com.quanefen.molang.runtime.value;

public class StringValue implements MoValue {

    private final String value;

    public StringValue(String value) {
        this.value = value;
    }

    @Override
    public Object value() {
        return value;
    }

    @Override
    public String asString() {
        return value;
    }
}

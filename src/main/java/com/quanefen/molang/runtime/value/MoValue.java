/*
 * Any value an expression can produce; numbers read as 0 and text as the value's string form
 * unless a subtype says otherwise.
 */
package com.quanefen.molang.runtime.value;

public interface MoValue {

    Object value();

    default double asDouble() {
        return 0;
    }

    default String asString() {
        return String.valueOf(value());
    }

}

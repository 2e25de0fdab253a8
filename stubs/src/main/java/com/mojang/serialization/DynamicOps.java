/* Stand-in for DataFixerUpper's DynamicOps: a form values are written in (JSON, NBT), which can be turned into another form. */
package com.mojang.serialization;

public interface DynamicOps<T> {
    /** The input written in the other form. */
    <U> U convertTo(DynamicOps<U> outOps, T input);
}

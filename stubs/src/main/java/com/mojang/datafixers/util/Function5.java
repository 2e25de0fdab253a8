/* Stand-in for DataFixerUpper's Function5: a function of five arguments. */
package com.mojang.datafixers.util;

@FunctionalInterface
public interface Function5<T1, T2, T3, T4, T5, R> {
    R apply(T1 first, T2 second, T3 third, T4 fourth, T5 fifth);
}

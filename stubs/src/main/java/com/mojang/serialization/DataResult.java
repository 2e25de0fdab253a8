/* Stand-in for DataFixerUpper's DataResult: a value, or the message of why there is none. */
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Supplier;

public record DataResult<R>(Optional<R> result, Optional<String> error) {
    public static <R> DataResult<R> success(R value) {
        return new DataResult<>(Optional.of(value), Optional.empty());
    }

    public static <R> DataResult<R> error(Supplier<String> message) {
        return new DataResult<>(Optional.empty(), Optional.of(message.get()));
    }

    /** The value; fails with the error's message when there is none. */
    public R getOrThrow() {
        return result.orElseThrow(() -> new IllegalStateException(error.orElse("No value")));
    }
}

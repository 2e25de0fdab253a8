/* Stand-in for Pixelmon's RegistryValue: a registered value looked up by key, present or not. */
package com.pixelmonmod.api.registry;

import java.util.Optional;

public class RegistryValue<T> {
    private final T value;

    public RegistryValue(T value) {
        this.value = value;
    }

    public Optional<T> getValue() {
        return Optional.ofNullable(value);
    }
}

/* Stand-in for Pixelmon's StoredContext: the values an NPC interaction runs with. */
package com.pixelmonmod.pixelmon.api.context;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.chat.Component;

public class StoredContext {
    private final Map<ContextKey<?>, Object> values = new HashMap<>();

    public <T> StoredContext with(ContextKey<T> key, T value) {
        values.put(key, value);
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T> T getNullableContext(ContextKey<T> key) {
        return (T) values.get(key);
    }

    public <T> void set(ContextKey<T> key, T value) {
        values.put(key, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(ContextKey<T> key) {
        return (T) values.get(key);
    }

    @SuppressWarnings("unchecked")
    public <T> T getOrDefault(ContextKey<T> key, T fallback) {
        return (T) values.getOrDefault(key, fallback);
    }

    /** The host's texts carry no placeholders: the text comes back as it is. */
    public Component replace(Component text) {
        return text;
    }
}

/* Stand-in for NeoForge's DeferredHolder: a registry entry by its key, whose value is bound when its DeferredRegister registers it. */
package net.neoforged.neoforge.registries;

import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    private final ResourceKey<R> key;
    private T value;

    protected DeferredHolder(ResourceKey<R> key) {
        this.key = key;
    }

    /** The registered value; fails before the registry event has run. */
    @Override
    public T get() {
        if (value == null) {
            throw new IllegalStateException("Registry entry not present: " + key.location());
        }
        return value;
    }

    @Override
    public R value() {
        return get();
    }

    @Override
    public Optional<ResourceKey<R>> unwrapKey() {
        return Optional.of(key);
    }

    public ResourceLocation getId() {
        return key.location();
    }

    /** The same entry as any holder of its key, the registry's own among them. */
    @Override
    public boolean equals(Object other) {
        return other instanceof Holder<?> holder && holder.unwrapKey().equals(unwrapKey());
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    void bind(T value) {
        this.value = value;
    }
}

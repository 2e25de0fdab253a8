/* Stand-in for Pixelmon's RegistryHelper: registry holders and their translation keys. */
package com.pixelmonmod.pixelmon.api.util.helpers;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceKey;

public final class RegistryHelper {
    private RegistryHelper() {
    }

    /** registry.namespace.path, as Minecraft names registered things. */
    public static String getTranslationKey(ResourceKey<?> id) {
        return id.registry().getPath() + "." + id.location().getNamespace() + "." + id.location().getPath().replace('/', '.');
    }

    public static String getTranslationKey(Holder<?> holder) {
        return holder.unwrapKey().<String>map(RegistryHelper::getTranslationKey).orElseGet(() -> String.valueOf(holder.value()));
    }

    public static MutableComponent getTranslated(Holder<?> holder) {
        return Component.translatable(getTranslationKey(holder), new Object[0]);
    }

    /** The registered holder of the value, or null when it is not registered. */
    public static <T> Holder<T> getHolder(Registry<T> registry, T value) {
        ResourceKey<T> key = registry.keys.get(value);
        return key == null ? null : new Holder.Reference<>(key, value);
    }
}

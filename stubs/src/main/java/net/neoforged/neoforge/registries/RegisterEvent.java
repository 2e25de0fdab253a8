/*
 * Stand-in for NeoForge's RegisterEvent: posted on each mod bus once per registry, with the registry's key and the
 * registry itself; the DeferredRegisters of that registry then create their entries and register them. The host posts
 * new RegisterEvent(Registries.BLOCK, BuiltInRegistries.BLOCK) before ITEM (block items look up their block), then
 * ENTITY_TYPE and CREATIVE_MODE_TAB with their BuiltInRegistries.
 */
package net.neoforged.neoforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterEvent extends Event implements IModBusEvent {
    private final ResourceKey<? extends Registry<?>> registryKey;
    private final Registry<?> registry;

    public RegisterEvent(ResourceKey<? extends Registry<?>> registryKey, Registry<?> registry) {
        this.registryKey = registryKey;
        this.registry = registry;
    }

    public ResourceKey<? extends Registry<?>> getRegistryKey() {
        return registryKey;
    }

    public Registry<?> getRegistry() {
        return registry;
    }
}

/* Stand-in for NeoForge's RegisterClientExtensionsEvent: posted on the mod bus to collect the client extensions of items. */
package net.neoforged.neoforge.client.extensions.common;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.item.Item;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterClientExtensionsEvent extends Event implements IModBusEvent {
    private final Map<Item, IClientItemExtensions> items = new LinkedHashMap<>();

    public void registerItem(IClientItemExtensions extensions, Item... items) {
        for (Item item : items) {
            this.items.put(item, extensions);
        }
    }

    /** The extensions registered for each item. */
    public Map<Item, IClientItemExtensions> getItems() {
        return items;
    }
}

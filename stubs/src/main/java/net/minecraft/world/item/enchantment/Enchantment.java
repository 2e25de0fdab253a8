/* Stand-in for Minecraft's Enchantment: the slots it works in and its effect components. */
package net.minecraft.world.item.enchantment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.entity.EquipmentSlot;

public class Enchantment {
    private final Set<EquipmentSlot> slots;
    private final Map<DataComponentType<?>, List<?>> effects = new HashMap<>();

    public Enchantment(Set<EquipmentSlot> slots) {
        this.slots = slots;
    }

    public boolean matchingSlot(EquipmentSlot slot) {
        return slots.contains(slot);
    }

    /** The effects listed under a component, or none. */
    @SuppressWarnings("unchecked")
    public <T> List<T> getEffects(DataComponentType<List<T>> component) {
        return (List<T>) effects.getOrDefault(component, List.of());
    }

    public <T> void setEffects(DataComponentType<List<T>> component, List<T> list) {
        effects.put(component, list);
    }
}

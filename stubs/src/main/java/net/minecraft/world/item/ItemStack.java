/* Stand-in for Minecraft's ItemStack: a count of items with their components; it names no item yet. */
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;

public class ItemStack {
    private int count;
    private final Map<DataComponentType<?>, Object> components = new HashMap<>();

    public boolean isEmpty() {
        return count <= 0;
    }

    /** The glint shows only where a component asks for it: a stand-in stack holds no enchantments. */
    public boolean hasFoil() {
        return Boolean.TRUE.equals(get(DataComponents.ENCHANTMENT_GLINT_OVERRIDE));
    }

    public boolean has(DataComponentType<?> type) {
        return components.containsKey(type);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        return (T) components.get(type);
    }

    public ItemStack copyWithCount(int count) {
        ItemStack copy = new ItemStack();
        copy.count = count;
        copy.components.putAll(components);
        return copy;
    }

    public static int hashItemAndComponents(ItemStack stack) {
        return stack.components.hashCode();
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return a.components.equals(b.components);
    }
}

/* Stand-in for Minecraft's ItemStack: a count of an item with its components; a stack made without an item names none. */
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;

public class ItemStack {
    public static final ItemStack EMPTY = new ItemStack();

    private int count;
    private Item item;
    private final Map<DataComponentType<?>, Object> components = new HashMap<>();

    public ItemStack() {
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public Item getItem() {
        return item;
    }

    public Component getHoverName() {
        return Component.translatable(item == null ? "" : item.getDescriptionId());
    }

    public <T> void set(DataComponentType<T> type, T value) {
        components.put(type, value);
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T value = get(type);
        return value != null ? value : fallback;
    }

    public ItemStack copy() {
        return copyWithCount(count);
    }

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
        ItemStack copy = new ItemStack(item, count);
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

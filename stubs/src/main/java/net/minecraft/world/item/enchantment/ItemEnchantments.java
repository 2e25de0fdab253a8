/* Stand-in for Minecraft's ItemEnchantments: the enchantments on a stack with their levels. */
package net.minecraft.world.item.enchantment;

import java.util.Map;
import java.util.Set;

import it.unimi.dsi.fastutil.objects.Object2IntMap;
import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;
import net.minecraft.core.Holder;

/**
 * Copies the given map; getLevel gives 0, the map's default, for an enchantment not held.
 */
public final class ItemEnchantments {
    public static final ItemEnchantments EMPTY = new ItemEnchantments(Map.of());

    private final Object2IntOpenHashMap<Holder<Enchantment>> enchantments;

    public ItemEnchantments(Map<Holder<Enchantment>, Integer> enchantments) {
        this.enchantments = new Object2IntOpenHashMap<>(enchantments);
    }

    public boolean isEmpty() {
        return enchantments.isEmpty();
    }

    public int getLevel(Holder<Enchantment> enchantment) {
        return enchantments.getInt(enchantment);
    }

    public Set<Object2IntMap.Entry<Holder<Enchantment>>> entrySet() {
        return enchantments.object2IntEntrySet();
    }
}

/*
 * What a player carries into a fight: the bag (the 36 main inventory slots, hotbar first) with the
 * selected hotbar slot, the worn gear (four armor pieces and the offhand) and the trinkets set in
 * the crafting grid. live reads it from the player as they stand; stored builds it from the lists
 * the game server keeps, with armor listed feet to head like the inventory holds it.
 */
package local.irochibattle.field;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/** A player's kit, read live or from stored lists. */
record Kit(List<ItemStack> bag, int selected, Map<EquipmentSlot, ItemStack> gear,
           List<TowerRules.Trinket> trinkets) {

    /** The armor slots, head first, in the order the sheet lists them. */
    static final List<EquipmentSlot> ARMOR = List.of(
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET);
    private static final int BAG = 36;

    static Kit live(ServerPlayer player) {
        Inventory inventory = player.getInventory();
        List<ItemStack> bag = new ArrayList<>();
        for (int i = 0; i < BAG; i++) bag.add(inventory.getItem(i));
        Map<EquipmentSlot, ItemStack> gear = new EnumMap<>(EquipmentSlot.class);
        for (EquipmentSlot slot : ARMOR) gear.put(slot, player.getItemBySlot(slot));
        gear.put(EquipmentSlot.OFFHAND, player.getItemBySlot(EquipmentSlot.OFFHAND));
        return new Kit(bag, inventory.selected, gear, Tower.trinkets(player));
    }

    /** Missing lists or short ones read as empty slots. The crafting grid is always read live. */
    static Kit stored(ServerPlayer player, List<ItemStack> items, List<ItemStack> armor, List<ItemStack> offhand) {
        List<ItemStack> bag = new ArrayList<>();
        for (int i = 0; i < BAG; i++) bag.add(at(items, i));
        Map<EquipmentSlot, ItemStack> gear = new EnumMap<>(EquipmentSlot.class);
        // Stored armor runs feet to head, the reverse of ARMOR.
        for (int i = 0; i < ARMOR.size(); i++) gear.put(ARMOR.get(i), at(armor, ARMOR.size() - 1 - i));
        gear.put(EquipmentSlot.OFFHAND, at(offhand, 0));
        return new Kit(bag, player.getInventory().selected, gear, Tower.trinkets(player));
    }

    private static ItemStack at(List<ItemStack> list, int index) {
        ItemStack stack = list == null || index >= list.size() ? null : list.get(index);
        return stack == null ? ItemStack.EMPTY : stack;
    }

    /** The stack in the selected hotbar slot. */
    ItemStack main() {
        return selected >= 0 && selected < bag.size() ? bag.get(selected) : ItemStack.EMPTY;
    }

    ItemStack slot(EquipmentSlot slot) {
        return slot == EquipmentSlot.MAINHAND ? main() : gear.getOrDefault(slot, ItemStack.EMPTY);
    }

    /** The worn pieces' armor, cut to the armor share like the tower applies it. */
    double armor() {
        double total = 0;
        for (EquipmentSlot slot : ARMOR) {
            ItemStack stack = slot(slot);
            if (!stack.isEmpty()) total += Stats.modifiers(stack, slot, Attributes.ARMOR);
        }
        return total * TowerRules.get().armorShare;
    }
}

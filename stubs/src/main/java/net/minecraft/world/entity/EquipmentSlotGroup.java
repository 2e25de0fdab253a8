/* Stand-in for Minecraft's EquipmentSlotGroup: the slots an item's attribute modifiers apply in. */
package net.minecraft.world.entity;

public enum EquipmentSlotGroup {
    ANY, MAINHAND, OFFHAND, HAND, FEET, LEGS, CHEST, HEAD, ARMOR, BODY
}

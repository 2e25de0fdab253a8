/* Stand-in for Minecraft's Tier: a tool material's uses, speed, damage bonus and enchantability. */
package net.minecraft.world.item;

public interface Tier {
    float getAttackDamageBonus();
}

/*
 * Stand-in for NeoForge's SimpleTier: a tool tier from its values. Minecraft's Tier, TagKey and Ingredient have no
 * stand-ins yet, so the blocks tag and the repair ingredient are held as given and the class implements no Tier.
 */
package net.neoforged.neoforge.common;

import java.util.function.Supplier;

public class SimpleTier {
    private final Object incorrectBlocksForDrops;
    private final int uses;
    private final float speed;
    private final float attackDamageBonus;
    private final int enchantmentValue;
    private final Supplier<?> repairIngredient;

    public SimpleTier(Object incorrectBlocksForDrops, int uses, float speed, float attackDamageBonus,
            int enchantmentValue, Supplier<?> repairIngredient) {
        this.incorrectBlocksForDrops = incorrectBlocksForDrops;
        this.uses = uses;
        this.speed = speed;
        this.attackDamageBonus = attackDamageBonus;
        this.enchantmentValue = enchantmentValue;
        this.repairIngredient = repairIngredient;
    }

    public Object getIncorrectBlocksForDrops() {
        return incorrectBlocksForDrops;
    }

    public int getUses() {
        return uses;
    }

    public float getSpeed() {
        return speed;
    }

    public float getAttackDamageBonus() {
        return attackDamageBonus;
    }

    public int getEnchantmentValue() {
        return enchantmentValue;
    }

    public Object getRepairIngredient() {
        return repairIngredient.get();
    }
}

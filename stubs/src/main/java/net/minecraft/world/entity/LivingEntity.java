/* Stand-in for Minecraft's LivingEntity: health and the items in its hands. */
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {
    private float health = 20, maxHealth = 20;
    private ItemStack mainHand = ItemStack.EMPTY, offhand = ItemStack.EMPTY;

    public LivingEntity(Level level, UUID uuid) {
        super(level, uuid);
    }

    public float getHealth() {
        return health;
    }

    public float getMaxHealth() {
        return maxHealth;
    }

    public void setHealth(float health) {
        this.health = Math.max(0, Math.min(health, maxHealth));
    }

    public ItemStack getMainHandItem() {
        return mainHand;
    }

    public ItemStack getOffhandItem() {
        return offhand;
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) {
            mainHand = stack;
        } else {
            offhand = stack;
        }
    }

    /** The client's share of a hurt the server reported (its damage event packet); the stand-in plays no hurt animation or sound. */
    public void handleDamageEvent(DamageSource source) {
    }

    @Override
    public boolean isPickable() {
        return isAlive();
    }
}

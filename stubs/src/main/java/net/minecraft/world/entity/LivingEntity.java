/* Stand-in for Minecraft's LivingEntity: health, the items in its hands and its effects. */
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {
    private float health = 20, maxHealth = 20;
    private ItemStack mainHand = ItemStack.EMPTY, offhand = ItemStack.EMPTY;
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new HashMap<>();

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

    public boolean hasEffect(Holder<MobEffect> effect) {
        return activeEffects.containsKey(effect);
    }

    public boolean addEffect(MobEffectInstance effect) {
        activeEffects.put(effect.getEffect(), effect);
        return true;
    }

    public boolean removeEffect(Holder<MobEffect> effect) {
        return activeEffects.remove(effect) != null;
    }

    @Override
    public boolean isPickable() {
        return isAlive();
    }
}

/* Stand-in for NeoForge's LivingDamageEvent: the damage about to be taken after armour and the like; Pre may change it. */
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

public abstract class LivingDamageEvent extends LivingEvent {
    private final DamageSource source;
    private final float originalDamage;
    protected float newDamage;

    protected LivingDamageEvent(LivingEntity entity, DamageSource source, float damage) {
        super(entity);
        this.source = source;
        this.originalDamage = damage;
        this.newDamage = damage;
    }

    public DamageSource getSource() {
        return source;
    }

    public float getOriginalDamage() {
        return originalDamage;
    }

    public float getNewDamage() {
        return newDamage;
    }

    /** Before the damage is subtracted from health; the amount set here is the one taken. */
    public static class Pre extends LivingDamageEvent {
        public Pre(LivingEntity entity, DamageSource source, float damage) {
            super(entity, source, damage);
        }

        public void setNewDamage(float damage) {
            this.newDamage = damage;
        }
    }
}

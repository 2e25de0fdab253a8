/* Stand-in for Epic Fight's take-damage events: damage from a source reaching a living entity; listeners may change or cancel it. */
package local.irochibattle.epicfight.api.event.types.entity;

import local.irochibattle.epicfight.api.event.CancelableEvent;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

public class TakeDamageEvent extends CancelableEvent {
    private final LivingEntity entity;
    private final DamageSource source;
    private float damage;

    public TakeDamageEvent(LivingEntity entity, DamageSource source, float damage) {
        this.entity = entity;
        this.source = source;
        this.damage = damage;
    }

    public LivingEntity getEntity() {
        return entity;
    }

    public DamageSource getDamageSource() {
        return source;
    }

    public float getDamage() {
        return damage;
    }

    public void setDamage(float damage) {
        this.damage = damage;
    }
}

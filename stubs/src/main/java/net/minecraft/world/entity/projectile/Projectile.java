/* Stand-in for Minecraft's Projectile: an entity shot or thrown by an owner. */
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class Projectile extends Entity {
    private Entity owner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    public Entity getOwner() {
        return owner;
    }

    public void setOwner(Entity owner) {
        this.owner = owner;
    }

    /** Turns the projectile away as the deflection says; the entity is who deflected it (and, when owner is true, becomes its owner). */
    public boolean deflect(ProjectileDeflection deflection, Entity entity, Entity newOwner, boolean owner) {
        deflection.deflect(this, entity);
        if (owner && newOwner != null) setOwner(newOwner);
        return true;
    }

    protected boolean canHitEntity(Entity target) {
        return !target.isRemoved() && target != owner;
    }
}

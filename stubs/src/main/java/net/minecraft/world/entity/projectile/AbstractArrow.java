/* Stand-in for Minecraft's AbstractArrow: an arrow flying until it sticks in the ground or hits an entity. */
package net.minecraft.world.entity.projectile;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractArrow extends Projectile {
    protected boolean inGround;
    private boolean critArrow;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) {
        super(type, level);
    }

    public void setCritArrow(boolean critArrow) {
        this.critArrow = critArrow;
    }

    public boolean isCritArrow() {
        return critArrow;
    }

    @Override
    protected boolean canHitEntity(Entity target) {
        return super.canHitEntity(target);
    }

    /** The arrow hit the entity: it hurts it as its owner's shot (twice its speed, rounded up), and is spent. */
    protected void onHitEntity(EntityHitResult hit) {
        hit.getEntity().hurt(new DamageSource(null, this, getOwner()), (float) Math.ceil(getDeltaMovement().length() * 2.0));
        discard();
    }

    /** One tick of flight: unless it sticks in the ground, the arrow hits the first entity in its path it can hit, or moves by its motion. */
    @Override
    public void tick() {
        super.tick();
        if (!inGround) {
            Vec3 to = position().add(getDeltaMovement());
            EntityHitResult hit = ProjectileUtil.getEntityHitResult(level(), this, position(), to,
                    getBoundingBox().expandTowards(getDeltaMovement()).inflate(1.0), this::canHitEntity);
            if (hit != null) {
                onHitEntity(hit);
            }
            if (!isRemoved()) {
                setPos(to);
            }
        }
    }
}

/* Stand-in for Minecraft's DamageSources: the damage sources of the common types. */
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.LivingEntity;

/**
 * Each call builds a fresh damage type with no tags, so a tag test on these sources is false,
 * unlike Minecraft (fall is in is_fall).
 */
public class DamageSources {
    public DamageSource flyIntoWall() {
        return new DamageSource(new Holder.Reference<>(DamageTypes.FLY_INTO_WALL, new DamageType("flyIntoWall", 0.0F)), null);
    }

    public DamageSource inWall() {
        return new DamageSource(new Holder.Reference<>(DamageTypes.IN_WALL, new DamageType("inWall", 0.0F)), null);
    }

    public DamageSource fall() {
        return new DamageSource(new Holder.Reference<>(DamageTypes.FALL, new DamageType("fall", 0.0F)), null);
    }

    public DamageSource magic() {
        return new DamageSource(new Holder.Reference<>(DamageTypes.MAGIC, new DamageType("magic", 0.0F)), null);
    }

    public DamageSource explosion(net.minecraft.world.entity.Entity source, net.minecraft.world.entity.Entity cause) {
        return new DamageSource(new Holder.Reference<>(DamageTypes.EXPLOSION, new DamageType("explosion", 0.1F)), source, cause);
    }

    public DamageSource genericKill() {
        return new DamageSource(new Holder.Reference<>(DamageTypes.GENERIC_KILL, new DamageType("genericKill", 0.0F)), null);
    }

    public DamageSource mobAttack(LivingEntity mob) {
        return new DamageSource(new Holder.Reference<>(DamageTypes.MOB_ATTACK, new DamageType("mob", 0.1F)), mob);
    }
}

/* Stand-in for Minecraft's DamageSources: the damage sources of the common types. */
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;

public class DamageSources {
    public DamageSource flyIntoWall() {
        return new DamageSource(new Holder.Reference<>(DamageTypes.FLY_INTO_WALL, new DamageType("flyIntoWall", 0.0F)), null);
    }
}

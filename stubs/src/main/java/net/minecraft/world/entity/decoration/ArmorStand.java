/* Stand-in for Minecraft's ArmorStand. */
package net.minecraft.world.entity.decoration;

import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class ArmorStand extends LivingEntity {
    /**
     * Minecraft's ArmorStand constructors take an entity type or a position; this one takes only
     * the level.
     */
    public ArmorStand(Level level) {
        super(level, UUID.randomUUID());
    }
}

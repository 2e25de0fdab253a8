/* Stand-in for Minecraft's Interaction: an invisible entity that only takes clicks. */
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class Interaction extends Entity {
    public Interaction(EntityType<?> type, Level level) {
        super(type, level);
    }
}

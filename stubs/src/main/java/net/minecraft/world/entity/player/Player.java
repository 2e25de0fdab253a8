/* Stand-in for Minecraft's Player: a living entity with a name. */
package net.minecraft.world.entity.player;

import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {
    private final String name;

    public Player(Level level, UUID uuid, String name) {
        super(level, uuid);
        this.name = name;
    }

    public String getScoreboardName() {
        return name;
    }
}

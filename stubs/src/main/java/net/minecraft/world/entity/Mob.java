/* Stand-in for Minecraft's Mob: a living entity a player may interact with and leash. */
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Mob extends LivingEntity {
    public Mob(Level level, UUID uuid) {
        super(level, uuid);
    }

    public Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    /** A player's use of the mob goes to its own interaction. */
    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        return mobInteract(player, hand);
    }

    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public boolean canBeLeashed() {
        return true;
    }
}

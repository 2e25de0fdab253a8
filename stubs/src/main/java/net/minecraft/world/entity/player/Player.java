/* Stand-in for Minecraft's Player: a living entity of a player's size, with a name. */
package net.minecraft.world.entity.player;

import java.util.UUID;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {
    private final String name;

    public Player(Level level, UUID uuid, String name) {
        super(level, uuid);
        this.name = name;
        bbWidth = 0.6F;
        bbHeight = 1.8F;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
    }

    /** Players on no team may harm each other. */
    public boolean canHarmPlayer(Player other) {
        return true;
    }

    public String getScoreboardName() {
        return name;
    }
}

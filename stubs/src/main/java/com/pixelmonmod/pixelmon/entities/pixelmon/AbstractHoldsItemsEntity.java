/* Stand-in for Pixelmon's AbstractHoldsItemsEntity: the part of a Pokémon entity that holds its item. */
package com.pixelmonmod.pixelmon.entities.pixelmon;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class AbstractHoldsItemsEntity extends AbstractInteractionsEntity {
    protected AbstractHoldsItemsEntity(EntityType<? extends AbstractBaseEntity> type, Level level) {
        super(type, level);
    }

    protected AbstractHoldsItemsEntity(Level level) {
        super(level);
    }

    /** A rideable Pokémon jumps when its rider asks. */
    public boolean canJump() {
        return pokemon != null && getForm().getMovement().isRideable();
    }

    public void handleStartJump(int jumpPower) {
    }

    public void handleStopJump() {
    }
}

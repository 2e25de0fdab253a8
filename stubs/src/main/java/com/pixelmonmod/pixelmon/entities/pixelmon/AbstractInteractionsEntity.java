/* Stand-in for Pixelmon's AbstractInteractionsEntity: the part of a Pokémon entity players interact with (riding it). */
package com.pixelmonmod.pixelmon.entities.pixelmon;

import com.pixelmonmod.pixelmon.api.config.PixelmonConfigProxy;
import com.pixelmonmod.pixelmon.api.util.helpers.AIHelper;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public abstract class AbstractInteractionsEntity extends AbstractMovesEntity {
    protected AbstractInteractionsEntity(EntityType<? extends AbstractBaseEntity> type, Level level) {
        super(type, level);
    }

    protected AbstractInteractionsEntity(Level level) {
        super(level);
    }

    /** Clears and refills the AI goals (after something changed how it should behave). */
    public void resetAI() {
        new AIHelper().populateTasks(this, goalSelector);
    }

    /** The owner may mount a rideable Pokémon: the interaction is taken. */
    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        if (pokemon != null && player.getUUID().equals(pokemon.getOwnerPlayerUUID())
                && getForm().getMovement().isRideable() && PixelmonConfigProxy.getRiding().isLandMount()) {
            player.startRiding(this);
            return InteractionResult.SUCCESS;
        }
        return super.mobInteract(player, hand);
    }
}

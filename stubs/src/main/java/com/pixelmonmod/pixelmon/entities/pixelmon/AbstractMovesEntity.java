/* Stand-in for Pixelmon's AbstractMovesEntity: the part of a Pokémon entity that moves it (walking, hovering, flying). */
package com.pixelmonmod.pixelmon.entities.pixelmon;

import java.util.List;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class AbstractMovesEntity extends AbstractClientEntity {
    private boolean hovering;
    private boolean flying;
    private List<?> moves = List.of();

    protected AbstractMovesEntity(EntityType<? extends AbstractBaseEntity> type, Level level) {
        super(type, level);
    }

    protected AbstractMovesEntity(Level level) {
        super(level);
    }

    /** Takes the movement the rider's keys asked for. */
    public void handleMovement(List<?> moves) {
        this.moves = moves;
    }

    public void toggleHover() {
        hovering = !hovering;
    }

    public void takeOff() {
        flying = true;
    }
}

/*
 * Stand-in for Pixelmon's StatueEntity: a Pokémon shown as a statue, its Pokémon set after it is
 * made; it keeps its bounding mode, size, label and whether it may move or animates.
 */
package com.pixelmonmod.pixelmon.entities.pixelmon;

import com.pixelmonmod.pixelmon.enums.EnumBoundingBoxMode;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

public class StatueEntity extends PixelmonEntity {
    private EnumBoundingBoxMode boundingMode = EnumBoundingBoxMode.Pushout;
    private double size = 1;
    private Component label = Component.empty();
    private boolean canMove = true;
    private boolean animated;

    public StatueEntity(Level level) {
        super(level);
    }

    public EnumBoundingBoxMode getBoundingMode() {
        return boundingMode;
    }

    public void setBoundingMode(EnumBoundingBoxMode boundingMode) {
        this.boundingMode = boundingMode;
    }

    public void setSize(double size) {
        this.size = size;
    }

    public void setLabel(Component label) {
        this.label = label;
    }

    public void setCanMove(boolean canMove) {
        this.canMove = canMove;
    }

    public void setAnimated(boolean animated) {
        this.animated = animated;
    }
}

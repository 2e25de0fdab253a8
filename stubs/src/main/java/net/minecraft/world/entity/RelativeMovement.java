/* Stand-in for Minecraft's RelativeMovement: the parts of a teleport taken relative to where the entity is. */
package net.minecraft.world.entity;

public enum RelativeMovement {
    X, Y, Z, Y_ROT, X_ROT
}

/* Stand-in for Minecraft's Leashable: an entity a player may tie to itself with a lead. */
package net.minecraft.world.entity;

public interface Leashable {
    boolean canHaveALeashAttachedToIt();

    void setLeashedTo(Entity holder);
}

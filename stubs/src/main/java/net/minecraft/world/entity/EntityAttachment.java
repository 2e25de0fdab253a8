/* Stand-in for Minecraft's EntityAttachment: the named points on an entity. */
package net.minecraft.world.entity;

public enum EntityAttachment {
    PASSENGER,
    VEHICLE,
    NAME_TAG
}

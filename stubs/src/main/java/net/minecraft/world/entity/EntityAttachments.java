/* Stand-in for Minecraft's EntityAttachments: the points of an entity of a size, each at its default place. */
package net.minecraft.world.entity;

import net.minecraft.world.phys.Vec3;

public class EntityAttachments {
    private final float width, height;

    public EntityAttachments(float width, float height) {
        this.width = width;
        this.height = height;
    }

    /** The point turned by the entity's yaw; one point per kind here, so another index has none. */
    public Vec3 getNullable(EntityAttachment attachment, int index, float yRot) {
        if (index != 0) {
            return null;
        }
        Vec3 point = switch (attachment) {
            case PASSENGER, NAME_TAG -> new Vec3(0, height, 0);
            case VEHICLE -> Vec3.ZERO;
        };
        double yaw = Math.toRadians(-yRot);
        return new Vec3(point.x * Math.cos(yaw) + point.z * Math.sin(yaw), point.y, -point.x * Math.sin(yaw) + point.z * Math.cos(yaw));
    }
}

/* Stand-in for Minecraft's EntityAttachments: the points of an entity of a size, each at its default place or where a builder set it. */
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.world.phys.Vec3;

public class EntityAttachments {
    private final float width, height;
    private final Map<EntityAttachment, Vec3> points;

    public EntityAttachments(float width, float height) {
        this(width, height, new EnumMap<>(EntityAttachment.class));
    }

    private EntityAttachments(float width, float height, Map<EntityAttachment, Vec3> points) {
        this.width = width;
        this.height = height;
        this.points = points;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** The point turned by the entity's yaw; one point per kind here, so another index has none. */
    public Vec3 getNullable(EntityAttachment attachment, int index, float yRot) {
        if (index != 0) {
            return null;
        }
        Vec3 point = points.containsKey(attachment) ? points.get(attachment) : switch (attachment) {
            case PASSENGER, NAME_TAG -> new Vec3(0, height, 0);
            case VEHICLE -> Vec3.ZERO;
        };
        double yaw = Math.toRadians(-yRot);
        return new Vec3(point.x * Math.cos(yaw) + point.z * Math.sin(yaw), point.y, -point.x * Math.sin(yaw) + point.z * Math.cos(yaw));
    }

    /** Points set by kind; the kinds not set keep their default place. */
    public static class Builder {
        private final Map<EntityAttachment, Vec3> points = new EnumMap<>(EntityAttachment.class);

        public Builder attach(EntityAttachment attachment, float x, float y, float z) {
            points.put(attachment, new Vec3(x, y, z));
            return this;
        }

        public EntityAttachments build(float width, float height) {
            return new EntityAttachments(width, height, new EnumMap<>(points));
        }
    }
}

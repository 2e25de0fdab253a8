/*
 * Geometry for the boss's attack patterns. Predicates classify Pattern.shape, aim() picks the
 * point an attack centres on, and body() and facing() choose yaws. inside() tests a target box
 * against a Place, a snapshot of where the attacker stands. The yaw convention is shared: dir(yaw)
 * is (-sin, 0, cos) and yaw() inverts it, so 0 faces +z and 90 faces -x.
 */
package local.irochibattle.field;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Shape math for the boss's attack patterns: hit tests, aim points and facing.
 */
final class FieldShape {
    private FieldShape() {
    }

    static boolean circle(FieldRules.Pattern pattern) {
        return "circle".equals(pattern.shape);
    }

    static boolean fan(FieldRules.Pattern pattern) {
        return "fan".equals(pattern.shape);
    }

    static boolean dash(FieldRules.Pattern pattern) {
        return "dash".equals(pattern.shape);
    }

    static boolean shot(FieldRules.Pattern pattern) {
        return "shot".equals(pattern.shape);
    }

    static boolean leap(FieldRules.Pattern pattern) {
        return "leap".equals(pattern.shape);
    }

    static boolean moves(FieldRules.Pattern pattern) {
        return dash(pattern) || leap(pattern);
    }

    /**
     * Catches every shape not listed, including "shot" and unknown strings.
     */
    static boolean line(FieldRules.Pattern pattern) {
        return !circle(pattern) && !fan(pattern) && !moves(pattern);
    }

    static boolean anchored(FieldRules.Pattern pattern) {
        return fan(pattern) || moves(pattern);
    }

    /**
     * Positions for one hit test. feet and yaw drive fans; before and feet bound a dash; width and
     * height are the body's size; from and end bound a line; aim centres a circle.
     */
    record Place(
            Vec3 feet,
            Vec3 before,
            float yaw,
            double width,
            double height,
            Vec3 from,
            Vec3 end,
            Vec3 aim) {
    }

    /** A full-circle fan keeps the given yaw; other fans turn the body against the fan's facing. */
    static float body(FieldRules.Pattern pattern, float wyvernYaw, float punchYaw) {
        if (fan(pattern) && pattern.width >= 360f) {
            return punchYaw;
        }
        // Example: a body yaw of 30 and Dragon Tail's face of 180 give wrapDegrees(-150), which is
        // -150, so the tail sweeps back toward 30.
        return fan(pattern) ? Mth.wrapDegrees(wyvernYaw - pattern.face) : wyvernYaw;
    }

    static Vec3 aim(
            FieldRules.Pattern pattern,
            Vec3 wyvern,
            float yaw,
            double strideScale,
            Vec3 ground,
            AABB target,
            Vec3 center,
            AABB current,
            Vec3 standing) {
        if (circle(pattern)) {
            // Without a standing point the circle is centred on center; with one it uses their
            // horizontal midpoint and the lower y of the two.
            if (standing == null) {
                return center;
            }
            return new Vec3((center.x + standing.x) * 0.5, Math.min(center.y, standing.y), (center.z + standing.z) * 0.5);
        }
        if (fan(pattern)) {
            // Pushes the point ahead along the fan's facing by half the stride plus half the fan's
            // size, one block up.
            return wyvern
                    .add(dir(yaw + pattern.face).scale(strideScale * 0.5 + pattern.size * 0.5))
                    .add(0, 1, 0);
        }
        if (moves(pattern)) {
            return wyvern.add(dir(yaw).scale(strideScale * 0.5)).add(0, 1, 0);
        }
        // Points from ground toward the target centre, or toward the midpoint of the target and
        // current boxes, scaled to exactly size blocks.
        return ground.add((current == null ? target.getCenter() : target.getCenter().add(current.getCenter())
                .scale(0.5)).subtract(ground).normalize().scale(pattern.size));
    }

    static double gap(Vec3 body, double radius, Vec3 target) {
        double dx = target.x - body.x;
        double dz = target.z - body.z;
        // Horizontal distance minus half the value passed, floored at 0; a body at x 0 and a
        // target at x 5 with 4 passed give 3.
        return Math.max(0.0, Math.sqrt(dx * dx + dz * dz) - radius * 0.5);
    }

    static double angle(Vec3 body, float yaw, Vec3 target) {
        // Signed result in [-180, 180), with 0 dead ahead of yaw.
        return Mth.wrapDegrees(yaw(body, target) - yaw);
    }

    static boolean within(double value, double[] band) {
        // An ordinary band needs min ≤ value ≤ max. A reversed band such as {110, -110} accepts
        // 150 and -150 but rejects 0.
        return band[0] <= band[1] ? value >= band[0] && value <= band[1] : value >= band[0] || value <= band[1];
    }

    static float facing(Vec3 wyvern, Vec3 live, Vec3 landing) {
        // Aims at live, or at the midpoint between live and landing when a landing point exists.
        return yaw(wyvern, landing == null ? live : live.add(landing).scale(0.5));
    }

    /** Whether the target's box is hit by the pattern at the given place. */
    static boolean inside(FieldRules.Pattern pattern, Place place, AABB target) {
        if (leap(pattern)) {
            return true;
        }
        if (circle(pattern)) {
            double dx = target.getCenter().x - place.aim().x;
            double dz = target.getCenter().z - place.aim().z;
            // Horizontal reach is the circle's size plus half the target's width. Vertically the
            // box must overlap the slab from aim.y up to aim.y plus height.
            double reach = pattern.size + target.getXsize() * 0.5;
            return dx * dx + dz * dz <= reach * reach
                    && target.maxY >= place.aim().y && target.minY <= place.aim().y + pattern.height;
        }
        if (fan(pattern)) {
            // A fan with no height of its own uses the body's height.
            double height = pattern.height > 0 ? pattern.height : place.height();
            if (target.maxY < place.feet().y || target.minY > place.feet().y + height) {
                return false;
            }
            double dx = target.getCenter().x - place.feet().x;
            double dz = target.getCenter().z - place.feet().z;
            double distance = Math.sqrt(dx * dx + dz * dz);
            double half = target.getXsize() * 0.5;
            double radius = place.width() * 0.5;
            // The outer edge is half the body width plus size, grown by half the target's width.
            if (distance > radius + pattern.size + half) {
                return false;
            }
            // Example: with a body 4 wide and inner 4.5, a target whose centre plus half width
            // lies under 6.5 blocks away is inside the hole.
            if (pattern.inner > 0 && distance + half < radius + pattern.inner) {
                return false;
            }
            // A full ring, or a target over the body's centre, needs no angle check.
            if (pattern.width >= 360 || distance <= half) {
                return true;
            }
            // The allowed angle is widened by the angle the target's half-width subtends.
            double offset = Mth.wrapDegrees(yaw(place.feet(), target.getCenter()) - (place.yaw() + pattern.face));
            // Example: width 110, half 0.3 and distance 3 allow 55 plus asin(0.1), about 5.74, so
            // 60.74°.
            return Math.abs(offset) <= pattern.width * 0.5 + Math.toDegrees(Math.asin(Math.min(1, half / distance)));
        }
        if (dash(pattern)) {
            // The vertical span covers both the start and end heights plus the body height.
            double low = Math.min(place.before().y, place.feet().y);
            double high = Math.max(place.before().y, place.feet().y) + place.height();
            if (target.maxY < low || target.minY > high) {
                return false;
            }
            double radius = place.width() * 0.5 + pattern.width * 0.5 + target.getXsize() * 0.5;
            return segment(place.before(), place.feet(), target.getCenter()) <= radius;
        }
        // The line hits when its start is inside the box inflated by half the line's width, or
        // when the segment from start to end crosses that box.
        AABB sweep = target.inflate(pattern.width * 0.5);
        return sweep.contains(place.from()) || sweep.clip(place.from(), place.end()).isPresent();
    }

    private static double segment(Vec3 a, Vec3 b, Vec3 point) {
        double lx = b.x - a.x;
        double lz = b.z - a.z;
        double length = lx * lx + lz * lz;
        // A dash that did not move has zero length and hits nothing.
        if (length < 1.0e-9) {
            return Double.POSITIVE_INFINITY;
        }
        double ratio = ((point.x - a.x) * lx + (point.z - a.z) * lz) / length;
        // Points behind the start are never hit; points past the end are measured to the end.
        if (ratio < 0) {
            return Double.POSITIVE_INFINITY;
        }
        double clamped = Math.min(ratio, 1);
        double px = point.x - (a.x + lx * clamped);
        double pz = point.z - (a.z + lz * clamped);
        return Math.sqrt(px * px + pz * pz);
    }

    static Vec3 mouth(Vec3 feet, float yaw, double length, double height, double[] authored) {
        // The tip sits forward by half the length times authored[0] and up by height times
        // authored[1].
        return feet.add(dir(yaw).scale(length * 0.5 * authored[0])).add(0, height * authored[1], 0);
    }

    static float yaw(Vec3 from, Vec3 to) {
        // atan2 measures from +x, so 90 is subtracted to measure from +z, matching dir().
        return (float) (Mth.atan2(to.z - from.z, to.x - from.x) * (180 / Math.PI)) - 90;
    }

    static Vec3 dir(float yaw) {
        double angle = Math.toRadians(yaw);
        return new Vec3(-Math.sin(angle), 0, Math.cos(angle));
    }
}

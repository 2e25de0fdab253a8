/* Stand-in for Mojang's Axis: a rotation about one of the positive or negative axes. */
package com.mojang.math;

import org.joml.Quaternionf;

@FunctionalInterface
public interface Axis {
    Axis XP = angle -> new Quaternionf().rotationX(angle);
    Axis XN = angle -> new Quaternionf().rotationX(-angle);
    Axis YP = angle -> new Quaternionf().rotationY(angle);
    Axis YN = angle -> new Quaternionf().rotationY(-angle);
    Axis ZP = angle -> new Quaternionf().rotationZ(angle);
    Axis ZN = angle -> new Quaternionf().rotationZ(-angle);

    /** The rotation by the angle, in radians. */
    Quaternionf rotation(float angle);

    default Quaternionf rotationDegrees(float degrees) {
        return rotation((float) Math.toRadians(degrees));
    }
}

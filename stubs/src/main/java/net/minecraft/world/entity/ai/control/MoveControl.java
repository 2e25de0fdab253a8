/* Stand-in for Minecraft's MoveControl: where a mob wants to walk, at what speed, or how it strafes. */
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;

public class MoveControl {
    protected final Mob mob;
    protected double wantedX, wantedY, wantedZ, speedModifier;
    protected float strafeForwards, strafeRight;

    public MoveControl(Mob mob) {
        this.mob = mob;
    }

    public void setWantedPosition(double x, double y, double z, double speed) {
        wantedX = x;
        wantedY = y;
        wantedZ = z;
        speedModifier = speed;
    }

    public void strafe(float forwards, float right) {
        strafeForwards = forwards;
        strafeRight = right;
    }
}

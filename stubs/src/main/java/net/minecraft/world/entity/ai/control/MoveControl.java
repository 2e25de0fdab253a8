/* Stand-in for Minecraft's MoveControl: where a mob wants to walk, at what speed, or how it strafes; each AI step turns it that way and sets its walk. */
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class MoveControl {
    protected final Mob mob;
    protected double wantedX, wantedY, wantedZ, speedModifier;
    protected float strafeForwards, strafeRight;
    /** What the next tick does: walk to the wanted point, strafe, or stand. */
    protected Operation operation = Operation.WAIT;

    public enum Operation {
        WAIT, MOVE_TO, STRAFE
    }

    public MoveControl(Mob mob) {
        this.mob = mob;
    }

    public void setWantedPosition(double x, double y, double z, double speed) {
        wantedX = x;
        wantedY = y;
        wantedZ = z;
        speedModifier = speed;
        operation = Operation.MOVE_TO;
    }

    public void strafe(float forwards, float right) {
        strafeForwards = forwards;
        strafeRight = right;
        speedModifier = 0.25;
        operation = Operation.STRAFE;
    }

    /**
     * One AI step: toward the wanted point the mob turns (at most 90 degrees) and walks at its movement speed times the
     * speed modifier; a strafe walks at that speed by the strafe's input; after either it stands until told again.
     */
    public void tick() {
        float speed = (float) (speedModifier * mob.getAttributeValue(Attributes.MOVEMENT_SPEED));
        if (operation == Operation.STRAFE) {
            mob.setSpeed(speed);
            mob.setZza(strafeForwards);
            mob.setXxa(strafeRight);
        } else if (operation == Operation.MOVE_TO) {
            double dx = wantedX - mob.getX(), dz = wantedZ - mob.getZ(), dy = wantedY - mob.getY();
            if (dx * dx + dy * dy + dz * dz < 2.5E-7) {
                mob.setZza(0);
            } else {
                float yaw = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F;
                float turn = net.minecraft.util.Mth.wrapDegrees(yaw - mob.getYRot());
                mob.setYRot(mob.getYRot() + Math.max(-90.0F, Math.min(90.0F, turn)));
                mob.setSpeed(speed);
            }
        } else {
            mob.setZza(0);
        }
        operation = Operation.WAIT;
    }
}

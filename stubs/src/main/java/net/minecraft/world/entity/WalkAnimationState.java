/* Stand-in for Minecraft's WalkAnimationState: a living entity's limb swing, its speed and position over ticks. */
package net.minecraft.world.entity;

public class WalkAnimationState {
    private float speedOld;
    private float speed;
    private float position;

    /** Eases the speed toward the target and advances the swing by it. */
    public void update(float targetSpeed, float factor) {
        speedOld = speed;
        speed += (targetSpeed - speed) * factor;
        position += speed;
    }

    public float speed(float partialTick) {
        return speedOld + (speed - speedOld) * partialTick;
    }

    public float position() {
        return position;
    }

    public float position(float partialTick) {
        return position - speed * (1.0F - partialTick);
    }

    public float speed() {
        return speed;
    }
}

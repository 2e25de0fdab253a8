/* Stand-in for Minecraft's PlayerRideableJumping: a mount its rider makes jump with the jump key's charge. */
package net.minecraft.world.entity;

public interface PlayerRideableJumping {
    /** The rider let go of the jump key with this power (0 to 100). */
    void onPlayerJump(int jumpPower);

    boolean canJump();

    void handleStartJump(int jumpPower);

    void handleStopJump();
}

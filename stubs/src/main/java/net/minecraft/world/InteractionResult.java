/* Stand-in for Minecraft's InteractionResult: how a use or an interaction came out. */
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS, CONSUME, PASS, FAIL;

    /** The client swings the arm (SUCCESS); the server only takes the action (CONSUME). */
    public static InteractionResult sidedSuccess(boolean clientSide) {
        return clientSide ? SUCCESS : CONSUME;
    }
}

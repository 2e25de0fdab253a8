/*
 * Declares a single query for whether something is double jumping.
 */
package local.irochibattle.cobble;

public interface DoubleJump {
    boolean isDoubleJumping();
}

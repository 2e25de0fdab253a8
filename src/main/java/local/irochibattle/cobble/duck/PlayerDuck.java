/*
 * Holds a player's current driver input and the last input sent, both as Vector3f.
 */
package local.irochibattle.cobble.duck;

import org.joml.Vector3f;

public interface PlayerDuck {
    void setDriverInput(Vector3f input);

    Vector3f getDriverInput();

    void setLastSentDriverInput(Vector3f input);

    Vector3f getLastSentDriverInput();
}

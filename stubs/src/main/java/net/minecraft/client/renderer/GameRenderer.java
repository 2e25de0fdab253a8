/* Stand-in for Minecraft's GameRenderer: holds the camera the world is seen through. */
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;

public class GameRenderer {
    private final Camera mainCamera = new Camera();

    public Camera getMainCamera() {
        return mainCamera;
    }
}

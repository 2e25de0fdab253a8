/* Stand-in for Minecraft's KeyboardHandler: GLFW's key callback, and the system clipboard's text, kept in memory by the host. */
package net.minecraft.client;

import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.lwjgl.glfw.GLFW;

public class KeyboardHandler {
    private String clipboard = "";
    /** F3 is held: the next key is a debug key. */
    private boolean debugHeld;

    public String getClipboard() {
        return clipboard;
    }

    public void setClipboard(String text) {
        clipboard = text;
    }

    /**
     * A key pressed (or repeated) or released: to the open screen, else to the key mappings bound to it (Escape with
     * no screen opens the game menu; with F3 held, B toggles the entities' boxes); then NeoForge's InputEvent.Key.
     */
    public void keyPress(long window, int key, int scanCode, int action, int modifiers) {
        Minecraft minecraft = Minecraft.getInstance();
        if (window != minecraft.getWindow().getWindow()) {
            return;
        }
        Screen screen = minecraft.screen;
        if (screen != null) {
            if (action == GLFW.GLFW_RELEASE) {
                screen.keyReleased(key, scanCode, modifiers);
            } else {
                screen.keyPressed(key, scanCode, modifiers);
            }
        } else if (action == GLFW.GLFW_PRESS && key == GLFW.GLFW_KEY_ESCAPE) {
            minecraft.setScreen(new PauseScreen(true));
        } else if (key == GLFW.GLFW_KEY_F3) {
            debugHeld = action != GLFW.GLFW_RELEASE;
        } else if (action == GLFW.GLFW_PRESS && debugHeld && key == GLFW.GLFW_KEY_B) {
            // F3+B: the entities' boxes are drawn, or no longer.
            EntityRenderDispatcher dispatcher = minecraft.getEntityRenderDispatcher();
            dispatcher.setRenderHitBoxes(!dispatcher.shouldRenderHitBoxes());
        } else {
            for (KeyMapping mapping : minecraft.options.keyMappings) {
                if (mapping.matches(key, scanCode)) {
                    mapping.setDown(action != GLFW.GLFW_RELEASE);
                }
            }
        }
        NeoForge.EVENT_BUS.post(new InputEvent.Key(key, action, modifiers));
    }
}

/* Stand-in for Minecraft's MouseHandler: the cursor position in window pixels, and whether the game holds the cursor. */
package net.minecraft.client;

import net.minecraft.client.gui.screens.Screen;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

public class MouseHandler {
    private double xpos;
    private double ypos;
    private boolean mouseGrabbed;

    public double xpos() {
        return xpos;
    }

    public double ypos() {
        return ypos;
    }

    public void setPosition(double xpos, double ypos) {
        this.xpos = xpos;
        this.ypos = ypos;
    }

    public boolean isMouseGrabbed() {
        return mouseGrabbed;
    }

    public void grabMouse() {
        mouseGrabbed = true;
    }

    public void releaseMouse() {
        mouseGrabbed = false;
    }

    /**
     * A button pressed (action 1) or released: NeoForge's raw event first, then the open screen at the cursor in GUI
     * units (with NeoForge's screen events), or with no screen the key mappings bound to the button (the use key).
     */
    public void onPress(long window, int button, int action, int modifiers) {
        Minecraft minecraft = Minecraft.getInstance();
        if (window != minecraft.getWindow().getWindow()
                || NeoForge.EVENT_BUS.post(new InputEvent.MouseButton.Pre(button, action, modifiers)).isCanceled()) {
            return;
        }
        Screen screen = minecraft.screen;
        double x = xpos / minecraft.getWindow().getGuiScale();
        double y = ypos / minecraft.getWindow().getGuiScale();
        if (screen == null) {
            for (KeyMapping mapping : minecraft.options.keyMappings) {
                if (mapping.matchesMouse(button)) {
                    mapping.setDown(action == 1);
                }
            }
        } else if (action == 1) {
            if (!NeoForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Pre(screen, x, y, button)).isCanceled()) {
                NeoForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Post(screen, x, y, button, screen.mouseClicked(x, y, button)));
            }
        } else if (!NeoForge.EVENT_BUS.post(new ScreenEvent.MouseButtonReleased.Pre(screen, x, y, button)).isCanceled()) {
            screen.mouseReleased(x, y, button);
        }
        NeoForge.EVENT_BUS.post(new InputEvent.MouseButton.Post(button, action, modifiers));
    }
}

/* Stand-in for Minecraft's MouseHandler: the cursor position in window pixels, and whether the game holds the cursor. */
package net.minecraft.client;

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

    /** A button pressed (action 1) or released over the open screen, at the cursor in GUI units. */
    public void onPress(long window, int button, int action, int modifiers) {
        Minecraft minecraft = Minecraft.getInstance();
        if (window != minecraft.getWindow().getWindow() || minecraft.screen == null) {
            return;
        }
        double x = xpos / minecraft.getWindow().getGuiScale();
        double y = ypos / minecraft.getWindow().getGuiScale();
        if (action == 1) {
            minecraft.screen.mouseClicked(x, y, button);
        } else {
            minecraft.screen.mouseReleased(x, y, button);
        }
    }
}

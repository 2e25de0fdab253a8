/* Stand-in for Minecraft's DebugScreenOverlay: the F3 screen, shown or not. */
package net.minecraft.client.gui.components;

public class DebugScreenOverlay {
    private boolean renderDebug;

    public boolean showDebugScreen() {
        return renderDebug;
    }
}

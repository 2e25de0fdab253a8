/* Stand-in for Minecraft's PauseScreen: the game menu Escape opens. */
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class PauseScreen extends Screen {
    private final boolean showPauseMenu;

    public PauseScreen(boolean showPauseMenu) {
        super(Component.literal("Game Menu"));
        this.showPauseMenu = showPauseMenu;
    }

    public boolean showsPauseMenu() {
        return showPauseMenu;
    }
}

/* Stand-in for Open Parties and Claims' ClientTickHandler: each client tick, a press of its menu key opens its main menu screen. */
package xaero.pac.client;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class ClientTickHandler {
    private final KeyMapping openMenu;

    public ClientTickHandler(KeyMapping openMenu) {
        this.openMenu = openMenu;
    }

    public void tick() {
        if (openMenu.consumeClick()) {
            Minecraft.getInstance().setScreen(new Screen(Component.literal("Open Parties and Claims")) {
            });
        }
    }
}

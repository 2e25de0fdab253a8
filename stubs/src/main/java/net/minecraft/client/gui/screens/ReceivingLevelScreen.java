/* Stand-in for Minecraft's ReceivingLevelScreen: the loading screen shown while the client waits for a level; it closes on the tick after the level is received. */
package net.minecraft.client.gui.screens;

import java.util.function.BooleanSupplier;

import net.minecraft.network.chat.Component;

public class ReceivingLevelScreen extends Screen {
    private final BooleanSupplier levelReceived;

    public ReceivingLevelScreen(BooleanSupplier levelReceived, Reason reason) {
        super(Component.literal("Loading terrain"));
        this.levelReceived = levelReceived;
    }

    @Override
    public void tick() {
        if (levelReceived.getAsBoolean()) {
            onClose();
        }
    }

    @Override
    public void onClose() {
        super.onClose();
    }

    public enum Reason {
        OTHER
    }
}

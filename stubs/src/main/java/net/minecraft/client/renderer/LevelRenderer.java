/* Stand-in for Minecraft's LevelRenderer: the level it draws, and a rebuild of all its chunk sections, logged. */
package net.minecraft.client.renderer;

import host.Host;

import net.minecraft.client.multiplayer.ClientLevel;

public class LevelRenderer {
    private ClientLevel level;

    public void setLevel(ClientLevel level) {
        this.level = level;
    }

    public void allChanged() {
        Host.log("[render] all sections of " + level.dimension().location() + " rebuilt");
    }
}

/* Stand-in for Pixelmon's BattleMessagePacket: a battle message the client shows once, then marks read. */
package com.pixelmonmod.pixelmon.battles.tasks;

import com.pixelmonmod.pixelmon.client.gui.battles.ClientBattleManager;

import net.minecraft.network.chat.Component;

public class BattleMessagePacket extends BattleTaskPacket {
    private final Component message;
    private boolean read;

    public BattleMessagePacket(Component message) {
        this.message = message;
    }

    public Component getMessage() {
        return message;
    }

    public boolean isRead() {
        return read;
    }

    public void markAsRead() {
        read = true;
    }

    @Override
    public boolean process(ClientBattleManager manager) {
        return read;
    }
}

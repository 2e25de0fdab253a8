/* Stand-in for Pixelmon's KeyEvent: a player pressed a Pixelmon key (cancellable). */
package com.pixelmonmod.pixelmon.api.events;

import com.pixelmonmod.pixelmon.comm.packetHandlers.EnumKeyPacketMode;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public class KeyEvent extends Event implements ICancellableEvent {
    public final ServerPlayer player;
    public final EnumKeyPacketMode key;

    public KeyEvent(ServerPlayer player, EnumKeyPacketMode key) {
        this.player = player;
        this.key = key;
    }
}

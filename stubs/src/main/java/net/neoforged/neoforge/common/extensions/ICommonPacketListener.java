/* Stand-in for NeoForge's ICommonPacketListener: a connection's end, which knows the payload channels the other end has. */
package net.neoforged.neoforge.common.extensions;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public interface ICommonPacketListener {
    boolean hasChannel(CustomPacketPayload.Type<?> type);
}

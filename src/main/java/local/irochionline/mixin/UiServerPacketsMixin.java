/*
 * Gives UiSessionServer.intercept each packet a game connection sends to its player. When
 * intercept returns true, the normal send is dropped.
 */
package local.irochionline.mixin;

import local.irochionline.screen.lifecycle.UiSessionServer;

import net.minecraft.network.PacketSendListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.network.ServerCommonPacketListenerImpl;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * The send method sits on the common listener base class, so the mixin targets that class and
 * narrows to game connections inside the handler.
 */
@Mixin(ServerCommonPacketListenerImpl.class)
public abstract class UiServerPacketsMixin {

    @Inject(method = "send(Lnet/minecraft/network/protocol/Packet;Lnet/minecraft/network/PacketSendListener;)V", at = @At("HEAD"), cancellable = true)
    private void ui$send(Packet<?> packet, PacketSendListener listener, CallbackInfo callback) {
        // The instanceof check limits interception to game-phase listeners, which have a player.
        // Other listeners of the same base class send as usual.
        if ((Object) this instanceof ServerGamePacketListenerImpl game && UiSessionServer.intercept(game.player, packet, listener)) {
            // Cancelling at the head means this send neither queues the packet nor uses the
            // listener. The listener is handed to intercept instead.
            callback.cancel();
        }
    }
}

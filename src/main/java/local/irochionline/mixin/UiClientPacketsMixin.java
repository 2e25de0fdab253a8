/*
 * Lets UiClient intercept every outgoing packet on the client's common packet listener before it
 * is sent.
 */
package local.irochionline.mixin;

import local.irochionline.screen.lifecycle.client.UiClient;

import net.minecraft.client.multiplayer.ClientCommonPacketListenerImpl;
import net.minecraft.network.protocol.Packet;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ClientCommonPacketListenerImpl.class)
public abstract class UiClientPacketsMixin {

    @Inject(method = "send", at = @At("HEAD"), cancellable = true)
    private void ui$send(Packet<?> packet, CallbackInfo callback) {
        // A true result from UiClient.send cancels the original send, so the packet does not go
        // out through this path, and a false result leaves it untouched.
        if (UiClient.send(packet)) {
            callback.cancel();
        }
    }
}

/*
 * Filters container close and click packets on the server for players whose UI session
 * UiSessionServer owns. Both handlers share ui$reject. It rejects only on the server thread, and
 * only when the session is owned but not authorized. Close packets are also dropped on that thread
 * when their container id differs from the player's open menu.
 */
package local.irochionline.mixin;

import local.irochionline.screen.lifecycle.UiSessionServer;

import net.minecraft.network.protocol.game.ServerboundContainerClickPacket;
import net.minecraft.network.protocol.game.ServerboundContainerClosePacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerGamePacketListenerImpl.class)
public abstract class UiServerInputMixin {

    @Shadow public ServerPlayer player;

    /**
     * Returns true only on the server thread for an owned but unauthorized session. Off that
     * thread it returns false, so the packet is let through.
     */
    private boolean ui$reject() {
        return this.player.server.isSameThread() && UiSessionServer.owns(this.player) && !UiSessionServer.authorized(this.player);
    }

    @Inject(method = "handleContainerClose", at = @At("HEAD"), cancellable = true)
    private void ui$close(ServerboundContainerClosePacket packet, CallbackInfo callback) {
        // Also rejects a close for a container other than the open one, for example id 3 while
        // containerMenu.containerId is 5. Because && binds tighter than ||, that id test applies
        // only on the server thread.
        if (this.ui$reject() || this.player.server.isSameThread() && packet.getContainerId() != this.player.containerMenu.containerId) {
            callback.cancel();
        }
    }

    @Inject(method = "handleContainerClick", at = @At("HEAD"), cancellable = true)
    private void ui$click(ServerboundContainerClickPacket packet, CallbackInfo callback) {
        // Clicks are rejected only by ui$reject, and no container id check is made for them.
        if (this.ui$reject()) {
            callback.cancel();
        }
    }
}

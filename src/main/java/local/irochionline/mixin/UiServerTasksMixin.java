/*
 * Wraps each task passed to a BlockableEventLoop's execute before it runs, sending it through
 * UiSessionServer.retain when the loop is the MinecraftServer and leaving tasks on any other loop
 * unchanged.
 */
package local.irochionline.mixin;

import local.irochionline.screen.lifecycle.UiSessionServer;

import net.minecraft.server.MinecraftServer;
import net.minecraft.util.thread.BlockableEventLoop;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(BlockableEventLoop.class)
public abstract class UiServerTasksMixin {
	@ModifyVariable(method = "execute(Ljava/lang/Runnable;)V", at = @At("HEAD"), argsOnly = true)
	private Runnable ui$retain(Runnable task) {
		return (Object)this instanceof MinecraftServer ? UiSessionServer.retain(task) : task;
	}
}

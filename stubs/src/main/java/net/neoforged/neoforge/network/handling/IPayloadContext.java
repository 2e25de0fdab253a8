/* Stand-in for NeoForge's IPayloadContext: the receiving player, its connection and the main-thread queue. */
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.network.Connection;
import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    Player player();

    Connection connection();

    CompletableFuture<Void> enqueueWork(Runnable task);
}

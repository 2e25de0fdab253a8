/* Stand-in for Minecraft's ContainerSynchronizer: how a server menu sends its contents to the player's client. */
package net.minecraft.world.inventory;

import java.util.List;

import net.minecraft.world.item.ItemStack;

public interface ContainerSynchronizer {
    void sendInitialData(AbstractContainerMenu menu, List<ItemStack> items, ItemStack carried);

    void sendSlotChange(AbstractContainerMenu menu, int slot, ItemStack stack);

    void sendCarriedChange(AbstractContainerMenu menu, ItemStack stack);
}

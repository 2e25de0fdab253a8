/* Stand-in for Minecraft's MultiPlayerGameMode: the client's side of the player's actions; a slot click acts on the open menu, then goes to the server. */
package net.minecraft.client.multiplayer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.game.ServerboundContainerClickPacket;
import net.minecraft.network.protocol.game.ServerboundSetCarriedItemPacket;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;

public class MultiPlayerGameMode {
    private final Minecraft minecraft;
    private final ClientPacketListener connection;
    /** The hotbar slot the server last heard of. */
    private int carriedIndex;

    public MultiPlayerGameMode(Minecraft minecraft, ClientPacketListener connection) {
        this.minecraft = minecraft;
        this.connection = connection;
    }

    /** Each client tick: the server hears of a newly selected hotbar slot. */
    public void tick() {
        ensureHasSentCarriedItem();
    }

    private void ensureHasSentCarriedItem() {
        int selected = minecraft.player.getInventory().selected;
        if (selected != carriedIndex) {
            carriedIndex = selected;
            connection.send(new ServerboundSetCarriedItemPacket(carriedIndex));
        }
    }

    /** The click acts on the open menu at once; the server hears it with the slots it changed. */
    public void handleInventoryMouseClick(int containerId, int slotId, int button, ClickType type, Player player) {
        AbstractContainerMenu menu = player.containerMenu;
        if (containerId != menu.containerId) {
            return;
        }
        List<ItemStack> before = menu.slots.stream().map(slot -> slot.getItem().copy()).toList();
        menu.clicked(slotId, button, type, player);
        Map<Integer, ItemStack> changed = new HashMap<>();
        for (int index = 0; index < before.size(); index++) {
            ItemStack now = menu.getSlot(index).getItem();
            if (!ItemStack.matches(before.get(index), now)) {
                changed.put(index, now.copy());
            }
        }
        connection.send(new ServerboundContainerClickPacket(containerId, menu.getStateId(), slotId, button, type,
                menu.getCarried().copy(), changed));
    }

    /** The player attacks the entity: the server hears it. */
    public void attack(Player player, net.minecraft.world.entity.Entity target) {
        connection.send(net.minecraft.network.protocol.game.ServerboundInteractPacket.createAttackPacket(target, player.isShiftKeyDown()));
    }

    /** The host's player plays in survival, where it can be hurt. */
    public boolean canHurtPlayer() {
        return true;
    }

    /** Creative mode: items are not used up. */
    public boolean hasInfiniteItems() {
        return minecraft.player.hasInfiniteMaterials();
    }
}

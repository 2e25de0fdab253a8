/*
 * Stand-in for Minecraft's AbstractContainerMenu: a menu's slots, the stack the mouse carries and the state id both
 * sides count; a click picks up, puts down or swaps that stack, a shift-click moves the slot's stack across. The server's
 * menu keeps what it last sent the client and sends each change.
 */
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final List<Slot> slots = new ArrayList<>();
    public final int containerId;
    private final MenuType<?> menuType;
    private ItemStack carried = ItemStack.EMPTY;
    private int stateId;
    private ContainerSynchronizer synchronizer;
    /** The slots' stacks and the carried stack as the player's client was last told (or told the server) they are. */
    private final List<ItemStack> remoteSlots = new ArrayList<>();
    private ItemStack remoteCarried = ItemStack.EMPTY;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        return menuType;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        remoteSlots.add(ItemStack.EMPTY);
        return slot;
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    public ItemStack getCarried() {
        return carried;
    }

    public void setCarried(ItemStack stack) {
        carried = stack;
    }

    public int getStateId() {
        return stateId;
    }

    public int incrementStateId() {
        stateId = stateId + 1 & 32767;
        return stateId;
    }

    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    public boolean canDragTo(Slot slot) {
        return true;
    }

    public boolean canTakeItemForPickAll(ItemStack stack, Slot slot) {
        return true;
    }

    /** Outside the window (-999) the carried stack is let go; PICKUP swaps it with the slot's; QUICK_MOVE moves the slot's stack. */
    public void clicked(int slotId, int button, ClickType type, Player player) {
        if (slotId == -999) {
            if (type == ClickType.PICKUP) {
                carried = ItemStack.EMPTY;
            }
            return;
        }
        if (slotId < 0 || slotId >= slots.size()) {
            return;
        }
        Slot slot = slots.get(slotId);
        if (type == ClickType.QUICK_MOVE) {
            quickMoveStack(player, slotId);
        } else if (type == ClickType.PICKUP) {
            ItemStack held = slot.getItem();
            if (carried.isEmpty() && !held.isEmpty() && slot.mayPickup(player)) {
                carried = held;
                slot.set(ItemStack.EMPTY);
                slot.onTake(player, held);
            } else if (!carried.isEmpty() && slot.mayPlace(carried) && (held.isEmpty() || slot.mayPickup(player))) {
                slot.set(carried);
                carried = held;
            }
        }
    }

    /** Moves the stack into the slots from start to end (backwards if asked): onto the same item first, then into empty slots. */
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        int before = stack.getCount();
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            for (int step = 0; step < end - start && !stack.isEmpty(); step++) {
                Slot slot = slots.get(reverse ? end - 1 - step : start + step);
                ItemStack there = slot.getItem();
                if (pass == 0 && !there.isEmpty() && there.getItem() == stack.getItem()
                        && ItemStack.isSameItemSameComponents(there, stack) && there.getCount() < 64) {
                    int moved = Math.min(stack.getCount(), 64 - there.getCount());
                    there.setCount(there.getCount() + moved);
                    stack.shrink(moved);
                    slot.setChanged();
                } else if (pass == 1 && there.isEmpty() && slot.mayPlace(stack)) {
                    slot.set(stack.copy());
                    stack.setCount(0);
                }
            }
        }
        return stack.getCount() != before;
    }

    /** The menu closes: the carried stack is let go. */
    public void removed(Player player) {
        carried = ItemStack.EMPTY;
    }

    /** The server's contents for one slot. */
    public void setItem(int slot, int stateId, ItemStack stack) {
        getSlot(slot).set(stack);
        this.stateId = stateId;
    }

    /** The server's contents for every slot and the carried stack. */
    public void initializeContents(int stateId, List<ItemStack> items, ItemStack carried) {
        for (int index = 0; index < items.size() && index < slots.size(); index++) {
            getSlot(index).set(items.get(index));
        }
        this.carried = carried;
        this.stateId = stateId;
    }

    /** A data value of the server's menu; the stand-in menus keep no data slots. */
    public void setData(int id, int value) {
    }

    public void setSynchronizer(ContainerSynchronizer synchronizer) {
        this.synchronizer = synchronizer;
        sendAllDataToRemote();
    }

    /** Sends every slot and the carried stack to the player's client again. */
    public void sendAllDataToRemote() {
        for (int index = 0; index < slots.size(); index++) {
            remoteSlots.set(index, slots.get(index).getItem().copy());
        }
        remoteCarried = carried.copy();
        if (synchronizer != null) {
            synchronizer.sendInitialData(this, slots.stream().map(slot -> slot.getItem().copy()).toList(), carried.copy());
        }
    }

    /** Sends each slot, then the carried stack, that is not what the player's client was last told. */
    public void broadcastChanges() {
        for (int index = 0; index < slots.size(); index++) {
            ItemStack stack = slots.get(index).getItem();
            if (!ItemStack.matches(remoteSlots.get(index), stack)) {
                remoteSlots.set(index, stack.copy());
                if (synchronizer != null) {
                    synchronizer.sendSlotChange(this, index, stack.copy());
                }
            }
        }
        if (!ItemStack.matches(remoteCarried, carried)) {
            remoteCarried = carried.copy();
            if (synchronizer != null) {
                synchronizer.sendCarriedChange(this, carried.copy());
            }
        }
    }

    /** What the client's click says the slot now holds. */
    public void setRemoteSlot(int slot, ItemStack stack) {
        remoteSlots.set(slot, stack.copy());
    }

    /** What the client's click says it now carries. */
    public void setRemoteCarried(ItemStack stack) {
        remoteCarried = stack.copy();
    }
}

/*
 * Stand-in for Pixelmon's InventoryPixelmon: the party side of an inventory screen. A click on the
 * lure slot swaps it with the item the player carries in the open menu; a click on a Pokémon's held
 * item asks Pixelmon's server to swap it (SetHeldItemPacket), and the menu carries the old one.
 */
package com.pixelmonmod.pixelmon.client.gui.inventory;

import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.api.storage.PlayerPartyStorage;
import com.pixelmonmod.pixelmon.api.storage.StoragePosition;
import com.pixelmonmod.pixelmon.api.util.helpers.NetworkHelper;
import com.pixelmonmod.pixelmon.client.storage.ClientStorageManager;
import com.pixelmonmod.pixelmon.comm.packetHandlers.SetHeldItemPacket;

import net.minecraft.client.Minecraft;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

public class InventoryPixelmon<T extends InventoryPixelmonBase> {
    private final T screen;
    private final int offset;

    public InventoryPixelmon(T screen, int offset) {
        this.screen = screen;
        this.offset = offset;
    }

    private static AbstractContainerMenu menu() {
        return Minecraft.getInstance().player.containerMenu;
    }

    public void handleClickingLureSlot() {
        PlayerPartyStorage party = ClientStorageManager.party();
        ItemStack carried = menu().getCarried();
        menu().setCarried(party.getLureStack());
        party.setLureStack(carried);
    }

    public void handlePokemonHeldItems(StoragePosition position, Pokemon pokemon) {
        if (pokemon.isEgg()) {
            return;
        }
        ItemStack held = pokemon.getHeldItem();
        NetworkHelper.sendToServer(new SetHeldItemPacket(position));
        menu().setCarried(held);
    }
}

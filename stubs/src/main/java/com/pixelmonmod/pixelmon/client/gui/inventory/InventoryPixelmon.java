/*
 * Stand-in for Pixelmon's InventoryPixelmon: the party side of an inventory screen. A click on the
 * lure slot or a Pokémon's held item swaps it with the item the player carries in the open menu
 * (the host's client and Pixelmon's server share the party's Pokémon); a held item set posts
 * HeldItemChangedEvent.Post on Pixelmon's bus for the server's player, as Pixelmon's server does.
 */
package com.pixelmonmod.pixelmon.client.gui.inventory;

import com.pixelmonmod.pixelmon.Pixelmon;
import com.pixelmonmod.pixelmon.api.events.HeldItemChangedEvent;
import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.api.storage.PlayerPartyStorage;
import com.pixelmonmod.pixelmon.api.storage.StoragePosition;
import com.pixelmonmod.pixelmon.client.storage.ClientStorageManager;

import host.Host;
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
        ItemStack carried = menu().getCarried();
        menu().setCarried(pokemon.getHeldItem());
        pokemon.setHeldItem(carried);
        Pixelmon.EVENT_BUS.post(new HeldItemChangedEvent.Post(Host.get().server.player, pokemon));
    }
}

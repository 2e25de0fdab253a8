/* Stand-in for Pixelmon's PixelmonEventHandler: a held item that changes the form tells the owner. */
package com.pixelmonmod.pixelmon;

import com.pixelmonmod.pixelmon.api.events.HeldItemChangedEvent;
import com.pixelmonmod.pixelmon.comm.ChatHandler;

public class PixelmonEventHandler {
    public void onHeldItemChanged(HeldItemChangedEvent.Post event) {
        ChatHandler.sendChat(event.getPlayer(), "pixelmon.helditem.formchange", event.getPokemon().getSpecies().getName());
    }
}

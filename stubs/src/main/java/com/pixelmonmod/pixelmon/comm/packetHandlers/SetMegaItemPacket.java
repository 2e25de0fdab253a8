/* Stand-in for Pixelmon's SetMegaItemPacket: the mega item the player chose to wear. */
package com.pixelmonmod.pixelmon.comm.packetHandlers;

import com.pixelmonmod.pixelmon.comm.data.PixelmonPacket;
import com.pixelmonmod.pixelmon.enums.EnumMegaItem;

public class SetMegaItemPacket extends PixelmonPacket {
    public final EnumMegaItem megaItem;

    public SetMegaItemPacket(EnumMegaItem megaItem) {
        this.megaItem = megaItem;
    }
}

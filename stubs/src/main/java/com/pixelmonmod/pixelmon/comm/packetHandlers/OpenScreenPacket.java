/* Stand-in for Pixelmon's OpenScreenPacket: the server asks the client to open a Pixelmon screen, with its numbers. */
package com.pixelmonmod.pixelmon.comm.packetHandlers;

import com.pixelmonmod.pixelmon.comm.data.PixelmonPacket;
import com.pixelmonmod.pixelmon.enums.EnumGuiScreen;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public class OpenScreenPacket extends PixelmonPacket implements CustomPacketPayload {
    public static final Type<OpenScreenPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("pixelmon", "open_screen"));

    private EnumGuiScreen gui;
    private int[] data = new int[0];

    public OpenScreenPacket() {
    }

    public OpenScreenPacket(EnumGuiScreen gui, int... data) {
        this.gui = gui;
        this.data = data;
    }

    public void encode(FriendlyByteBuf buffer) {
        buffer.writeVarInt(gui.ordinal());
        buffer.writeVarInt(data.length);
        for (int value : data) {
            buffer.writeVarInt(value);
        }
    }

    public void decode(FriendlyByteBuf buffer) {
        gui = EnumGuiScreen.values()[buffer.readVarInt()];
        data = new int[buffer.readVarInt()];
        for (int i = 0; i < data.length; i++) {
            data[i] = buffer.readVarInt();
        }
    }

    @Override
    public Type<OpenScreenPacket> type() {
        return TYPE;
    }
}

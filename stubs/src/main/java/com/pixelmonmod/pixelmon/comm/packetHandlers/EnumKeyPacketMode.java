/* Stand-in for Pixelmon's EnumKeyPacketMode: which Pixelmon key a player pressed. */
package com.pixelmonmod.pixelmon.comm.packetHandlers;

public enum EnumKeyPacketMode {
    SendPokemon,
    ActionKeyEntity,
    ActionKeyBlock
}

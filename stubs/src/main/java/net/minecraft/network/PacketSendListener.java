/* Stand-in for Minecraft's PacketSendListener: what a sender asks to hear about a packet it sent; the host asks nothing. */
package net.minecraft.network;

public interface PacketSendListener {
}

/* Stand-in for Minecraft's PackType: which side's packs. */
package net.minecraft.server.packs;

public enum PackType {
    CLIENT_RESOURCES
}

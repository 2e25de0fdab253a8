/* Stand-in for Minecraft's PackSource: where a pack came from. */
package net.minecraft.server.packs.repository;

public enum PackSource {
    SERVER
}

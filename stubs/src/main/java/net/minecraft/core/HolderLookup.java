/* Stand-in for Minecraft's HolderLookup: where registry values are looked up. */
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
    }
}

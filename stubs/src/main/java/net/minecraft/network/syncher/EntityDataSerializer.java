/* Stand-in for Minecraft's EntityDataSerializer: the type of one synced entity value. */
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
}

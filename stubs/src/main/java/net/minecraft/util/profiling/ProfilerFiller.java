/* Stand-in for Minecraft's ProfilerFiller: where timed sections are recorded; the host records none. */
package net.minecraft.util.profiling;

public interface ProfilerFiller {
}

/* Stand-in for Minecraft's ComponentContents: what a component holds before its siblings. */
package net.minecraft.network.chat;

public interface ComponentContents {
    /** The text it shows. */
    String text();
}

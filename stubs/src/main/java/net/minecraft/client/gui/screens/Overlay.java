/* Stand-in for Minecraft's Overlay: what covers the game while resources load. */
package net.minecraft.client.gui.screens;

public abstract class Overlay {
}

/* Stand-in for Minecraft's Toast: one popup of the toast column. */
package net.minecraft.client.gui.components.toasts;

public interface Toast {
}

/* Stand-in for Minecraft's GuiEventListener: a part of a screen that can hold the keyboard focus. */
package net.minecraft.client.gui.components.events;

public interface GuiEventListener {
    void setFocused(boolean focused);

    boolean isFocused();
}

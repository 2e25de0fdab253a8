/* Stand-in for Minecraft's GuiMessageTag: the indicator a chat message carries (colour, icon, text, log tag). */
package net.minecraft.client;

import net.minecraft.network.chat.Component;

public record GuiMessageTag(int indicatorColor, Object icon, Component text, String logTag) {
}

/* Stand-in for Minecraft's GuiMessage: one chat message, and the wrapped lines it shows as. */
package net.minecraft.client;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MessageSignature;
import net.minecraft.util.FormattedCharSequence;

public record GuiMessage(int addedTime, Component content, MessageSignature signature, GuiMessageTag tag) {
    /** A wrapped line; endOfEntry marks the last (topmost-added) line of its message. */
    public record Line(int addedTime, FormattedCharSequence content, GuiMessageTag tag, boolean endOfEntry) {
    }
}

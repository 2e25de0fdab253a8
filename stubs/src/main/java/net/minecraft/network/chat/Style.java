/* Stand-in for Minecraft's Style: how text is drawn; here only the font it names and its colour. */
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;
import net.minecraft.resources.ResourceLocation;

public final class Style {
    public static final Style EMPTY = new Style(null, null);

    private final ResourceLocation font;
    private final ChatFormatting color;

    private Style(ResourceLocation font, ChatFormatting color) {
        this.font = font;
        this.color = color;
    }

    public Style withFont(ResourceLocation font) {
        return new Style(font, color);
    }

    public Style applyFormat(ChatFormatting format) {
        return new Style(font, format);
    }
}

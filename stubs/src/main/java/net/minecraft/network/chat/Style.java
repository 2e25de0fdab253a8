/* Stand-in for Minecraft's Style: how text is drawn; here the font it names, its colour and boldness, and the text a shift-click inserts. */
package net.minecraft.network.chat;

import java.util.Objects;

import net.minecraft.ChatFormatting;
import net.minecraft.resources.ResourceLocation;

public final class Style {
    public static final ResourceLocation DEFAULT_FONT = ResourceLocation.fromNamespaceAndPath("minecraft", "default");
    public static final Style EMPTY = new Style(null, null, null, null, null);

    private final ResourceLocation font;
    private final ChatFormatting color;
    private final TextColor textColor;
    private final Boolean bold;
    private final String insertion;

    private Style(ResourceLocation font, ChatFormatting color, TextColor textColor, Boolean bold, String insertion) {
        this.font = font;
        this.color = color;
        this.textColor = textColor;
        this.bold = bold;
        this.insertion = insertion;
    }

    public Style withFont(ResourceLocation font) {
        return new Style(font, color, textColor, bold, insertion);
    }

    public Style applyFormat(ChatFormatting format) {
        return new Style(font, format, textColor, bold, insertion);
    }

    /** The font named, else the default one. */
    public ResourceLocation getFont() {
        return font == null ? DEFAULT_FONT : font;
    }

    /** The colour set, else the named colour's. */
    public TextColor getColor() {
        return textColor != null || color == null ? textColor : TextColor.fromRgb(color.getColor());
    }

    public Style withColor(TextColor color) {
        return new Style(font, this.color, color, bold, insertion);
    }

    public boolean isBold() {
        return bold == Boolean.TRUE;
    }

    public Style withBold(Boolean bold) {
        return new Style(font, color, textColor, bold, insertion);
    }

    /** The text a shift-click on the styled text puts into the chat field, or null. */
    public String getInsertion() {
        return insertion;
    }

    public Style withInsertion(String insertion) {
        return new Style(font, color, textColor, bold, insertion);
    }

    /** This style with what it leaves unset taken from the parent. */
    public Style applyTo(Style parent) {
        return new Style(font != null ? font : parent.font, color != null ? color : parent.color,
                textColor != null ? textColor : parent.textColor, bold != null ? bold : parent.bold,
                insertion != null ? insertion : parent.insertion);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Style style && Objects.equals(font, style.font) && color == style.color
                && Objects.equals(textColor, style.textColor) && Objects.equals(bold, style.bold)
                && Objects.equals(insertion, style.insertion);
    }

    @Override
    public int hashCode() {
        return Objects.hash(font, color, textColor, bold, insertion);
    }
}

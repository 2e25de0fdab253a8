/* Stand-in for Minecraft's MutableComponent: a literal text with its style, and the components appended to it. */
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String text;
    private Style style;
    private final List<Component> siblings = new ArrayList<>();

    MutableComponent(String text, Style style) {
        this.text = text;
        this.style = style;
    }

    @Override
    public String getString() {
        StringBuilder all = new StringBuilder(text);
        siblings.forEach(sibling -> all.append(sibling.getString()));
        return all.toString();
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent withStyle(ChatFormatting format) {
        return setStyle(style.applyFormat(format));
    }

    @Override
    public Style getStyle() {
        return style;
    }

    public MutableComponent withStyle(Style style) {
        return setStyle(style);
    }

    public MutableComponent withStyle(UnaryOperator<Style> change) {
        return setStyle(change.apply(style));
    }

    public MutableComponent setStyle(Style style) {
        this.style = style;
        return this;
    }
}

/* Stand-in for Minecraft's MutableComponent: a literal text with its style. */
package net.minecraft.network.chat;

public class MutableComponent implements Component {
    private final String text;
    private Style style;

    MutableComponent(String text, Style style) {
        this.text = text;
        this.style = style;
    }

    @Override
    public String getString() {
        return text;
    }

    @Override
    public Style getStyle() {
        return style;
    }

    public MutableComponent withStyle(Style style) {
        return setStyle(style);
    }

    public MutableComponent setStyle(Style style) {
        this.style = style;
        return this;
    }
}

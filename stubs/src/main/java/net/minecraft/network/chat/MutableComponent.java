/* Stand-in for Minecraft's MutableComponent: a literal text with its style, and the components appended to it. */
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final ComponentContents contents;
    private Style style;
    private final List<Component> siblings = new ArrayList<>();

    MutableComponent(String text, Style style) {
        this(new Literal(text), style);
    }

    MutableComponent(ComponentContents contents, Style style) {
        this.contents = contents;
        this.style = style;
    }

    /** A literal text. */
    record Literal(String text) implements ComponentContents {
    }

    @Override
    public ComponentContents getContents() {
        return contents;
    }

    public List<Component> getSiblings() {
        return siblings;
    }

    /** Its own text in its style, then each sibling's runs in the sibling's style over this one's. */
    @Override
    public <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style parent) {
        Style mine = style.applyTo(parent);
        Optional<T> found = consumer.accept(mine, contents.text());
        for (int index = 0; found.isEmpty() && index < siblings.size(); index++) {
            found = siblings.get(index).visit(consumer, mine);
        }
        return found;
    }

    @Override
    public String getString() {
        StringBuilder all = new StringBuilder(contents.text());
        siblings.forEach(sibling -> all.append(sibling.getString()));
        return all.toString();
    }

    @Override
    public MutableComponent copy() {
        MutableComponent copy = new MutableComponent(contents, style);
        copy.siblings.addAll(siblings);
        return copy;
    }

    public MutableComponent append(String text) {
        return append(Component.literal(text));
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

    /**
     * This stub replaces the whole style with the one given. In Minecraft, the given style is
     * applied over the current one, so fields it leaves unset keep their values.
     */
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

/*
 * Stand-in for Pixelmon's TabCompleteTranslateableTextField: a text field over a list of values
 * shown by their translated names. Tab completes the typed start of a name; the field's value is
 * the value whose name is typed in full (case aside), else null.
 */
package com.pixelmonmod.pixelmon.client.gui.widgets;

import java.util.List;
import java.util.Locale;
import java.util.function.Function;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

public class TabCompleteTranslateableTextField<T> extends EditBox {
    private final List<T> values;
    private final Function<T, Component> names;

    public TabCompleteTranslateableTextField(Font font, int x, int y, int width, int height, List<T> values,
            Function<T, Component> names) {
        super(font, x, y, width, height, Component.empty());
        this.values = values;
        this.names = names;
    }

    public T getTranslatableValue() {
        String typed = getValue().strip();
        return values.stream().filter(value -> names.apply(value).getString().equalsIgnoreCase(typed)).findFirst().orElse(null);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_TAB && !getValue().isBlank()) {
            String typed = getValue().strip().toLowerCase(Locale.ROOT);
            values.stream().map(value -> names.apply(value).getString())
                    .filter(name -> name.toLowerCase(Locale.ROOT).startsWith(typed)).findFirst().ifPresent(this::setValue);
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }
}

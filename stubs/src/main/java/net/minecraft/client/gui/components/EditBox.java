/* Stand-in for Minecraft's EditBox: one line of typed text with a cursor at its end; draws the text at its box. */
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int textColor = 0xE0E0E0;
    private boolean textShadow = true;
    private boolean bordered = true;
    private Consumer<String> responder;
    /** Where the click that focused the box fell, as a character index. */
    public int clickedAt = -1;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        changed();
    }

    public void setMaxLength(int length) {
        maxLength = length;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setTextShadow(boolean shadow) {
        textShadow = shadow;
    }

    public void setBordered(boolean bordered) {
        this.bordered = bordered;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public void insertText(String text) {
        setValue(value + text);
    }

    private void changed() {
        if (responder != null) {
            responder.accept(value);
        }
    }

    public boolean charTyped(char character, int modifiers) {
        if (character < ' ' || character == 127) {
            return false;
        }
        insertText(Character.toString(character));
        return true;
    }

    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (Screen.isPaste(keyCode)) {
            insertText(Minecraft.getInstance().keyboardHandler.getClipboard());
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_BACKSPACE && !value.isEmpty()) {
            setValue(value.substring(0, value.offsetByCodePoints(value.length(), -1)));
            return true;
        }
        return false;
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        setFocused(true);
        clickedAt = Math.min(value.length(), Math.max(0, (int) ((mouseX - getX()) / Font.ADVANCE)));
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int textX = bordered ? getX() + 4 : getX();
        int textY = bordered ? getY() + (height - 8) / 2 : getY();
        graphics.drawString(font, Component.literal(value), textX, textY, 0xFF000000 | textColor, textShadow);
    }
}

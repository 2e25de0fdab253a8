/* Stand-in for Minecraft's EditBox: one line of typed text, a filter it must pass, a cursor and a selection; draws the text at its box. */
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

public class EditBox extends AbstractWidget {
    private boolean visible = true;
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int textColor = 0xE0E0E0;
    private boolean textShadow = true;
    private boolean bordered = true;
    private Consumer<String> responder;
    private Predicate<String> filter = text -> true;
    private int cursorPos;
    /** The end of the selection opposite the cursor; the cursor's own position when nothing is selected. */
    private int highlightPos;
    /** Where the click that focused the box fell, as a character index. */
    public int clickedAt = -1;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public String getValue() {
        return value;
    }

    /** A text the filter refuses is not taken; the cursor goes to the end. */
    public void setValue(String text) {
        if (!filter.test(text)) {
            return;
        }
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        moveCursorToEnd(false);
        changed();
    }

    public void setFilter(Predicate<String> filter) {
        this.filter = filter;
    }

    public int getCursorPosition() {
        return cursorPos;
    }

    /** Moves the cursor; unless the selection is extended, it collapses onto the cursor. */
    public void moveCursorTo(int pos, boolean extendSelection) {
        cursorPos = Math.max(0, Math.min(value.length(), pos));
        if (!extendSelection) {
            highlightPos = cursorPos;
        }
    }

    public void moveCursorToEnd(boolean extendSelection) {
        moveCursorTo(value.length(), extendSelection);
    }

    public void setHighlightPos(int pos) {
        highlightPos = Math.max(0, Math.min(value.length(), pos));
    }

    public void setMaxLength(int length) {
        // Unlike Minecraft, which cuts a current value that is longer than the new limit, this
        // stub keeps it; only later input is limited.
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

    /** The text replaces the selection (up to the length limit); the cursor follows it. */
    public void insertText(String text) {
        int start = Math.min(cursorPos, highlightPos);
        int end = Math.max(cursorPos, highlightPos);
        int room = maxLength - value.length() + end - start;
        String inserted = text.length() > room ? text.substring(0, Math.max(0, room)) : text;
        replace(start, end, inserted);
    }

    private void replace(int start, int end, String text) {
        String next = value.substring(0, start) + text + value.substring(end);
        if (filter.test(next)) {
            value = next;
            moveCursorTo(start + text.length(), false);
            changed();
        }
    }

    private void changed() {
        if (responder != null) {
            responder.accept(value);
        }
    }

    public boolean charTyped(char character, int modifiers) {
        // Only control characters and 127 are refused here, so the section sign gets in, which
        // Minecraft refuses; nor is there a check that the box is visible and focused.
        if (character < ' ' || character == 127) {
            return false;
        }
        insertText(Character.toString(character));
        return true;
    }

    /**
     * Apart from paste and backspace, no keys are handled here: no arrows, home, end, delete,
     * select all, copy or cut, all of which Minecraft supports.
     */
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (Screen.isPaste(keyCode)) {
            insertText(Minecraft.getInstance().keyboardHandler.getClipboard());
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_BACKSPACE && (cursorPos != highlightPos || cursorPos > 0)) {
            int start = Math.min(cursorPos, highlightPos);
            int end = Math.max(cursorPos, highlightPos);
            replace(start == end ? value.offsetByCodePoints(start, -1) : start, end, "");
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
        // Only the text is drawn, even when the box is not visible, with no border, cursor or
        // selection highlight, unlike Minecraft.
        int textX = bordered ? getX() + 4 : getX();
        int textY = bordered ? getY() + (height - 8) / 2 : getY();
        graphics.drawString(font, Component.literal(value), textX, textY, 0xFF000000 | textColor, textShadow);
    }
}

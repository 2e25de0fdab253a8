/* Stand-in for Minecraft's Screen: a GUI screen the host opens with setScreen and feeds input to. */
package net.minecraft.client.gui.screens;

import com.mojang.blaze3d.platform.Window;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.ItemStack;

import org.lwjgl.glfw.GLFW;

/**
 * Holds a screen's title, size and keyboard focus, which init fills in before the subclass's own
 * init runs; every input handler turns events down except Escape, which closes the screen through
 * onClose.
 */
public abstract class Screen {
    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;
    private GuiEventListener focused;

    protected Screen(Component title) {
        this.title = title;
    }

    public Component getTitle() {
        return title;
    }

    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        init();
    }

    protected void init() {
    }

    public void tick() {
    }

    /**
     * Only the background is drawn, and renderBackground draws nothing in this stub, while
     * Minecraft's Screen also draws its widgets.
     */
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(graphics, mouseX, mouseY, partialTick);
    }

    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        return false;
    }

    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        return false;
    }

    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return false;
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        return false;
    }

    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Only Escape is handled here, while Minecraft's Screen also moves focus with Tab.
        if (keyCode == 256 && shouldCloseOnEsc()) {
            onClose();
            return true;
        }
        return false;
    }

    public boolean keyReleased(int keyCode, int scanCode, int modifiers) {
        return false;
    }

    public void mouseMoved(double mouseX, double mouseY) {
    }

    public GuiEventListener getFocused() {
        return focused;
    }

    /** The keyboard focus moves to the listener (null: to none). */
    public void setFocused(GuiEventListener listener) {
        if (focused != null) {
            focused.setFocused(false);
        }
        focused = listener;
        if (listener != null) {
            listener.setFocused(true);
        }
    }

    /** An item's tooltip lines: its name. */
    public static List<Component> getTooltipFromItem(Minecraft minecraft, ItemStack stack) {
        return stack.getTooltipLines(Item.TooltipContext.EMPTY, minecraft.player, TooltipFlag.NORMAL);
    }

    public static boolean hasShiftDown() {
        Window window = Minecraft.getInstance().getWindow();
        return window.isKeyDown(GLFW.GLFW_KEY_LEFT_SHIFT) || window.isKeyDown(GLFW.GLFW_KEY_RIGHT_SHIFT);
    }

    public static boolean hasControlDown() {
        Window window = Minecraft.getInstance().getWindow();
        return window.isKeyDown(GLFW.GLFW_KEY_LEFT_CONTROL) || window.isKeyDown(GLFW.GLFW_KEY_RIGHT_CONTROL);
    }

    public static boolean hasAltDown() {
        Window window = Minecraft.getInstance().getWindow();
        return window.isKeyDown(GLFW.GLFW_KEY_LEFT_ALT) || window.isKeyDown(GLFW.GLFW_KEY_RIGHT_ALT);
    }

    /** Control+V. */
    public static boolean isPaste(int keyCode) {
        return keyCode == GLFW.GLFW_KEY_V && hasControlDown() && !hasShiftDown();
    }

    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    /** Files dropped onto the window while this screen is open. */
    public void onFilesDrop(List<Path> paths) {
    }

    public boolean shouldCloseOnEsc() {
        return true;
    }

    public boolean isPauseScreen() {
        return true;
    }

    public boolean charTyped(char character, int modifiers) {
        return false;
    }

    public void onClose() {
        minecraft.setScreen(null);
    }

    public void removed() {
    }
}

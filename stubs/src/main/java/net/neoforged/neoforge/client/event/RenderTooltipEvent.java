/* Stand-in for NeoForge's RenderTooltipEvent: a screen is about to draw an item's tooltip. */
package net.neoforged.neoforge.client.event;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class RenderTooltipEvent extends Event {
    private final ItemStack stack;
    private final GuiGraphics graphics;
    /**
     * x and y are final here, so Pre has no setX or setY to move the tooltip as NeoForge's Pre
     * does, and there is no font or line list either.
     */
    private final int x, y, screenWidth, screenHeight;

    protected RenderTooltipEvent(ItemStack stack, GuiGraphics graphics, int x, int y, int screenWidth, int screenHeight) {
        this.stack = stack;
        this.graphics = graphics;
        this.x = x;
        this.y = y;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
    }

    public ItemStack getItemStack() {
        return stack;
    }

    public GuiGraphics getGraphics() {
        return graphics;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    /** Cancelled, the tooltip is not drawn. */
    public static class Pre extends RenderTooltipEvent implements ICancellableEvent {
        public Pre(ItemStack stack, GuiGraphics graphics, int x, int y, int screenWidth, int screenHeight) {
            super(stack, graphics, x, y, screenWidth, screenHeight);
        }

        public int getScreenWidth() {
            return super.screenWidth;
        }

        public int getScreenHeight() {
            return super.screenHeight;
        }
    }
}

/*
 * Stand-in for Minecraft's GuiGraphics: nothing is rasterised; every text, fill and texture drawn
 * is recorded with its position and colour so the host can print and test a frame.
 */
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;

public class GuiGraphics {
    /** One drawn thing: kind is "text" or "fill"; text holds the string drawn. */
    public record Drawn(String kind, int x, int y, int width, int height, int color, String text) {
        @Override
        public String toString() {
            return String.format("%s %d,%d %dx%d #%08x%s", kind, x, y, width, height, color, text == null ? "" : " \"" + text + "\"");
        }
    }

    public final List<Drawn> drawn = new ArrayList<>();
    private final Minecraft minecraft;
    private final PoseStack pose = new PoseStack();

    public GuiGraphics(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public PoseStack pose() {
        return pose;
    }

    public int guiWidth() {
        return minecraft.getWindow().getGuiScaledWidth();
    }

    public int guiHeight() {
        return minecraft.getWindow().getGuiScaledHeight();
    }

    public int drawString(Font font, String text, int x, int y, int color) {
        drawn.add(new Drawn("text", x, y, font.width(text), font.lineHeight, color, text));
        return x + font.width(text);
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        drawn.add(new Drawn("fill", Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1), color, null));
    }
}

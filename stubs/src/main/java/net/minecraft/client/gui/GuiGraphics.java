/*
 * Stand-in for Minecraft's GuiGraphics: nothing is rasterised; every text, fill and texture drawn
 * is recorded with its position and colour so the host can print and test a frame. Positions are
 * where the pose puts them, in GUI units; each buffer taken from bufferSource() records the
 * vertices written to it as one shape. flush() hands what was drawn since the last flush to the
 * render target being written.
 */
package net.minecraft.client.gui;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.RenderTooltipEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class GuiGraphics {
    /**
     * One drawn thing: kind is "text", "fill", "shape", "texture", "item", "scissor" or "unscissor";
     * text holds the string, texture id or item drawn.
     */
    public record Drawn(String kind, int x, int y, int width, int height, int color, String text) {
        @Override
        public String toString() {
            return String.format("%s %d,%d %dx%d #%08x%s", kind, x, y, width, height, color, text == null ? "" : " \"" + text + "\"");
        }
    }

    public final List<Drawn> drawn = new ArrayList<>();
    private final Minecraft minecraft;
    private final PoseStack pose = new PoseStack();
    /** The open scissor boxes {x1, y1, x2, y2}, innermost first; each lies within the one before. */
    private final Deque<int[]> scissors = new ArrayDeque<>();

    private int flushed;

    public GuiGraphics(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** Drawing into the given buffers; what is drawn is recorded here all the same. */
    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource buffers) {
        this(minecraft);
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
        drawn.add(placed("text", x, y, font.width(text), font.lineHeight, color, text));
        return x + font.width(text);
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text, x, y, color);
    }

    /** Text at a fractional position, recorded at the whole pixel it starts in. */
    public int drawString(Font font, String text, float x, float y, int color, boolean dropShadow) {
        return drawString(font, text, (int) Math.floor(x), (int) Math.floor(y), color);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        drawn.add(placed("text", x, y, font.width(text), font.lineHeight, color, text.getString()));
        return x + font.width(text);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    /** The code points of the line as one text. */
    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean dropShadow) {
        StringBuilder line = new StringBuilder();
        text.accept((index, style, codePoint) -> {
            line.appendCodePoint(codePoint);
            return true;
        });
        drawn.add(placed("text", x, y, font.width(text), font.lineHeight, color, line.toString()));
        return x + font.width(text);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color);
    }

    /** Tints what is drawn next. */
    public void setColor(float red, float green, float blue, float alpha) {
        flush();
        RenderSystem.setShaderColor(red, green, blue, alpha);
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        drawn.add(placed("fill", Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1), color, null));
    }

    /** A fill in the given render type; it is recorded as any fill. */
    public void fill(RenderType type, int x1, int y1, int x2, int y2, int color) {
        fill(x1, y1, x2, y2, color);
    }

    public void fill(int x1, int y1, int x2, int y2, int z, int color) {
        fill(x1, y1, x2, y2, color);
    }

    /** A one-pixel frame inside the box. */
    public void renderOutline(int x, int y, int width, int height, int color) {
        fill(x, y, x + width, y + 1, color);
        fill(x, y + height - 1, x + width, y + height, color);
        fill(x, y + 1, x + 1, y + height - 1, color);
        fill(x + width - 1, y + 1, x + width, y + height - 1, color);
    }

    /** Draws the region u, v, width × height of a textureWidth × textureHeight texture at x, y. */
    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
        drawn.add(placed("texture", x, y, width, height, 0xFFFFFFFF, texture.toString()));
    }

    /** The region u, v, uWidth × vHeight of a textureWidth × textureHeight texture, stretched to width × height at x, y. */
    public void blit(ResourceLocation texture, int x, int y, int width, int height, float u, float v, int uWidth, int vHeight,
            int textureWidth, int textureHeight) {
        drawn.add(placed("texture", x, y, width, height, 0xFFFFFFFF, texture.toString()));
    }

    /** The region u, v, width × height of a textureWidth × textureHeight sprite of the GUI atlas, at x, y. */
    public void blitSprite(ResourceLocation sprite, int textureWidth, int textureHeight, int u, int v, int x, int y, int width, int height) {
        drawn.add(placed("texture", x, y, width, height, 0xFFFFFFFF, sprite.toString()));
    }

    /** A sprite of the GUI atlas at x, y, stretched to width x height. */
    public void blitSprite(ResourceLocation sprite, int x, int y, int width, int height) {
        drawn.add(placed("texture", x, y, width, height, 0xFFFFFFFF, sprite.toString()));
    }

    public void blit(int x, int y, int blitOffset, int width, int height, TextureAtlasSprite sprite) {
        blit(x, y, blitOffset, width, height, sprite, 1.0F, 1.0F, 1.0F, 1.0F);
    }

    /** An atlas sprite at x, y, width x height, tinted by the colour. */
    public void blit(int x, int y, int blitOffset, int width, int height, TextureAtlasSprite sprite, float red, float green,
            float blue, float alpha) {
        int color = Math.round(alpha * 255) << 24 | Math.round(red * 255) << 16 | Math.round(green * 255) << 8 | Math.round(blue * 255);
        drawn.add(placed("texture", x, y, width, height, color, sprite.contents().name().toString()));
    }

    /** The stack's count at its slot's bottom right, or the text given instead of it. */
    public void renderItemDecorations(Font font, ItemStack stack, int x, int y, String text) {
        if (stack.isEmpty() || stack.getCount() == 1 && text == null) {
            return;
        }
        String count = text == null ? String.valueOf(stack.getCount()) : text;
        if (!count.isEmpty()) {
            drawString(font, count, x + 17 - font.width(count), y + 9, 0xFFFFFF, true);
        }
    }

    public void renderItem(ItemStack stack, int x, int y) {
        drawn.add(placed("item", x, y, 16, 16, 0xFFFFFFFF, String.valueOf(stack)));
    }

    /**
     * An item's tooltip at the mouse: NeoForge's RenderTooltipEvent.Pre first; unless a listener
     * cancels it, the vanilla tooltip, the stack's lines on a dark box right of the mouse.
     */
    public void renderTooltip(Font font, ItemStack stack, int mouseX, int mouseY) {
        if (NeoForge.EVENT_BUS.post(new RenderTooltipEvent.Pre(stack, this, mouseX, mouseY, guiWidth(), guiHeight())).isCanceled()) {
            return;
        }
        renderComponentTooltip(font, Screen.getTooltipFromItem(Minecraft.getInstance(), stack), mouseX, mouseY);
    }

    public void renderTooltip(Font font, Component text, int mouseX, int mouseY) {
        renderComponentTooltip(font, List.of(text), mouseX, mouseY);
    }

    /** The lines on a dark box right of the mouse, each in the colour of its first coloured text (white if none). */
    public void renderComponentTooltip(Font font, List<Component> lines, int mouseX, int mouseY) {
        int x = mouseX + 12, y = mouseY - 12;
        int width = lines.stream().mapToInt(font::width).max().orElse(0);
        fill(x - 3, y - 3, x + width + 3, y + lines.size() * (font.lineHeight + 1) + 2, 0xF0100010);
        for (int line = 0; line < lines.size(); line++) {
            int colour = lines.get(line).visit((style, text) -> text.isEmpty() || style.getColor() == null
                    ? java.util.Optional.<Integer>empty() : java.util.Optional.of(style.getColor().getValue()), net.minecraft.network.chat.Style.EMPTY)
                    .map(rgb -> 0xFF000000 | rgb).orElse(0xFFFFFFFF);
            drawString(font, lines.get(line), x, y + line * (font.lineHeight + 1), colour, true);
        }
    }

    /** The box is in GUI units, as the real one takes it; the pose does not move it. */
    public void enableScissor(int x1, int y1, int x2, int y2) {
        drawn.add(new Drawn("scissor", x1, y1, x2 - x1, y2 - y1, 0, null));
        int[] outer = scissors.peek();
        scissors.push(outer == null ? new int[]{x1, y1, x2, y2}
                : new int[]{Math.max(x1, outer[0]), Math.max(y1, outer[1]), Math.min(x2, outer[2]), Math.min(y2, outer[3])});
    }

    public void disableScissor() {
        drawn.add(new Drawn("unscissor", 0, 0, 0, 0, 0, null));
        scissors.poll();
    }

    /** Whether the point lies inside the innermost scissor box; anywhere when there is none. */
    public boolean containsPointInScissor(int x, int y) {
        int[] box = scissors.peek();
        return box == null || x >= box[0] && x < box[2] && y >= box[1] && y < box[3];
    }

    /** Draws what is batched into the target being written. */
    public void flush() {
        for (; flushed < drawn.size(); flushed++) {
            RenderTarget.draw(String.valueOf(drawn.get(flushed)));
        }
    }

    public MultiBufferSource.BufferSource bufferSource() {
        return bufferSource;
    }

    private final MultiBufferSource.BufferSource bufferSource = new MultiBufferSource.BufferSource() {
        @Override
        public VertexConsumer getBuffer(RenderType type) {
            return new Shape();
        }
    };

    /** The bounding box of x, y, width × height under the pose, rounded to whole GUI units. */
    private Drawn placed(String kind, float x, float y, float width, float height, int color, String text) {
        Matrix4f matrix = pose.last().pose();
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (int corner = 0; corner < 4; corner++) {
            Vector3f at = matrix.transformPosition(corner % 2 == 0 ? x : x + width, corner < 2 ? y : y + height, 0, new Vector3f());
            minX = Math.min(minX, at.x);
            minY = Math.min(minY, at.y);
            maxX = Math.max(maxX, at.x);
            maxY = Math.max(maxY, at.y);
        }
        return new Drawn(kind, Math.round(minX), Math.round(minY), Math.round(maxX) - Math.round(minX), Math.round(maxY) - Math.round(minY), color, text);
    }

    /** Records the vertices written to one buffer as one "shape": their box, coloured by the first vertex. */
    private final class Shape implements VertexConsumer {
        private int index = -1;
        private float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        private Integer color;

        @Override
        public VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) {
            Vector3f at = pose.pose().transformPosition(x, y, z, new Vector3f());
            minX = Math.min(minX, at.x);
            minY = Math.min(minY, at.y);
            maxX = Math.max(maxX, at.x);
            maxY = Math.max(maxY, at.y);
            if (index < 0) {
                index = drawn.size();
                drawn.add(null);
            }
            record();
            return this;
        }

        @Override
        public VertexConsumer setColor(float red, float green, float blue, float alpha) {
            if (color == null) {
                color = Math.round(alpha * 255) << 24 | Math.round(red * 255) << 16 | Math.round(green * 255) << 8 | Math.round(blue * 255);
                record();
            }
            return this;
        }

        private void record() {
            if (index >= 0) drawn.set(index, new Drawn("shape", Math.round(minX), Math.round(minY), Math.round(maxX) - Math.round(minX),
                    Math.round(maxY) - Math.round(minY), color == null ? 0 : color, null));
        }
    }
}

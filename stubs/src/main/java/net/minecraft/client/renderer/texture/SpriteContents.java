/* Stand-in for Minecraft's SpriteContents: a sprite's name and the frames it plays, in order. */
package net.minecraft.client.renderer.texture;

import java.util.Arrays;
import java.util.stream.IntStream;

import net.minecraft.resources.ResourceLocation;

public class SpriteContents {
    private final ResourceLocation name;
    private final int[] frames;

    public SpriteContents(ResourceLocation name, int[] frames) {
        this.name = name;
        this.frames = frames;
    }

    public ResourceLocation name() {
        return name;
    }

    public IntStream getUniqueFrames() {
        return Arrays.stream(frames).distinct();
    }
}

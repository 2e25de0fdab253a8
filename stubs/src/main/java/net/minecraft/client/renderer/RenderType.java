/* Stand-in for Minecraft's RenderType: a named render state over a texture. */
package net.minecraft.client.renderer;

import java.util.Objects;

import net.minecraft.resources.ResourceLocation;

public class RenderType {
    private final String name;
    private final ResourceLocation texture;

    protected RenderType(String name, ResourceLocation texture) {
        this.name = name;
        this.texture = texture;
    }

    /** Untextured coloured quads of the GUI. */
    public static RenderType gui() {
        return new RenderType("gui", null);
    }

    public static RenderType entityTranslucentEmissive(ResourceLocation texture) {
        return new RenderType("entity_translucent_emissive", texture);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof RenderType type && type.name.equals(name) && Objects.equals(type.texture, texture);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, texture);
    }

    @Override
    public String toString() {
        return name + "[" + texture + "]";
    }
}

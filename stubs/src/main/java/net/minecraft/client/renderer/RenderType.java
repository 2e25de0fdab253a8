/* Stand-in for Minecraft's RenderType: a named render state over a texture; the block layers set their shader. */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public class RenderType {
    private static final RenderType SOLID = blocks("solid");
    private static final RenderType CUTOUT_MIPPED = blocks("cutout_mipped");
    private static final RenderType CUTOUT = blocks("cutout");
    private static final RenderType TRANSLUCENT = blocks("translucent");
    private static final RenderType TRIPWIRE = blocks("tripwire");

    private final String name;
    private final ResourceLocation texture;
    private final ShaderInstance shader;

    protected RenderType(String name, ResourceLocation texture) {
        this(name, texture, null);
    }

    private RenderType(String name, ResourceLocation texture, ShaderInstance shader) {
        this.name = name;
        this.texture = texture;
        this.shader = shader;
    }

    /** A layer of the block atlas, drawn with its core shader (whose file is not read). */
    private static RenderType blocks(String name) {
        try {
            return new RenderType(name, null, new ShaderInstance(id -> Optional.empty(),
                    ResourceLocation.fromNamespaceAndPath("minecraft", "rendertype_" + name), DefaultVertexFormat.BLOCK));
        } catch (IOException error) {
            throw new UncheckedIOException(error);
        }
    }

    /** Untextured coloured quads of the GUI. */
    public static RenderType gui() {
        return new RenderType("gui", null);
    }

    /** Untextured coloured quads of the GUI, drawn over everything else. */
    public static RenderType guiOverlay() {
        return new RenderType("gui_overlay", null);
    }

    public static RenderType entityTranslucentEmissive(ResourceLocation texture) {
        return new RenderType("entity_translucent_emissive", texture);
    }

    /** The texture drawn at full brightness. */
    public static RenderType eyes(ResourceLocation texture) {
        return new RenderType("eyes", texture);
    }

    public static RenderType solid() {
        return SOLID;
    }

    public static RenderType translucent() {
        return TRANSLUCENT;
    }

    public static RenderType tripwire() {
        return TRIPWIRE;
    }

    /** The block layers, in the order the level draws them. */
    public static List<RenderType> chunkBufferLayers() {
        return List.of(SOLID, CUTOUT_MIPPED, CUTOUT, TRANSLUCENT, TRIPWIRE);
    }

    public void setupRenderState() {
        RenderSystem.setShader(() -> shader);
    }

    /** The state set up is only the shader, which the next setup replaces. */
    public void clearRenderState() {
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

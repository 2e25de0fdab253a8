/* Stand-in for Minecraft's RenderType: a named render state over a texture; the block and text layers set their shader, a composite its shards. */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public class RenderType extends RenderStateShard {
    private static final RenderType SOLID = blocks("solid");
    private static final RenderType CUTOUT_MIPPED = blocks("cutout_mipped");
    private static final RenderType CUTOUT = blocks("cutout");
    private static final RenderType TRANSLUCENT = blocks("translucent");
    private static final RenderType TRIPWIRE = blocks("tripwire");
    private static final RenderType LINES = new RenderType("lines", null);

    private final ResourceLocation texture;
    /** The vertex attributes its buffers take. */
    private VertexFormat format = new VertexFormat();
    /** The type drawing its outline into the outline target, and whether it is such a type. */
    private Optional<RenderType> outline = Optional.empty();
    private boolean isOutline;

    protected RenderType(String name, ResourceLocation texture) {
        this(name, texture, (ShaderInstance) null);
    }

    private RenderType(String name, ResourceLocation texture, ShaderInstance shader) {
        this(name, texture, () -> RenderSystem.setShader(() -> shader), () -> {
        });
    }

    private RenderType(String name, ResourceLocation texture, Runnable setupState, Runnable clearState) {
        super(name, setupState, clearState);
        this.texture = texture;
    }

    protected RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
            boolean affectsCrumbling, boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        this(name, null, setupState, clearState);
        this.format = format;
    }

    /** A type set up by its composite state's shards, over the state's texture. */
    public static RenderType create(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
            boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        RenderType type = new RenderType(name, state.texture, () -> state.shards.forEach(RenderStateShard::setupRenderState),
                () -> state.shards.forEach(RenderStateShard::clearRenderState));
        type.format = format;
        if (state.outline && state.texture != null) type.outline = Optional.of(outline(state.texture));
        return type;
    }

    /** A layer of the block atlas, drawn with its core shader (whose file is not read). */
    private static RenderType blocks(String name) {
        return core(name, null, DefaultVertexFormat.BLOCK);
    }

    private static RenderType core(String name, ResourceLocation texture, VertexFormat format) {
        try {
            RenderType type = new RenderType(name, texture, new ShaderInstance(id -> Optional.empty(),
                    ResourceLocation.fromNamespaceAndPath("minecraft", "rendertype_" + name), format));
            type.format = format;
            return type;
        } catch (IOException error) {
            throw new UncheckedIOException(error);
        }
    }

    public VertexFormat format() {
        return format;
    }

    /** Whether this draws into the outline target. */
    public boolean isOutline() {
        return isOutline;
    }

    /** The type drawing this one's outline: a composite's made with an outline over a texture; the other types here have none. */
    public Optional<RenderType> outline() {
        return outline;
    }

    /** The silhouette of what is drawn over the texture, into the outline target. */
    public static RenderType outline(ResourceLocation texture) {
        RenderType type = new RenderType("outline", texture);
        type.format = DefaultVertexFormat.POSITION_TEX_COLOR;
        type.isOutline = true;
        return type;
    }

    /** The glyphs of a one-channel font atlas: normal, seen through walls, and offset over a surface. */
    public static RenderType textIntensity(ResourceLocation texture) {
        return core("text_intensity", texture, DefaultVertexFormat.POSITION_COLOR_TEX_LIGHTMAP);
    }

    public static RenderType textIntensitySeeThrough(ResourceLocation texture) {
        return core("text_intensity_see_through", texture, DefaultVertexFormat.POSITION_COLOR_TEX_LIGHTMAP);
    }

    public static RenderType textIntensityPolygonOffset(ResourceLocation texture) {
        return core("text_intensity", texture, DefaultVertexFormat.POSITION_COLOR_TEX_LIGHTMAP);
    }

    /** Untextured coloured quads of the GUI. */
    public static RenderType gui() {
        return new RenderType("gui", null);
    }

    /** Untextured coloured quads of the GUI, drawn over everything else. */
    public static RenderType guiOverlay() {
        return new RenderType("gui_overlay", null);
    }

    /** Entity layers over a texture: opaque, cut out with both sides drawn, and blended. */
    public static RenderType entitySolid(ResourceLocation texture) {
        return new RenderType("entity_solid", texture);
    }

    public static RenderType entityCutoutNoCull(ResourceLocation texture) {
        return new RenderType("entity_cutout_no_cull", texture);
    }

    /** A piece of armour over its material's texture, cut out with both sides drawn. */
    public static RenderType armorCutoutNoCull(ResourceLocation texture) {
        return new RenderType("armor_cutout_no_cull", texture);
    }

    public static RenderType entityTranslucent(ResourceLocation texture) {
        return new RenderType("entity_translucent", texture);
    }

    /** Untextured coloured lines (two vertices each) in the world. */
    public static RenderType lines() {
        return LINES;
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

    /** The shards a composite type sets up, in the order they were given; the texture is its texture shard's. */
    public static final class CompositeState {
        private final List<RenderStateShard> shards;
        private final ResourceLocation texture;
        private final boolean outline;

        private CompositeState(List<RenderStateShard> shards, ResourceLocation texture, boolean outline) {
            this.shards = shards;
            this.texture = texture;
            this.outline = outline;
        }

        public static CompositeStateBuilder builder() {
            return new CompositeStateBuilder();
        }

        public static class CompositeStateBuilder {
            private final List<RenderStateShard> shards = new ArrayList<>();
            private ResourceLocation texture;

            private CompositeStateBuilder add(RenderStateShard shard) {
                shards.add(shard);
                return this;
            }

            public CompositeStateBuilder setShaderState(RenderStateShard.ShaderStateShard state) {
                return add(state);
            }

            public CompositeStateBuilder setTextureState(RenderStateShard.TextureStateShard state) {
                texture = state.texture();
                return add(state);
            }

            public CompositeStateBuilder setTransparencyState(RenderStateShard.TransparencyStateShard state) {
                return add(state);
            }

            public CompositeStateBuilder setLightmapState(RenderStateShard.LightmapStateShard state) {
                return add(state);
            }

            public CompositeStateBuilder setDepthTestState(RenderStateShard.DepthTestStateShard state) {
                return add(state);
            }

            public CompositeStateBuilder setWriteMaskState(RenderStateShard.WriteMaskStateShard state) {
                return add(state);
            }

            public CompositeStateBuilder setLayeringState(RenderStateShard.LayeringStateShard state) {
                return add(state);
            }

            /** With the outline flag the type has an outline over its texture. */
            public CompositeState createCompositeState(boolean outline) {
                return new CompositeState(List.copyOf(shards), texture, outline);
            }
        }
    }
}

/* Stand-in for Minecraft's RenderStateShard: a named piece of render state, set up before a draw and cleared after it. */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.resources.ResourceLocation;

public abstract class RenderStateShard {
    /** The host keeps no depth, write mask, lightmap or polygon offset, so those shards set nothing. */
    protected static final TransparencyStateShard TRANSLUCENT_TRANSPARENCY = new TransparencyStateShard("translucent_transparency",
            () -> {
                RenderSystem.enableBlend();
                RenderSystem.defaultBlendFunc();
            }, RenderSystem::disableBlend);
    protected static final LightmapStateShard LIGHTMAP = new LightmapStateShard(true);
    protected static final DepthTestStateShard NO_DEPTH_TEST = new DepthTestStateShard("always");
    /**
     * Minecraft's COLOR_WRITE turns depth writes off on setup and back on when cleared; both steps
     * here are empty.
     */
    protected static final WriteMaskStateShard COLOR_WRITE = new WriteMaskStateShard(true, false);
    /**
     * Minecraft enables polygon offset at -1, -10 on setup and disables it when cleared.
     */
    protected static final LayeringStateShard POLYGON_OFFSET_LAYERING = new LayeringStateShard("polygon_offset_layering", () -> {
    }, () -> {
    });

    protected final String name;
    private final Runnable setupState;
    private final Runnable clearState;

    public RenderStateShard(String name, Runnable setupState, Runnable clearState) {
        this.name = name;
        this.setupState = setupState;
        this.clearState = clearState;
    }

    public void setupRenderState() {
        setupState.run();
    }

    public void clearRenderState() {
        clearState.run();
    }

    @Override
    public String toString() {
        return name;
    }

    public static class ShaderStateShard extends RenderStateShard {
        public ShaderStateShard(Supplier<ShaderInstance> shader) {
            super("shader", () -> RenderSystem.setShader(shader), () -> {
            });
        }
    }

    /** Binds the texture with its sampling: blur is linear filtering, mipmap its mip levels. */
    public static class TextureStateShard extends RenderStateShard {
        private final ResourceLocation texture;

        public TextureStateShard(ResourceLocation texture, boolean blur, boolean mipmap) {
            super("texture", () -> {
                AbstractTexture bound = Minecraft.getInstance().getTextureManager().getTexture(texture);
                if (bound != null) {
                    bound.setFilter(blur, mipmap);
                    RenderSystem.setShaderTexture(0, bound.getId());
                }
            }, () -> {
            });
            this.texture = texture;
        }

        public ResourceLocation texture() {
            return texture;
        }
    }

    public static class TransparencyStateShard extends RenderStateShard {
        public TransparencyStateShard(String name, Runnable setupState, Runnable clearState) {
            super(name, setupState, clearState);
        }
    }

    public static class LightmapStateShard extends RenderStateShard {
        /**
         * The flag is ignored here, unlike Minecraft, where true turns the lightmap layer on for
         * the draw and off after.
         */
        public LightmapStateShard(boolean lightmap) {
            super("lightmap", () -> {
            }, () -> {
            });
        }
    }

    public static class DepthTestStateShard extends RenderStateShard {
        public DepthTestStateShard(String function) {
            super("depth_test", () -> {
            }, () -> {
            });
        }
    }

    public static class WriteMaskStateShard extends RenderStateShard {
        public WriteMaskStateShard(boolean color, boolean depth) {
            super("write_mask_state", () -> {
            }, () -> {
            });
        }
    }

    public static class LayeringStateShard extends RenderStateShard {
        public LayeringStateShard(String name, Runnable setupState, Runnable clearState) {
            super(name, setupState, clearState);
        }
    }
}

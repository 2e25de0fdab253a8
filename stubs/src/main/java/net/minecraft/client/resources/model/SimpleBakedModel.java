/* Stand-in for Minecraft's SimpleBakedModel: a model of unculled quads, drawn without a custom renderer. */
package net.minecraft.client.resources.model;

import java.util.List;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

public class SimpleBakedModel implements BakedModel {
    private final List<BakedQuad> quads;
    private final TextureAtlasSprite particle;
    private final ItemOverrides overrides;

    public SimpleBakedModel(List<BakedQuad> quads, TextureAtlasSprite particle, ItemOverrides overrides) {
        this.quads = quads;
        this.particle = particle;
        this.overrides = overrides;
    }

    /** The quads facing no side; no quad is culled by a side. */
    @Override
    public List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource random) {
        return side == null ? quads : List.of();
    }

    @Override
    public boolean isCustomRenderer() {
        return false;
    }

    @Override
    public TextureAtlasSprite getParticleIcon() {
        return particle;
    }

    @Override
    public ItemOverrides getOverrides() {
        return overrides;
    }
}

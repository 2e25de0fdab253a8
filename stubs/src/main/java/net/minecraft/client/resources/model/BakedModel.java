/* Stand-in for Minecraft's BakedModel (with NeoForge's extension): a model's quads, particle sprite, item overrides, model data and block layers. */
package net.minecraft.client.resources.model;

import java.util.List;

import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

public interface BakedModel {
    List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource random);

    boolean isCustomRenderer();

    TextureAtlasSprite getParticleIcon();

    ItemOverrides getOverrides();

    default ModelData getModelData(BlockGetter level, BlockPos pos, BlockState state, ModelData modelData) {
        return modelData;
    }

    /** The block layers the model draws the state in. */
    default List<RenderType> getRenderTypes(BlockState state, RandomSource random, ModelData data) {
        return List.of(ItemBlockRenderTypes.getChunkRenderType(state));
    }
}

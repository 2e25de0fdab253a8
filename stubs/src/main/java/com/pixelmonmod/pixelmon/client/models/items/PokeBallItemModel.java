/* Stand-in for Pixelmon's PokeBallItemModel: the balls' item model, whose overrides bake one model per ball and keep it. */
package com.pixelmonmod.pixelmon.client.models.items;

import com.pixelmonmod.pixelmon.api.pokemon.item.pokeball.PokeBall;
import com.pixelmonmod.pixelmon.items.PokeBallPart;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import host.Host;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.SimpleBakedModel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public class PokeBallItemModel extends SimpleBakedModel {
    public PokeBallItemModel(TextureAtlasSprite particle) {
        super(List.of(), particle, new OverrideList());
    }

    public static class OverrideList extends ItemOverrides {
        public static final Map<PokeBall, BakedModel> MODELS = new HashMap<>();

        /** The stack's ball model, baked over the block atlas's sprite the first time and kept; other stacks keep the model. */
        public BakedModel resolve(BakedModel model, ItemStack stack, ClientLevel level, LivingEntity entity, int seed) {
            return PokeBallPart.getPokeBall(stack).map(ball -> MODELS.computeIfAbsent(ball, key -> {
                Host.log("[pixelmon] baked the " + key.getName() + " model");
                return new SimpleBakedModel(List.of(), Minecraft.getInstance().getTextureAtlas(TextureAtlas.LOCATION_BLOCKS).apply(key.getBallSprite()), this);
            })).orElse(model);
        }
    }
}

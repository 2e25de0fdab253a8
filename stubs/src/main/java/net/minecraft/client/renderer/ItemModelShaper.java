/* Stand-in for Minecraft's ItemModelShaper: no item models are loaded, so every stack gets the missing model; Pixelmon's balls get Pixelmon's PokeBallItemModel, whose overrides pick each ball's. */
package net.minecraft.client.renderer;

import com.pixelmonmod.pixelmon.client.models.items.PokeBallItemModel;
import com.pixelmonmod.pixelmon.items.PokeBallItem;

import java.util.List;

import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.SimpleBakedModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class ItemModelShaper {
    private final BakedModel missing = new SimpleBakedModel(List.of(), new TextureAtlasSprite(
            new SpriteContents(ResourceLocation.fromNamespaceAndPath("minecraft", "missingno"), new int[]{0})), ItemOverrides.EMPTY);

    private final BakedModel pokeBall = new PokeBallItemModel(missing.getParticleIcon());

    public BakedModel getItemModel(ItemStack stack) {
        return stack.getItem() instanceof PokeBallItem ? pokeBall : missing;
    }
}

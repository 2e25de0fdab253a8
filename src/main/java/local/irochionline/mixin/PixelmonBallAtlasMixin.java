/*
 * Keeps PokeBallItemModel's per-ball model cache in step with the current block atlas. Before each
 * resolve, the cached model for the stack's ball is dropped when its particle sprite is not the
 * sprite the atlas now holds. The injection never cancels, so resolve then runs as usual against
 * the trimmed cache.
 */
package local.irochionline.mixin;

import com.pixelmonmod.pixelmon.client.models.items.PokeBallItemModel;
import com.pixelmonmod.pixelmon.items.PokeBallPart;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = PokeBallItemModel.OverrideList.class, remap = false)
public abstract class PixelmonBallAtlasMixin {
    // 캐시된 모델의 스프라이트가 현재 블록 아틀라스와 다르면 캐시에서 뺀다.
    @Inject(method = "resolve", at = @At("HEAD"), remap = false)
    private void currentAtlas(BakedModel model, ItemStack stack, ClientLevel level,
                              LivingEntity entity, int seed, CallbackInfoReturnable<BakedModel> info) {
        // Stacks that hold no poke ball leave the cache untouched.
        PokeBallPart.getPokeBall(stack).ifPresent(pokeBall -> {
            BakedModel cached = PokeBallItemModel.OverrideList.MODELS.get(pokeBall);
            // With no cached model for this ball there is nothing to compare.
            if (cached == null) return;
            TextureAtlasSprite current = Minecraft.getInstance().getTextureAtlas(TextureAtlas.LOCATION_BLOCKS).apply(pokeBall.getBallSprite());
            // This is a reference comparison. After the block atlas is rebuilt, it hands out new
            // sprite objects, so a model baked against the old atlas no longer matches and is
            // evicted.
            if (cached.getParticleIcon() != current)
                PokeBallItemModel.OverrideList.MODELS.remove(pokeBall);
        });
    }
}

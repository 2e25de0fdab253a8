/* Stand-in for Minecraft's MobEffectTextureManager: each effect's icon, a sprite of the mob effect atlas named by the effect's key. */
package net.minecraft.client.resources;

import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;

public class MobEffectTextureManager {
    private final TextureAtlas atlas = new TextureAtlas(ResourceLocation.fromNamespaceAndPath("minecraft", "textures/atlas/mob_effects.png"));

    /** An effect registered under no key shows the atlas's missing sprite. */
    public TextureAtlasSprite get(Holder<MobEffect> effect) {
        return atlas.getSprite(effect.unwrapKey().map(ResourceKey::location).orElse(ResourceLocation.fromNamespaceAndPath("minecraft", "missingno")));
    }
}

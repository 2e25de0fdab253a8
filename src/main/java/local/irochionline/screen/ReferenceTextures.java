package local.irochionline.screen;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/// Resolved paths and shared transforms for adopted reference atlases.
/// Legacy shop textures are derived into a white mask whose alpha is the
/// source's weighted luminance times its own alpha.
public final class ReferenceTextures {
    private static final Map<ResourceLocation, ResourceLocation> FILTERED
            = new HashMap<>();

    private ReferenceTextures() {}

    static ResourceLocation filtered(ResourceLocation source) {
        if (!source.getPath().startsWith("textures/reference/shop-legacy/")) {
            return source;
        }
        return FILTERED.computeIfAbsent(source, texture -> {
            ResourceLocation target = ResourceLocation.fromNamespaceAndPath(
                    "irochionline",
                    "reference-filtered/" + texture.getPath());
            UiImages.derive(target, texture, abgr -> (int) Math.round(
                    Math.clamp(0.242364 * (abgr & 0xff)
                    + 0.815328 * (abgr >> 8 & 0xff)
                    + 0.082308 * (abgr >> 16 & 0xff) - 22.95,
                    0.0, 255.0) * (abgr >>> 24) / 255.0) << 24 | 0xffffff);
            return target;
        });
    }

    static final int INK = 0xfff8efe2;
}

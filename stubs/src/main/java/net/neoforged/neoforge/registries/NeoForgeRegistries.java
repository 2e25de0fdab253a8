/* Stand-in for NeoForge's NeoForgeRegistries: the keys of the registries NeoForge adds; the host posts their RegisterEvents. */
package net.neoforged.neoforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.attachment.AttachmentType;

public final class NeoForgeRegistries {
    public static final ResourceKey<Registry<AttachmentType<?>>> ATTACHMENT_TYPES =
            ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("neoforge", "attachment_types"));

    private NeoForgeRegistries() {
    }
}

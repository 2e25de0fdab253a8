/* Stand-in for Minecraft's EntityTypeTags: the entity type tags the mods name. */
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;

/**
 * Holds only two of Minecraft's many entity type tags.
 */
public final class EntityTypeTags {
    public static final TagKey<EntityType<?>> REDIRECTABLE_PROJECTILE = create("redirectable_projectile");
    public static final TagKey<EntityType<?>> FALL_DAMAGE_IMMUNE = create("fall_damage_immune");

    private static TagKey<EntityType<?>> create(String name) {
        return TagKey.create(Registries.ENTITY_TYPE, ResourceLocation.withDefaultNamespace(name));
    }

    private EntityTypeTags() {
    }
}

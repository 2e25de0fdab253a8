/* Stand-in for Minecraft's DamageTypeTags: the damage type tags the mods name. */
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

/**
 * Holds only three of Minecraft's many damage type tags.
 */
public final class DamageTypeTags {
    public static final TagKey<DamageType> IS_PLAYER_ATTACK = create("is_player_attack");
    public static final TagKey<DamageType> IS_FALL = create("is_fall");
    public static final TagKey<DamageType> BYPASSES_INVULNERABILITY = create("bypasses_invulnerability");

    private static TagKey<DamageType> create(String name) {
        return TagKey.create(Registries.DAMAGE_TYPE, ResourceLocation.withDefaultNamespace(name));
    }

    private DamageTypeTags() {
    }
}

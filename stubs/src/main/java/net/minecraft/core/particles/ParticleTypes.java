/* Stand-in for Minecraft's ParticleTypes: the vanilla particles the mods add. */
package net.minecraft.core.particles;

import net.minecraft.resources.ResourceLocation;

public final class ParticleTypes {
    public static final SimpleParticleType WAX_ON = simple("wax_on");
    public static final SimpleParticleType HEART = simple("heart");
    public static final SimpleParticleType CHERRY_LEAVES = simple("cherry_leaves");
    public static final SimpleParticleType SMALL_FLAME = simple("small_flame");
    public static final SimpleParticleType SNOWFLAKE = simple("snowflake");
    public static final SimpleParticleType REVERSE_PORTAL = simple("reverse_portal");
    public static final SimpleParticleType ELECTRIC_SPARK = simple("electric_spark");

    public static final SimpleParticleType CLOUD = simple("cloud");
    public static final SimpleParticleType CRIT = simple("crit");
    public static final SimpleParticleType DAMAGE_INDICATOR = simple("damage_indicator");
    public static final SimpleParticleType ENCHANTED_HIT = simple("enchanted_hit");
    public static final SimpleParticleType DRAGON_BREATH = simple("dragon_breath");
    public static final SimpleParticleType END_ROD = simple("end_rod");
    public static final SimpleParticleType FLAME = simple("flame");
    public static final SimpleParticleType POOF = simple("poof");
    public static final SimpleParticleType SOUL = simple("soul");
    public static final SimpleParticleType SOUL_FIRE_FLAME = simple("soul_fire_flame");
    public static final SimpleParticleType SPLASH = simple("splash");
    public static final SimpleParticleType SPORE_BLOSSOM_AIR = simple("spore_blossom_air");
    public static final SimpleParticleType WITCH = simple("witch");
    public static final ParticleType<BlockParticleOption> BLOCK = new ParticleType<>(ResourceLocation.withDefaultNamespace("block"));
    public static final ParticleType<DustParticleOptions> DUST = new ParticleType<>(ResourceLocation.withDefaultNamespace("dust"));

    private ParticleTypes() {
    }

    /**
     * Each type keeps only its id and enters no registry; Minecraft registers each in the particle
     * type registry under this name.
     */
    private static SimpleParticleType simple(String name) {
        return new SimpleParticleType(ResourceLocation.withDefaultNamespace(name));
    }
}

/* Stand-in for Minecraft's MobEffects: the effects the mods test for, registered in the effect registry. */
package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Every effect here is NEUTRAL with colour 0 and does nothing each tick, unlike Minecraft, where
 * for example poison is harmful and hurts over time.
 */
public final class MobEffects {
    public static final Holder<MobEffect> ABSORPTION = register("absorption", new AbsorptionMobEffect());
    public static final Holder<MobEffect> BLINDNESS = register("blindness", new MobEffect("blindness"));
    public static final Holder<MobEffect> DARKNESS = register("darkness", new MobEffect("darkness"));
    public static final Holder<MobEffect> CONFUSION = register("nausea", new MobEffect("nausea"));
    public static final Holder<MobEffect> GLOWING = register("glowing", new MobEffect("glowing"));
    public static final Holder<MobEffect> DIG_SLOWDOWN = register("mining_fatigue", new MobEffect("mining_fatigue").addAttributeModifier(Attributes.ATTACK_SPEED,
            ResourceLocation.withDefaultNamespace("effect.mining_fatigue"), -0.1, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
    public static final Holder<MobEffect> LEVITATION = register("levitation", new MobEffect("levitation"));
    public static final Holder<MobEffect> MOVEMENT_SLOWDOWN = register("slowness", new MobEffect("slowness").addAttributeModifier(Attributes.MOVEMENT_SPEED,
            ResourceLocation.withDefaultNamespace("effect.slowness"), -0.15, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
    public static final Holder<MobEffect> POISON = register("poison", new MobEffect("poison"));
    public static final Holder<MobEffect> WITHER = register("wither", new MobEffect("wither"));

    private MobEffects() {
    }

    /** Registers the effect as minecraft:<name>; its holder is the registry's. */
    private static Holder<MobEffect> register(String name, MobEffect effect) {
        ResourceKey<MobEffect> key = ResourceKey.create(Registries.MOB_EFFECT, ResourceLocation.withDefaultNamespace(name));
        BuiltInRegistries.MOB_EFFECT.register(key, effect);
        return new Holder.Reference<>(key, effect);
    }
}

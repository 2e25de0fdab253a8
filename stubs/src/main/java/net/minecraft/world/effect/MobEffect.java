/* Stand-in for Minecraft's MobEffect: a kind of status effect, by name. */
package net.minecraft.world.effect;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.neoforged.neoforge.common.EffectCure;

public class MobEffect {
    private final String name;
    private MobEffectCategory category = MobEffectCategory.NEUTRAL;
    private int color;
    private final Map<Holder<Attribute>, AttributeModifier> attributeModifiers = new LinkedHashMap<>();

    public MobEffect(String name) {
        this.name = name;
    }

    /** A mod's effect, named by the registry it is registered in. */
    protected MobEffect(MobEffectCategory category, int color) {
        this.name = null;
        this.category = category;
        this.color = color;
    }

    public MobEffectCategory getCategory() {
        return category;
    }

    public int getColor() {
        return color;
    }

    /** The effect changes the attribute by the amount while it lasts. */
    public MobEffect addAttributeModifier(Holder<Attribute> attribute, ResourceLocation id, double amount, AttributeModifier.Operation operation) {
        attributeModifiers.put(attribute, new AttributeModifier(id, amount, operation));
        return this;
    }

    public Map<Holder<Attribute>, AttributeModifier> getAttributeModifiers() {
        return attributeModifiers;
    }

    /** Each attribute modifier at the amplifier's strength (level I the amount, level II twice it...). */
    public void createModifiers(int amplifier, BiConsumer<Holder<Attribute>, AttributeModifier> output) {
        attributeModifiers.forEach((attribute, modifier) -> output.accept(attribute,
                new AttributeModifier(modifier.id(), modifier.amount() * (amplifier + 1), modifier.operation())));
    }

    /** The effect starts on the entity at the amplifier; most effects do nothing then. */
    public void onEffectStarted(LivingEntity entity, int amplifier) {
    }

    /** The cures that remove the effect; the stand-in's effects list none of their own. */
    public void fillEffectCures(Set<EffectCure> cures, MobEffectInstance effect) {
    }

    /** "effect." and the effect's id: a mod's effect is named by its key in the registry. */
    public String getDescriptionId() {
        ResourceLocation id = name == null ? net.minecraft.core.registries.BuiltInRegistries.MOB_EFFECT.getKey(this) : null;
        return id != null ? "effect." + id.getNamespace() + "." + id.getPath() : "effect.minecraft." + name;
    }

    public Component getDisplayName() {
        return Component.translatable(getDescriptionId());
    }

    @Override
    public String toString() {
        return name != null ? name : String.valueOf(net.minecraft.core.registries.BuiltInRegistries.MOB_EFFECT.getKey(this));
    }
}

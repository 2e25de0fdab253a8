/* Stand-in for Minecraft's ConditionalEffect: an enchantment effect with an optional loot condition it needs. */
package net.minecraft.world.item.enchantment;

import java.util.Optional;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSet;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

/**
 * Decoded effects carry no requirements: unlike Minecraft, the codec reads "effect" only and
 * ignores params.
 */
public record ConditionalEffect<T>(T effect, Optional<LootItemCondition> requirements) {
    public static <T> Codec<ConditionalEffect<T>> codec(Codec<T> codec, LootContextParamSet params) {
        return RecordCodecBuilder.create(instance -> instance.group(
                codec.fieldOf("effect").forGetter(ConditionalEffect<T>::effect)
        ).apply(instance, effect -> new ConditionalEffect<>(effect, Optional.empty())));
    }

    public boolean matches(LootContext context) {
        return requirements.isEmpty() || requirements.get().test(context);
    }
}

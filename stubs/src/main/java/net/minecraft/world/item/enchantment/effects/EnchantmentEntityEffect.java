/* Stand-in for Minecraft's EnchantmentEntityEffect: what an enchantment does to an entity, written by its codec. */
package net.minecraft.world.item.enchantment.effects;

import com.google.gson.JsonElement;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.MapCodec;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.enchantment.EnchantedItemInUse;
import net.minecraft.world.phys.Vec3;

public interface EnchantmentEntityEffect {
    /** Effects by their codec; the stand-in reads none from data, so reading fails. */
    Codec<EnchantmentEntityEffect> CODEC = Codec.of(effect -> write(effect.codec(), effect), json -> {
        throw new IllegalArgumentException("Unknown enchantment entity effect " + json);
    });

    void apply(ServerLevel level, int enchantmentLevel, EnchantedItemInUse item, Entity entity, Vec3 origin);

    MapCodec<? extends EnchantmentEntityEffect> codec();

    @SuppressWarnings("unchecked")
    private static <T extends EnchantmentEntityEffect> JsonElement write(MapCodec<T> codec, EnchantmentEntityEffect effect) {
        return codec.codec().encodeStart(JsonOps.INSTANCE, (T) effect).getOrThrow();
    }
}

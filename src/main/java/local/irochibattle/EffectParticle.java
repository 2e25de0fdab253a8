/*
 * Particle options that carry one effect name string, registered as the mod's "effect" particle
 * type. The map codec reads and writes the name under an "effect" field. The stream codec sends it
 * as a UTF-8 string over the network. TYPES must be registered on the mod bus before TYPE can be
 * resolved; the mod's constructor does this.
 */
package local.irochibattle;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * IrochiBattle 이펙트 파티클 — 이펙트 이름 문자열 하나를 싣는다.
 */
public record EffectParticle(String effect) implements ParticleOptions {

    public static final DeferredRegister<ParticleType<?>> TYPES =
            DeferredRegister.create(Registries.PARTICLE_TYPE, IrochiBattle.MOD_ID);

    private static final MapCodec<EffectParticle> CODEC = RecordCodecBuilder.mapCodec(inst -> inst
            .group(Codec.STRING.fieldOf("effect").forGetter(EffectParticle::effect))
            .apply(inst, EffectParticle::new));

    private static final StreamCodec<ByteBuf, EffectParticle> STREAM_CODEC =
            ByteBufCodecs.STRING_UTF8.map(EffectParticle::new, EffectParticle::effect);

    public static final DeferredHolder<ParticleType<?>, ParticleType<EffectParticle>> TYPE =
            TYPES.register("effect", () -> new ParticleType<>(true) {
                @Override public MapCodec<EffectParticle> codec() { return CODEC; }
                @Override
                public StreamCodec<? super RegistryFriendlyByteBuf, EffectParticle> streamCodec() {
                    return STREAM_CODEC;
                }
            });

    @Override
    public ParticleType<?> getType() { return TYPE.get(); }
}

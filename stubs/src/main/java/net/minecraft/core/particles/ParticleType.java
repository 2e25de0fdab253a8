/* Stand-in for Minecraft's ParticleType: a kind of particle, by its id. */
package net.minecraft.core.particles;

import com.mojang.serialization.MapCodec;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;

public class ParticleType<T extends ParticleOptions> {
    private final ResourceLocation id;

    public ParticleType(ResourceLocation id) {
        this.id = id;
    }

    /** A mod's particle type, named by the registry it is registered in; overrideLimiter shows it past the particle cap. */
    public ParticleType(boolean overrideLimiter) {
        this.id = null;
    }

    /** How the particle's options are read from data; a plain type has no codec of its own. */
    public MapCodec<T> codec() {
        return null;
    }

    /** How the particle's options cross the network; a plain type has no codec of its own. */
    public StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec() {
        return null;
    }

    public ResourceLocation id() {
        return id;
    }
}

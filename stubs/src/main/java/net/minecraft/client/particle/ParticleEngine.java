/*
 * Stand-in for Minecraft's ParticleEngine: holds the live particles and ticks them each client tick, dropping the removed.
 * A particle of one of the game's own types (none of the mods registered a provider for it) is a plain one of that type,
 * without the game's art.
 */
package net.minecraft.client.particle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;

import com.mojang.blaze3d.vertex.VertexConsumer;

public class ParticleEngine {
    /** The live particles, in the order they were added. */
    public final List<Particle> particles = new ArrayList<>();
    /** The providers the mods registered, by particle type. */
    public final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();

    public void add(Particle particle) {
        particles.add(particle);
    }

    /** The particle the options' type makes there (its provider's, which may make none), added to the live ones. */
    @SuppressWarnings("unchecked")
    public Particle createParticle(ParticleOptions options, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
        ParticleProvider<ParticleOptions> provider = (ParticleProvider<ParticleOptions>) providers.get(options.getType());
        ClientLevel level = Minecraft.getInstance().level;
        Particle particle = provider != null ? provider.createParticle(options, level, x, y, z, xSpeed, ySpeed, zSpeed)
                : new Plain(level, options.getType(), x, y, z, xSpeed, ySpeed, zSpeed);
        if (particle != null) {
            add(particle);
        }
        return particle;
    }

    public void tick() {
        for (Particle particle : List.copyOf(particles)) {
            particle.tick();
        }
        particles.removeIf(particle -> !particle.isAlive());
    }

    /** A particle of one of the game's own types: it drifts for a second. */
    public static final class Plain extends Particle {
        public final ParticleType<?> type;

        Plain(ClientLevel level, ParticleType<?> type, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
            super(level, x, y, z);
            this.type = type;
            this.xd = xSpeed;
            this.yd = ySpeed;
            this.zd = zSpeed;
            this.lifetime = 20;
        }

        @Override
        public void render(VertexConsumer consumer, Camera camera, float partialTick) {
        }

        @Override
        public ParticleRenderType getRenderType() {
            return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
        }
    }
}

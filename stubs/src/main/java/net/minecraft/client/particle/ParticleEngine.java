/* Stand-in for Minecraft's ParticleEngine: holds the live particles and ticks them each client tick, dropping the removed. */
package net.minecraft.client.particle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.particles.ParticleType;

public class ParticleEngine {
    /** The live particles, in the order they were added. */
    public final List<Particle> particles = new ArrayList<>();
    /** The providers the mods registered, by particle type. */
    public final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();

    public void add(Particle particle) {
        particles.add(particle);
    }

    public void tick() {
        for (Particle particle : List.copyOf(particles)) {
            particle.tick();
        }
        particles.removeIf(particle -> !particle.isAlive());
    }
}

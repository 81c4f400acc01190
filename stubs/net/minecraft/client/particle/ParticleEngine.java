/* Stand-in for the host (Minecraft 1.21 with NeoForge): plain code so the mod runs, only what it calls. */
package net.minecraft.client.particle;

import java.util.ArrayList;
import java.util.List;

/** Holds live particles and ticks them; dead ones are dropped. */
public class ParticleEngine {
    public final List<Particle> particles = new ArrayList<>();

    public void add(Particle particle) { particles.add(particle); }

    public void tick() {
        for (Particle particle : List.copyOf(particles)) particle.tick();
        particles.removeIf(particle -> !particle.isAlive());
    }
}

/* Stand-in for the host (Minecraft 1.21 with NeoForge): plain code so the mod runs, only what it calls. */
package net.minecraft.client;

public class Options {
    private final OptionInstance<ParticleStatus> particles = new OptionInstance<>(ParticleStatus.ALL);
    public int renderDistance = 8;

    public OptionInstance<ParticleStatus> particles() { return particles; }

    public int getEffectiveRenderDistance() { return renderDistance; }
}

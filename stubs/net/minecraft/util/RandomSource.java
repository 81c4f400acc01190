/* Stand-in for the host (Minecraft 1.21 with NeoForge): plain code so the mod runs, only what it calls. */
package net.minecraft.util;

import java.util.Random;

public final class RandomSource {
    private final Random random;

    private RandomSource(Random random) { this.random = random; }

    public static RandomSource create() { return new RandomSource(new Random()); }

    public static RandomSource create(long seed) { return new RandomSource(new Random(seed)); }

    public void setSeed(long seed) { random.setSeed(seed); }

    public int nextInt(int bound) { return random.nextInt(bound); }

    public float nextFloat() { return random.nextFloat(); }

    public double nextDouble() { return random.nextDouble(); }

    public boolean nextBoolean() { return random.nextBoolean(); }

}

/* Stand-in for the host (Minecraft 1.21 with NeoForge): plain code so the mod runs, only what it calls. */
package net.minecraft.world.level;

public class ChunkPos {
    public final int x;
    public final int z;

    public ChunkPos(int x, int z) {
        this.x = x;
        this.z = z;
    }

    public static long asLong(int x, int z) { return (long) x & 0xFFFFFFFFL | ((long) z & 0xFFFFFFFFL) << 32; }

    public static int getX(long packed) { return (int) packed; }

    public static int getZ(long packed) { return (int) (packed >>> 32); }

    public long toLong() { return asLong(x, z); }

    public int getMinBlockX() { return x << 4; }

    public int getMinBlockZ() { return z << 4; }

    @Override
    public boolean equals(Object other) { return other instanceof ChunkPos pos && pos.x == x && pos.z == z; }

    /**
     * Hashes the packed long here, unlike the game, which mixes x and z with its own formula.
     */
    @Override
    public int hashCode() { return Long.hashCode(toLong()); }

    @Override
    public String toString() { return "[" + x + ", " + z + "]"; }
}

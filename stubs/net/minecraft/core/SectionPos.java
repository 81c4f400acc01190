/* Stand-in for the host (Minecraft 1.21 with NeoForge): plain code so the mod runs, only what it calls. */
package net.minecraft.core;

public final class SectionPos {
    private SectionPos() {}

    public static int blockToSectionCoord(int block) { return block >> 4; }

    public static long asLong(int x, int y, int z) { return net.minecraft.core.BlockPos.asLong(x, y, z); }

    public static int x(long packed) { return BlockPos.getX(packed); }

    public static int y(long packed) { return BlockPos.getY(packed); }

    public static int z(long packed) { return BlockPos.getZ(packed); }
}

/* Stand-in for the host (Minecraft 1.21 with NeoForge): plain code so the mod runs, only what it calls. */
package net.minecraft.world.level.levelgen;

public final class Heightmap {
    private Heightmap() {}

    public enum Types { MOTION_BLOCKING }
}

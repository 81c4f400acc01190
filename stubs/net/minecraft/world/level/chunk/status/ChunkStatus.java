/* Stand-in for the host (Minecraft 1.21 with NeoForge): plain code so the mod runs, only what it calls. */
package net.minecraft.world.level.chunk.status;

public final class ChunkStatus {
    public static final ChunkStatus FULL = new ChunkStatus();

    private ChunkStatus() {}
}

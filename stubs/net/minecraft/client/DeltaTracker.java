/* Stand-in for the host (Minecraft 1.21 with NeoForge): plain code so the mod runs, only what it calls. */
package net.minecraft.client;

public record DeltaTracker(float partialTick) {
    public float getGameTimeDeltaPartialTick(boolean runsNormally) { return partialTick; }
}

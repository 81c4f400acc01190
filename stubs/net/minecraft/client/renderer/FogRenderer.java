/* Stand-in for the host (Minecraft 1.21 with NeoForge): plain code so the mod runs, only what it calls. */
package net.minecraft.client.renderer;

public final class FogRenderer {
    private FogRenderer() {}

    public enum FogMode { FOG_SKY, FOG_TERRAIN }
}

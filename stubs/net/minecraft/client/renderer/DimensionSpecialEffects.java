/* Stand-in for the host (Minecraft 1.21 with NeoForge): plain code so the mod runs, only what it calls. */
package net.minecraft.client.renderer;

public record DimensionSpecialEffects(SkyType skyType) {
    public enum SkyType { NONE, NORMAL, END }
}

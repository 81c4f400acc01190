/* Stand-in for the host (Minecraft 1.21 with NeoForge): plain code so the mod runs, only what it calls. */
package net.minecraft.world.level.material;

public record FluidState(boolean isEmpty) {
    public static final FluidState EMPTY = new FluidState(true);
    public static final FluidState WATER = new FluidState(false);
}

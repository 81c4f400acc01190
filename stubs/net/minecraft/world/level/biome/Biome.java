/* Stand-in for the host (Minecraft 1.21 with NeoForge): plain code so the mod runs, only what it calls. */
package net.minecraft.world.level.biome;

import net.minecraft.core.BlockPos;

/** A biome reduced to its weather: what falls, and how cold it is. */
public class Biome {
    private final Precipitation precipitation;
    private final float temperature;

    public Biome(Precipitation precipitation, float temperature) {
        this.precipitation = precipitation;
        this.temperature = temperature;
    }

    public boolean hasPrecipitation() { return precipitation != Precipitation.NONE; }

    /** Rain turns to snow where the biome is cold enough. */
    public Precipitation getPrecipitationAt(BlockPos pos) {
        if (!hasPrecipitation()) return Precipitation.NONE;
        return temperature < 0.15f ? Precipitation.SNOW : Precipitation.RAIN;
    }

    public enum Precipitation { NONE, RAIN, SNOW }
}

/*
 * Computes how strongly winter applies at a block position. zone first filters out positions with
 * no client level, positions in dimensions or biomes the config leaves out, and tropical biomes
 * when those are off, and only then asks ZoneStrength. snow multiplies that zone by seasonal
 * strength and an altitude band from heightWeight, and may break the band into patches. branches
 * gives a separate value for bare branches. dormant combines these to decide whether a block shows
 * winter. The short at and atCamera forms read the client's current level.
 */
package dev.talritia.client;

import dev.talritia.config.WinterConfig;
import dev.talritia.config.WinterEffectsConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;

/** Winter strength scoped to world positions. */
public final class WinterScope {
    /**
     * A null state is passed through, so snow calls SeasonalTiming.strength with no block state.
     */
    public static double at(BlockPos pos) {
        return at(Minecraft.getInstance().level, pos, null);
    }

    public static double at(BlockAndTintGetter level, BlockPos pos, BlockState state) {
        return snow(zone(level, pos), state, pos);
    }

    public static double atCamera() { return at(Minecraft.getInstance().gameRenderer.getMainCamera().getBlockPosition()); }

    /**
     * A block is dormant only when its zone is positive and it is not force-excluded, and then
     * either it has bare branches or its snow value is above one half.
     */
    public static boolean dormant(BlockAndTintGetter level, BlockPos pos, BlockState state) {
        double zone = zone(level, pos);
        return zone > 0 && !WinterSurfaces.excluded(state)
                && (WinterCanopy.bareBranches(state, pos, zone, VegetationClassifier.classify(state))
                || snow(zone, state, pos) > 0.5);
    }

    static double snow(double zone, BlockState state, BlockPos pos) {
        if (zone <= 0) return 0;
        double value = SeasonalTiming.strength(state, pos);
        WinterEffectsConfig.Settings c = WinterEffectsConfig.runtime();
        // The storm argument is the snowpack depth fraction, so deeper accumulated snow lowers the
        // snow line.
        double band = heightWeight(pos.getY(), value, c.altitude(), WinterSnowpack.fraction(), false);
        // Only a partial band is contoured; positions fully below the line (0) or fully above it
        // (1) stay as they are.
        if (band > 0 && band < 1 && c.landscape().regional())
            band = WinterPattern.contour(band, pos.getX(), pos.getZ(), WinterConfig.runtime().colorPatchSize());
        // With stick season and bare branches both on, zone and seasonal value each pass through
        // SeasonHandoff.snowZone instead of multiplying directly.
        return c.stickSeason() && c.bareBranches() ? band * SeasonHandoff.snowZone(zone) * SeasonHandoff.snowZone(value)
            : band * zone * value;
    }

    static double branches(double zone, BlockState state, BlockPos pos) {
        // Without stick season, branches simply follow the snow value.
        if (!WinterEffectsConfig.runtime().stickSeason()) return snow(zone, state, pos);
        WinterEffectsConfig.Altitude altitude = WinterEffectsConfig.runtime().altitude();
        // With record true the line drops by one fade width, so branches reach full weight one
        // fade below where snow does.
        double above = altitude.enabled() ? heightWeight(pos.getY(), SeasonalTiming.strength(null, pos), altitude, WinterSnowpack.fraction(), true) : 1;
        return above * SeasonHandoff.branchZone(zone) * SeasonalTiming.branchStrength(state, pos);
    }

    static double heightWeight(int y, double value, WinterEffectsConfig.Altitude a, double storm, boolean record) {
        if (!a.enabled()) return 1;
        // Example: baseY 64, seasonRise 40, value 0.5, stormDrop 20 and storm 0.5 give 64 + 20 -
        // 10 = 74; with fade 16, y 82 gives x 0.5 and weight 0.5, y 74 or below gives 0, y 90 or
        // above gives 1.
        double snowLine = a.baseY() + a.seasonRise() * (1 - value) - a.stormDrop() * storm;
        if (record) snowLine -= a.fade();
        double x = Math.clamp((y - snowLine) / a.fade(), 0, 1);
        // Smoothstep curve, flat at both ends, so the band fades in without a sharp edge.
        return x * x * (3 - 2 * x);
    }

    static double zone(BlockAndTintGetter level, BlockPos pos) {
        ClientLevel client = Minecraft.getInstance().level;
        if (client == null || pos == null) return 0;
        WinterEffectsConfig.Settings c = WinterEffectsConfig.runtime();
        // An empty dimension list allows every dimension.
        if (!c.dimensions().isEmpty() && !c.dimensions().contains(client.dimension().location().toString())) return 0;
        // The biome comes from the given level when it can read biomes, otherwise from the client
        // level; a biome with no registry key is never excluded.
        if (!c.excludedBiomes().isEmpty() && (level instanceof LevelReader reader
                ? reader.getBiome(pos) : client.getBiome(pos)).unwrapKey()
                .map(key -> c.excludedBiomes().contains(key.location().toString())).orElse(false)) return 0;
        if (!WinterConfig.runtime().winterizedTropics() && VegetationClassifier.isTropicalBiome(level, pos)) return 0;
        return ZoneStrength.at(pos);
    }

    private WinterScope() {}
}

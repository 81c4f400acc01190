/*
 * Shifts vegetation tints toward winter colours. color handles in-world tinting: it classifies the
 * block, reads the zone strength, and hands a snow strength plus a transition to colorInScope. The
 * transition is ground die-back, or bare-branch coverage for leafy blocks. colorInScope browns the
 * base, then blends toward a frosted foliage colour. colorForDistantHorizons makes the same
 * choices for LOD blocks from id strings, adds whole-block results for bare branches and snow
 * cover, and keeps the incoming alpha.
 */
package dev.talritia.client;

import dev.talritia.config.RuntimeSettings;
import dev.talritia.config.WinterConfig;
import dev.talritia.config.WinterEffectsConfig;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Pulls vegetation tints toward winter colors, scaled by the winter zone strength at the block.
 */
public final class WinterColorizer {
    public static int color(BlockState state, BlockAndTintGetter world, BlockPos pos, int vanillaTint, int tintIndex) {
        // Without a world or position there is no zone to read, so the tint passes through
        // unchanged.
        if (world == null || pos == null) return vanillaTint;
        VegetationType type = VegetationClassifier.classify(state);
        if (type == VegetationType.NONE) return vanillaTint;
        RuntimeSettings settings = WinterConfig.runtime();
        if (!settings.winterizedTropics()
            && (type == VegetationType.TROPICAL || VegetationClassifier.isTropicalBiome(world, pos)))
            return vanillaTint;
        // Leafy blocks use their bare-branch coverage in place of the ground transition.
        double zone = WinterScope.zone(world, pos);
        double transition = groundTransition(type, zone, pos, state, settings);
        // For leafy blocks the bare-branch coverage replaces the ground transition, so
        // colorInScope browns leaves toward the bark colour as coverage grows.
        if (WinterCanopy.isLeafy(state)) transition = WinterCanopy.branchCoverage(state, pos, zone, type);
        return colorInScope(state, pos, vanillaTint, type, settings,
            WinterScope.snow(zone, state, pos), transition);
    }

    // Die-back of grass and ferns; 0 unless stick season and bare branches are both on.
    private static double groundTransition(VegetationType type, double zone, BlockPos pos,
                                           BlockState state, RuntimeSettings settings) {
        if (type != VegetationType.GRASS_FERN || zone <= 0) return 0;
        if (!WinterEffectsConfig.runtime().stickSeason()
            || !WinterEffectsConfig.runtime().bareBranches()) return 0;
        // The square root lifts small grass strengths: a strength of 0.25 gives a factor of 0.5.
        return WinterScope.branches(zone, state, pos) * Math.sqrt(settings.grassStrength());
    }

    // The ground transition first, then the winter foliage blend.
    private static int colorInScope(BlockState state, BlockPos pos, int vanillaTint,
                                    VegetationType type, RuntimeSettings runtime,
                                    double strength, double groundTransition) {
        if (WinterDormancy.appliesTo(type)) {
            if (type == VegetationType.GRASS_FERN && groundTransition > 0) {
                // The wobble keeps the factor between 0.73 and 0.95, and (1 - strength) removes
                // the browning where snow strength reaches 1.
                vanillaTint = mix(vanillaTint, 0xB09161,
                    groundTransition * (0.84 + 0.11 * Math.sin(pos.getX() * 0.24 + pos.getZ() * 0.15))
                        * (1 - strength));
            }
            return WinterDormancy.color(type, vanillaTint,
                WinterDormancy.amount(type, state, pos, strength, runtime));
        }
        // Evergreens and other leaves read separate strength settings.
        double contribution = (type == VegetationType.EVERGREEN_LEAVES)
            ? strength * runtime.evergreenStrength()
            : strength * runtime.leafStrength();
        // With nothing to apply the tint returns as is, so an untinted -1 stays -1 here.
        if (contribution <= 0 && groundTransition <= 0) return vanillaTint;

        // An untinted (-1) color counts as white.
        int base = vanillaTint == -1 ? 0xFFFFFF : vanillaTint;
        if (groundTransition > 0) {
            double t = 1 - groundTransition;
            // The brown eases in: a transition of 0.5 gives t = 0.5 and a weight of 1 - 0.25 =
            // 0.75.
            base = mix(base, 0xA48A6E, 1 - t * t);
        }
        if (contribution <= 0) return base;
        int foliage = (type == VegetationType.EVERGREEN_LEAVES) ? 0x9FBFC1 : 0xDFE9EA;
        // Scale saturation around the luminance, then brightness.
        double lum = ((foliage >> 16) & 0xFF) * 0.2126 + ((foliage >> 8) & 0xFF) * 0.7152 + (foliage & 0xFF) * 0.0722;
        // Each channel is pushed away from the weighted luminance by vibrancy (0 gives grey, 1
        // leaves it unchanged), then multiplied by brightness and clamped to 0-255.
        foliage = (int) Math.min(255, Math.max(0, (lum + (((foliage >> 16) & 0xFF) - lum) * runtime.foliageVibrancy())
            * runtime.foliageBrightness())) << 16
            | (int) Math.min(255, Math.max(0, (lum + (((foliage >> 8) & 0xFF) - lum) * runtime.foliageVibrancy())
            * runtime.foliageBrightness())) << 8
            | (int) Math.min(255, Math.max(0, (lum + ((foliage & 0xFF) - lum) * runtime.foliageVibrancy())
            * runtime.foliageBrightness()));
        // A slight patchy wobble across positions.
        double patch = 0.96 + 0.04 * Math.sin((double) pos.getX() / runtime.colorPatchSize()
            + (double) pos.getZ() / runtime.colorPatchSize());
        // patch stays within 0.92-1.0 and is constant along lines where x + z is equal.
        return mix(base, foliage, Math.min(1, contribution * patch));
    }

    /**
     * Tint for Distant Horizons LOD blocks. The biome and dimension are given as id strings;
     * the alpha of the incoming tint is kept.
     */
    public static int colorForDistantHorizons(BlockState state, BlockPos pos, int tint,
                                              String biomeId, String dimensionId) {
        var runtime = WinterConfig.runtime();
        var effects = WinterEffectsConfig.runtime();
        VegetationType type = VegetationClassifier.classify(state);
        // Each early return hands back the incoming tint, alpha included.
        if (WinterSurfaces.excluded(state)) return tint;
        if (!runtime.winterizedTropics() && (type == VegetationType.TROPICAL
            || VegetationClassifier.isTropicalBiomeId(biomeId))) return tint;
        // An empty dimension list allows every dimension; otherwise a missing id is rejected.
        if (!effects.dimensions().isEmpty()
            && (dimensionId == null || !effects.dimensions().contains(dimensionId))) return tint;
        // Excluded biome entries match as substrings of the biome id.
        if (biomeId != null
            && effects.excludedBiomes().stream().anyMatch(biomeId::contains)) return tint;
        double zone = ZoneStrength.at(pos);
        if (zone <= 0) return tint;
        double snow = WinterScope.snow(zone, state, pos);
        // mix and colorInScope work on 24-bit RGB, so the top byte is saved here and put back on
        // each recoloured return.
        int inheritedAlpha = tint >>> 24;
        double transition = WinterCanopy.isLeafy(state)
            ? WinterCanopy.branchCoverage(state, pos, zone, type) : 0.0;
        // Bare branches: a translucent dark color, lighter where the canopy holds snow.
        if (WinterPattern.selected(transition, pos.getX(), pos.getZ(), 21)) {
            boolean cap = WinterPattern.selected(snow
                * Math.min(1, effects.canopySnow() * (1 + 0.08 * WinterSnowpack.detailStage())),
                pos.getX(), pos.getZ(), 31);
            // Alpha is capped at 85 of 255, whatever the incoming alpha above that.
            return Math.min(inheritedAlpha, 85) << 24 | (cap ? 0x9A9791 : 0x5F5346);
        }
        if (effects.snowCover() && WinterSurfaces.natural(state)) {
            // Snow cover uses a null state for the scope, a separate salt of 13, and a blend 88%
            // of the way toward the near-white.
            double coverage = WinterScope.snow(zone, null, pos) * effects.coverage();
            // Snow-covered natural surface.
            if (WinterPattern.selected(coverage, pos.getX(), pos.getZ(), 13))
                return inheritedAlpha << 24 | mix(tint, 0xE7EEF1, 0.88);
        }
        // Only grass and ferns switch to the ground transition; leafy blocks keep their branch
        // coverage for colorInScope.
        if (type == VegetationType.GRASS_FERN)
            transition = groundTransition(type, zone, pos, state, runtime);
        if (type == VegetationType.NONE || (snow <= 0 && transition <= 0)) return tint;
        return inheritedAlpha << 24 | (colorInScope(state, pos, tint, type, runtime, snow, transition) & 0xFFFFFF);
    }

    public static int mix(int a, int b, double t) {
        // This is a linear blend per channel that drops alpha, and the cast truncates:
        // mix(0x000000, 0xFFFFFF, 0.5) gives 127 per channel, 0x7F7F7F.
        return (int) (((a >> 16) & 0xFF) * (1 - t) + ((b >> 16) & 0xFF) * t) << 16
            | (int) (((a >> 8) & 0xFF) * (1 - t) + ((b >> 8) & 0xFF) * t) << 8
            | (int) ((a & 0xFF) * (1 - t) + (b & 0xFF) * t);
    }

    private WinterColorizer() {}
}

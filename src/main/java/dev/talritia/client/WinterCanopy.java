/*
 * Runs winter canopy effects on the client and decides which leaves become bare branches. On
 * counter multiples, tick samples up to six random columns near the centre. At the first exposed,
 * snow-selected leaf top it sheds snow motes into open air below, plays a creak, or both, then
 * returns. branchCoverage turns zone strength, vegetation type and settings into a bare-branch
 * amount, and bareBranches converts that into a per-position yes or no; the colorizer uses isLeafy
 * and branchCoverage too.
 */
package dev.talritia.client;

import dev.talritia.config.RuntimeSettings;
import dev.talritia.config.WinterConfig;
import dev.talritia.config.WinterEffectsConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Client tick that sheds snow from snowy leaf canopies near the player and plays occasional
 * branch creaks.
 */
final class WinterCanopy {
    static void tick(Minecraft minecraft, BlockPos center, RandomSource random, int ticks,
                     double zone) {
        var effects = WinterEffectsConfig.runtime();
        // Faster cadence in deeper zones or once the snowpack shows detail.
        int cadence = zone > 0.35 || WinterSnowpack.detailStage() > 0 ? 40 : 120;
        // ticks counts client ticks: shedding is attempted on each multiple of the cadence,
        // creaks on each multiple of 160, and then only half the time.
        boolean shed = effects.details().shedding() && effects.particleBudget() > 0
            && ticks % cadence == 0;
        // Creaks only while the night hush is low.
        boolean creak = WinterNight.current().hush() < 0.05
            && effects.quiet().enabled() && effects.quiet().strength() > 0.0
            && ticks % 160 == 0 && random.nextFloat() < 0.5f;
        if (!shed && !creak) return;
        ClientLevel level = minecraft.level;
        for (int t = 0; t < 6; t++) {
            // Offsets run from -13 to 13, a 27-block square around the centre.
            int x = center.getX() + random.nextInt(27) - 13;
            int z = center.getZ() + random.nextInt(27) - 13;
            // x >> 4 turns block into chunk coordinates, so columns in chunks the level does not
            // hold are skipped.
            if (!level.hasChunk(x >> 4, z >> 4)) continue;
            // Topmost motion-blocking block of the column.
            int top = level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z) - 1;
            // Leaf tops more than 17 blocks above or below the centre are ignored.
            if (Math.abs(top - center.getY()) > 17) continue;
            BlockPos at = new BlockPos(x, top, z);
            BlockState state = level.getBlockState(at);
            if (!(state.getBlock() instanceof LeavesBlock) && !state.is(BlockTags.LEAVES)) continue;
            if (WinterSurfaces.excluded(state)) continue;
            if (!WinterSurfaces.exposed(level, at, 8)) continue;
            if (!effects.snowyEvergreens()
                && VegetationClassifier.classify(state) == VegetationType.EVERGREEN_LEAVES) continue;
            // Canopy snow grows slightly with the snowpack's detail stage.
            double strength = Math.min(1.0,
                effects.canopySnow() * (1 + 0.08 * WinterSnowpack.detailStage()));
            // Canopy snow 0.9 at detail stage 2 gives 0.9 * 1.16 = 1.044, clamped to 1 before it
            // scales the scope value.
            if (!WinterPattern.selected(WinterScope.at(level, at, state) * strength, x, z, 31)) continue;
            // Walk down through up to four leaf blocks to find what lies under the canopy.
            BlockPos cap = at.below();
            // The walk stops at the first non-leaf or after four steps, so under a deeper canopy
            // cap is still a leaf and the space counts as closed.
            for (int up = 0; up < 4 && level.getBlockState(cap).is(BlockTags.LEAVES); up++)
                cap = cap.below();
            boolean open = level.getBlockState(cap).isAir();
            // Without a creak, a closed space below has nothing to show; try another column.
            if (!creak && !open) continue;
            // Motes start 0.9 up the block just under the leaves walked through.
            double fy = cap.getY() + 0.9;
            if (shed && open) {
                // Fewer motes at reduced particle settings.
                int base = switch (minecraft.options.particles().get()) {
                    case MINIMAL -> 2;
                    case DECREASED -> 4;
                    default -> 7;
                };
                // The count never exceeds the particle budget. Motes spawn across the central
                // 0.22-0.78 of the column with a small random sideways drift and a fixed downward
                // speed, and the last argument ranges from 26 to 41.
                int amount = Math.min(base, effects.particleBudget());
                for (int m = 0; m < amount; m++)
                    WinterParticles.emit(minecraft, WinterParticles.Kind.SHED,
                        x + 0.22 + 0.56 * random.nextDouble(), fy,
                        z + 0.22 + 0.56 * random.nextDouble(),
                        0.028 * (random.nextDouble() - 0.5), -0.048,
                        0.028 * (random.nextDouble() - 0.5),
                        0.042f + random.nextFloat() * 0.036f,
                        26 + random.nextInt(16));
            }
            // A creak plays even over a closed space. With quiet strength 1 and soft 0.5 the
            // volume is 0.30 * 0.8 = 0.24, and the pitch varies from 0.85 to 1.15.
            if (creak) {
                // Quieter as the night softens.
                level.playLocalSound(x + 0.5, top + 0.3, z + 0.5, CREAK, SoundSource.BLOCKS,
                    (float) (0.30 * effects.quiet().strength()
                        * (1 - 0.4 * WinterNight.current().soft())),
                    0.85f + random.nextFloat() * 0.30f, false);
            }
            // Only the first accepted column acts, so each call sheds or creaks at one spot at
            // most.
            return;
        }
    }

    private static final SoundEvent CREAK =
        SoundEvent.createVariableRangeEvent(
            ResourceLocation.fromNamespaceAndPath("talritia", "branch_creak"));

    // Leaf-like blocks: leaves by class or tag, or by registry path; bamboo never counts.
    static boolean isLeafy(BlockState state) {
        if (VegetationClassifier.isBambooPlant(state)) return false;
        if (state.getBlock() instanceof LeavesBlock || state.is(BlockTags.LEAVES)) return true;
        var key = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        String path = key.getPath();
        // The fallbacks are substring tests on the registry path alone, whatever the namespace.
        return path.contains("leaves") || path.endsWith("_leaf") || path.contains("foliage")
            || path.contains("needles") || path.contains("frond");
    }

    /**
     * How much of a leaf block turns into bare branches at this zone strength; 0 for evergreen
     * and citrus leaves, for tropical ones unless tropics are winterized, and when bare branches
     * are off.
     */
    static double branchCoverage(BlockState state, BlockPos pos, double zone, VegetationType veg) {
        RuntimeSettings runtime = WinterConfig.runtime();
        // Any zero return here means no bare branches. Otherwise the scoped branch amount is
        // scaled by the leaf strength setting.
        if (zone <= 0.0) return 0;
        if (veg == VegetationType.EVERGREEN_LEAVES || veg == VegetationType.CITRUS_LEAVES) return 0;
        if (veg == VegetationType.TROPICAL && !runtime.winterizedTropics()) return 0;
        if (!WinterEffectsConfig.runtime().bareBranches()) return 0;
        return WinterScope.branches(zone, state, pos) * runtime.leafStrength();
    }

    static boolean bareBranches(BlockState state, BlockPos pos, double zone, VegetationType veg) {
        // Salt 21 matches the bare-branch check in the colorizer's Distant Horizons path, so both
        // agree for a given position.
        return WinterPattern.selected(branchCoverage(state, pos, zone, veg), pos.getX(), pos.getZ(), 21);
    }

    private WinterCanopy() {}
}

/*
 * Tracks a snow depth between 0 and 1 that tick grows while it storms and melts slowly otherwise,
 * rounded into STEPS stages. When the stage changes, tick starts a sweep that marks non-empty
 * render sections around the player dirty, a bounded number per tick, so their meshes are rebuilt
 * with the new snow. layers turns a stage into per-column layer counts through WinterPattern, and
 * fraction and detailStage expose the stage to other code. While filming, the stage follows a
 * fixed day schedule and depth is not advanced. clear resets depth and stops any pending sweep.
 */
package dev.talritia.client;

import dev.talritia.config.WinterEffectsConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.chunk.status.ChunkStatus;

/** Accumulation and melt of world snow over days. */
final class WinterSnowpack {
    static final int STEPS = 4;
    static final int MAX_LAYERS = 3;
    /**
     * Volatile, so reads from other threads see the latest stage written by tick.
     */
    private static volatile int stage;
    private static double depth;

    /** Snow layer count for a depth stage at a column. */
    static int layers(int tier, int x, int z) {
        if (tier == 0) return 0;
        // Stage 1 uses 0.49 and stage 4 uses 0.82; a column not selected at that level gets no
        // snow.
        double sparse = 0.38 + 0.11 * tier;
        if (!WinterPattern.selected(sparse, x, z, 113)) return 0;
        // Only the full stage (4) can reach three layers, at 0.82 - 0.52 = 0.30; stages 3 and 4
        // can reach two layers at 0.42 and 0.53.
        if (tier == MAX_LAYERS + 1 && WinterPattern.selected(sparse - 0.52, x, z, 113)) return MAX_LAYERS;
        return tier >= MAX_LAYERS && WinterPattern.selected(sparse - 0.29, x, z, 113) ? MAX_LAYERS - 1 : 1;
    }

    /** Layers on top of a block with air above, reduced near warm surfaces; 0 otherwise. */
    static int layersAbove(BlockAndTintGetter level, BlockPos pos, int target) {
        if (target == 0 || !level.getBlockState(pos.above()).isAir()) return 0;
        // Example: a surface warmth of 0.3 gives ceil(1.5) = 2, so a target of 3 is treated as
        // stage 1 there.
        int clearance = (int) Math.ceil(5.0F * Hearth.surface(pos));
        return layers(Math.max(0, target - clearance), pos.getX(), pos.getZ());
    }
    /**
     * These fields hold the sweep cursor over section columns; z greater than maxZ means no sweep
     * is pending.
     */
    private static int x;
    private static int z;
    private static int minX;
    private static int maxX;
    private static int maxZ;
    private static int section;
    /** Current depth stage; while filming, it follows a fixed day schedule. */
    private static int currentDepth() {
        int day = SeasonalTiming.filmDay;
        if (day == 0) return stage;
        // The snow season wraps around the end of the year.
        if (day >= 354 || day < 13) return 1;
        if (day < 16) return 2;
        if (day < 19) return 3;
        if (day < 37) return STEPS;
        if (day < 42) return 3;
        if (day < 47) return 2;
        return day < 52 ? 1 : 0;
    }

    /** Depth stage as a fraction of full depth. */
    static double fraction() { return currentDepth() / (double) STEPS; }

    /** Depth stage for detail snow, or 0 when aftermath details are off. */
    static int detailStage() {
        return WinterEffectsConfig.runtime().details().aftermath() ? currentDepth() : 0;
    }

    /** Grows depth while it storms and melts it slowly otherwise. */
    static double advance(double current, double storminess, int buildSeconds, int meltDays) {
        // Example: buildSeconds 60 gives 1200 ticks, so storminess 1 fills depth from 0 to 1 in
        // 1200 ticks; meltDays 2 takes 48000 ticks to melt a full pack.
        int ticksPerStep = 20 * buildSeconds, meltTicks = 24_000 * meltDays;
        return Math.clamp(current + (storminess > 0.01
            ? storminess / ticksPerStep : -1.0 / meltTicks), 0, 1);
    }

    static void clear() {
        // Setting z to 1 and maxZ to 0 makes the sweep loop condition false until the next stage
        // change.
        depth = 0; stage = 0; z = 1; maxZ = 0; section = 0;
    }

    static void tick(Minecraft client, double storminess) {
        // Depth is frozen while filming.
        if (SeasonalTiming.filming()) return;
        WinterEffectsConfig.Settings settings = WinterEffectsConfig.runtime();
        // Depth stays at 0 when neither aftermath details nor altitude need it.
        depth = (settings.details().aftermath() || settings.altitude().enabled())
            ? advance(depth, storminess, settings.details().buildSeconds(), settings.details().meltDays()) : 0;
        // Example: depth 0.6 gives 2.4, which rounds to stage 2.
        int rounded = (int) Math.round(depth * STEPS);
        if (rounded != stage) {
            // Stage changed: start rebuilding sections around the player.
            stage = rounded;
            // The sweep reaches one section column beyond render distance.
            int radius = client.options.getEffectiveRenderDistance() + 1;
            minX = SectionPos.blockToSectionCoord(client.player.blockPosition().getX()) - radius;
            maxX = SectionPos.blockToSectionCoord(client.player.blockPosition().getX()) + radius;
            z = SectionPos.blockToSectionCoord(client.player.blockPosition().getZ()) - radius;
            maxZ = SectionPos.blockToSectionCoord(client.player.blockPosition().getZ()) + radius;
            x = minX; section = 0;
        }
        int queued = 0;
        // At most 8 columns and 24 dirty sections per tick, so the rebuild is spread over many
        // ticks.
        for (int columns = 0; columns < 8 && queued < 24 && z <= maxZ; columns++) {
            // Passing false does not load chunks; columns that are not loaded are skipped.
            LevelChunk chunk = client.level.getChunkSource().getChunk(x, z, ChunkStatus.FULL, false);
            if (chunk != null) {
                LevelChunkSection[] sections = chunk.getSections();
                while (section < sections.length && queued < 24) {
                    if (!sections[section].hasOnlyAir()) {
                        client.levelRenderer.setSectionDirty(x, client.level.getMinSection() + section, z);
                        queued++;
                    }
                    section++;
                }
                // The 24-section limit stopped mid-column; returning keeps x, z and section so the
                // next tick resumes there.
                if (section < sections.length) return;
            }
            section = 0;
            if (++x > maxX) { x = minX; z++; }
        }
    }

    private WinterSnowpack() {}
}

/*
 * Spawns at most one melt-drip particle per call from the tip of an icicle on a building edge near
 * the camera, then holds further drips behind a random cooldown. Each eligible call probes four
 * columns of an 11x11 grid centred on the eye, taking them in a fixed stride so that successive
 * calls sweep the whole grid. A column passes only if it lies roughly ahead of the camera, is
 * loaded, has its top near eye height and holds a built block with icicle faces; a random face and
 * spike then give the tip point. The cursor and cooldown are static and shared by every call.
 */
package dev.talritia.client;

import dev.talritia.config.WinterConfig;
import dev.talritia.config.WinterEffectsConfig;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * A lone, slow melt drip on a sunny winter day, falling from the tip of an eave icicle near the camera.
 * Deliberately rare: after each drip a cooldown keeps the next one waiting.
 *
 * <p>Runs only with drips, icicles, snow cover and buildings enabled, under a clear, freezing, bright sky,
 * and only in the eased snowpack stage, while filming, or with calendar timing on.
 */
final class IcicleThaw {

    private IcicleThaw() {}

    /** Calls left until the next drip may spawn. */
    private static int cooldown;
    /** Round-robin cursor over the 11x11 grid of columns around the eye. */
    private static int column;

    /**
     * Resets both counters; with the cooldown at zero the next eligible call may drip at once.
     */
    static void clear() {
        column = 0;
        cooldown = 0;
    }

    /** Clear, cold daylight: strong sun, no precipitation and a freezing temperature. */
    static boolean sunny(double sunlight, double precipitation, float temperature) {
        // All three must hold: sunlight 0.8, precipitation 0 and temperature -0.2 count as sunny,
        // while temperature 0.1 or sunlight 0.7 does not.
        return sunlight > 0.72 && precipitation < 0.001 && temperature <= 0f;
    }

    static void tick(Minecraft minecraft, Vec3 eye, double sunlight, float precipitation,
            float temperature, int tickCount, RandomSource random) {
        // While cooling down, each call only counts down, before the tick-rate and config checks
        // run.
        if (cooldown > 0) {
            cooldown--;
            return;
        }
        // Outside the cooldown, the search runs on one tick in four.
        if (tickCount % 4 != 0) {
            return;
        }
        WinterEffectsConfig.Settings config = WinterEffectsConfig.runtime();
        if (!config.details().drips() || !config.details().icicles() || !config.snowCover()
                || !config.buildings() || !sunny(sunlight, precipitation, temperature)) {
            return;
        }
        // Eased stage: any eligible block may drip. Otherwise only while filming or with calendar timing.
        boolean eased = !SeasonalTiming.filming() && WinterSnowpack.detailStage() > 0;
        if (!eased && !SeasonalTiming.filming() && !WinterConfig.runtime().calendarTimingEnabled()) {
            return;
        }

        ClientLevel level = minecraft.level;
        Vector3f look = minecraft.gameRenderer.getMainCamera().getLookVector();
        for (int probe = 0; probe < 4; probe++) {
            // Step 37 is co-prime with 121, so the cursor visits every column of the grid.
            column = (column + 37) % 121;
            int x = (int) Math.floor(eye.x) + column % 11 - 5;
            int z = (int) Math.floor(eye.z) + column / 11 - 5;
            // Skips columns whose centre lies more than about one unit behind the camera along the
            // look vector, and columns in unloaded chunks.
            if ((x + 0.5 - eye.x) * look.x() + (z + 0.5 - eye.z) * look.z() < -1.0
                    || !level.hasChunk(x >> 4, z >> 4)) {
                continue;
            }
            // The topmost motion-blocking block of the column; it must sit from 2 below to 8 above
            // the eye.
            int height = level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z) - 1;
            if (height < eye.y - 2 || height > eye.y + 8) {
                continue;
            }
            BlockPos pos = new BlockPos(x, height, z);
            // A snow layer on top is stepped over so the block beneath it is the one tested.
            if (level.getBlockState(pos).is(Blocks.SNOW)) {
                pos = pos.below();
            }
            BlockState state = level.getBlockState(pos);
            if (state.isAir() || WinterSurfaces.natural(state) || WinterCanopy.isLeafy(state)) {
                continue;
            }
            // Outside the eased stage, only blocks that are thawing.
            if (!eased && !SeasonalTiming.thawing(state, pos)) {
                continue;
            }
            double winter = WinterScope.at(level, pos, state);
            boolean covered = WinterSurfaces.snowy(level, pos, state);
            int eligible = WinterSurfaces.icicles(level, pos, state, winter, covered,
                    covered ? WinterSurfaces.outdoorSides(level, pos) : 0);
            if (eligible == 0) {
                continue;
            }
            // Roof shapes supply the boxes whose underside the spike hangs from.
            List<AABB> boxes = WinterSurfaces.roof(state) ? state.getShape(level, pos).toAabbs() : List.of();
            // Try the four horizontal faces, starting from a random one.
            int start = random.nextInt(4);
            for (int turn = 0; turn < 4; turn++) {
                // The & 3 wraps the index, so a start of 3 visits faces 3, 0, 1, 2.
                Direction face = Direction.from2DDataValue((start + turn) & 3);
                if ((eligible & WinterSurfaces.faceBit(face)) == 0) {
                    continue;
                }
                List<EaveIce.Spike> spikes = EaveIce.cluster(EaveIce.variant(pos), face);
                EaveIce.Spike spike = spikes.get(random.nextInt(spikes.size()));
                // A negative lip means no underside was found for this spike, so the next face is
                // tried.
                int lip = EaveIce.underside(boxes, face, spike.along());
                if (lip < 0) {
                    continue;
                }
                Vec3 point = spike.tip(pos, face, lip);
                Vec3 to = point.subtract(eye);
                // Only drips roughly in front of the camera.
                if (to.x * look.x() + to.y * look.y() + to.z * look.z() < to.length() * 0.57) {
                    continue;
                }
                WinterParticles.emit(minecraft, WinterParticles.Kind.DRIP,
                        point.x, point.y - 0.014, point.z, 0, 0, 0, 0.066f, 36 + random.nextInt(5));
                // Wait 38 to 93 calls before the next drip.
                cooldown = 38 + random.nextInt(56);
                // Returning here ends every probe, so one call spawns at most one drip.
                return;
            }
        }
    }
}

/*
 * Places client-side footprints on snowy surfaces as the local player walks and draws them as
 * fading dark quads. Each tick adds horizontal movement since the previous tick to a stride and
 * alternates a left and right offset; once a stride is reached, find looks for a snow or snowy
 * surface under that point. Accepted tracks go into a bounded queue that render reads every frame.
 * The queue, last position, stride, clock and foot flag are all static state, which clear resets
 * whenever footprints or the mod are turned off.
 */
package dev.talritia.client;

import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.talritia.config.WinterConfig;
import dev.talritia.config.WinterEffectsConfig;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.client.Minecraft;
import net.minecraft.client.ParticleStatus;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SnowLayerBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;

final class WinterTracks {
    /**
     * When the queue holds this many tracks, the oldest is removed before a new one is added.
     */
    private static final int MAX_TRACKS = 96;
    /**
     * Measured in clock units, and clock grows by 1 + delta per tick.
     */
    private static final double LIFETIME = 420.0;
    /**
     * Half of the 0.36 minimum box width that find requires, so the clamp range in onSurface is
     * never empty.
     */
    private static final double RADIUS = 0.18;
    private static final Deque<Track> TRACKS = new ArrayDeque<>();
    /**
     * Player position from the previous tick, or null after clear, so the first tick after a reset
     * only stores a sample.
     */
    private static Vec3 previous;
    private static double stride;
    private static double clock;
    private static boolean left;

    /**
     * support and state let tick drop a track once its block changes; dx and dz are the unit
     * walking direction; snowStage is -1 on real snow blocks, otherwise the detail stage at
     * creation.
     */
    private record Track(BlockPos support, BlockState state, Vec3 position, double dx, double dz, double born, int snowStage) {
    }

    static void clear() {
        TRACKS.clear();
        previous = null;
        stride = 0.0D;
        clock = 0.0D;
        left = false;
    }

    static void tick(Minecraft minecraft, double delta) {
        WinterEffectsConfig.Settings settings = WinterEffectsConfig.runtime();
        if (!settings.details().footprints() || !WinterConfig.runtime().enabled()) {
            clear();
            return;
        }
        clock += 1.0D + delta;
        int detailStage = WinterSnowpack.detailStage();
        // Drops tracks that have aged out, belong to an old detail stage, sit in an unloaded
        // chunk, whose block state differs, or lie on snowpack while snow cover is off.
        TRACKS.removeIf(track -> clock - track.born() >= LIFETIME
                || track.snowStage() >= 0 && track.snowStage() != detailStage
                || !minecraft.level.hasChunkAt(track.support())
                || minecraft.level.getBlockState(track.support()) != track.state()
                || track.snowStage() >= 0 && !settings.snowCover());
        LocalPlayer player = minecraft.player;
        Vec3 position = player.position();
        // previous is updated before any early return, so the next tick always compares two
        // consecutive positions.
        Vec3 sample = previous;
        previous = position;
        if (sample == null || !player.onGround() || player.isPassenger() || player.isSpectator() || player.isInWater()) {
            stride = 0.0D;
            return;
        }
        double dx = position.x - sample.x;
        double dz = position.z - sample.z;
        double distance = Math.hypot(dx, dz);
        // A jump of more than 1.4 horizontally or 1.2 vertically counts as a break in walking, so
        // the stride restarts.
        if (distance > 1.4D || Math.abs(position.y - sample.y) > 1.2D) {
            stride = 0.0D;
            return;
        }
        double interval = player.isSprinting() ? 0.74D : 0.55D;
        // Very small moves are ignored but the stride is kept, so slow walking still adds up once
        // it moves enough.
        if (distance < 0.015D) {
            return;
        }
        stride += distance;
        if (stride < interval) {
            return;
        }
        // The overshoot is carried over: a stride of 0.60 while walking (0.55) leaves 0.05 toward
        // the next print.
        stride %= interval;
        double sx = dx / distance;
        double sz = dz / distance;
        // (sz, -sx) is the walking direction turned sideways; walking toward +x with side 0.12
        // moves the point 0.12 toward -z.
        double side = left ? -0.12D : 0.12D;
        left = !left;
        Track mark = find(minecraft.level, position.x + sz * side, position.y, position.z - sx * side, sx, sz, detailStage);
        if (mark == null) {
            return;
        }
        if (TRACKS.size() == MAX_TRACKS) {
            TRACKS.removeFirst();
        }
        TRACKS.addLast(mark);
        if (settings.flakes() && settings.particleBudget() > 0
                && minecraft.options.particles().get() != ParticleStatus.MINIMAL) {
            Vec3 snow = mark.position();
            WinterParticles.emit(
                    minecraft,
                    WinterParticles.Kind.STEP,
                    snow.x,
                    snow.y + 0.025,
                    snow.z,
                    -0.05 * sx,
                    0.035,
                    -0.05 * sz,
                    0.03F,
                    12
            );
        }
    }

    private static Track find(ClientLevel level, double x, double y, double z, double sx, double sz, int detailStage) {
        // Lifting y by 0.02 selects the block the feet rest inside (a snow layer) first, then the
        // block below as the support.
        BlockPos feet = BlockPos.containing(x, y + 0.02, z);
        for (BlockPos position : new BlockPos[]{feet, feet.below()}) {
            BlockState state = level.getBlockState(position);
            if (state.isAir()) {
                continue;
            }
            if (state.is(Blocks.SNOW)) {
                // Top of a layer block, e.g. 3 layers at y 64 give a surface at 64.375.
                double surface = position.getY() + state.getValue(SnowLayerBlock.LAYERS) / 8.0;
                return Math.abs(y - surface) <= 0.16D
                        && !WinterSurfaces.excluded(state)
                        && WinterScope.at(level, position, state) > 0.0D
                        ? onSurface(position, state, x, z, sx, sz, surface, 0.0, 0.0, 1.0, 1.0, -1)
                        : null;
            }
            if (state.is(Blocks.SNOW_BLOCK)) {
                return Math.abs(y - position.getY() - 1.0D) <= 0.08D
                        && !WinterSurfaces.excluded(state)
                        && WinterScope.at(level, position, state) > 0.0D
                        ? onSurface(position, state, x, z, sx, sz, position.getY() + 1.0D, 0.0, 0.0, 1.0, 1.0, -1)
                        : null;
            }
            // Roof snow and surfaces that are not snowy are skipped, so the block below is checked
            // instead.
            if (RoofSnow.matches(state) || !WinterSurfaces.snowy(level, position, state)) {
                continue;
            }
            if (!WinterSurfaces.roof(state)) {
                if (Math.abs(y - position.getY() - 1.0D) > 0.08D) {
                    continue;
                }
                // The printed height adds the generated layers above the block, as WinterSnowpack
                // reports them for the current detail stage.
                double surface = position.getY() + 1.0D
                        + WinterSnowpack.layersAbove(level, position, detailStage) / 8.0D;
                return onSurface(position, state, x, z, sx, sz, surface, 0.0, 0.0, 1.0, 1.0, detailStage);
            }
            double localX = x - position.getX();
            double localZ = z - position.getZ();
            // Roof blocks only accept a collision box whose top matches the feet, that contains
            // the point, and that is at least 0.36 wide on both axes.
            for (AABB box : state.getCollisionShape(level, position).toAabbs()) {
                double surface = position.getY() + box.maxY;
                if (Math.abs(y - surface) <= 0.08D
                        && localX >= box.minX && localX <= box.maxX
                        && localZ >= box.minZ && localZ <= box.maxZ
                        && box.maxX - box.minX >= 0.36D
                        && box.maxZ - box.minZ >= 0.36D) {
                    return onSurface(position, state, x, z, sx, sz, surface,
                            box.minX, box.minZ, box.maxX, box.maxZ, detailStage);
                }
            }
        }
        return null;
    }

    private static Track onSurface(BlockPos position, BlockState state, double x, double z,
            double sx, double sz, double surface, double minX, double minZ, double maxX, double maxZ, int snowStage) {
        // Keeps the print RADIUS inside the chosen box; on a full block x is held between X + 0.18
        // and X + 0.82.
        double contactX = Math.clamp(
                x,
                position.getX() + minX + RADIUS,
                position.getX() + maxX - RADIUS
        );
        double contactZ = Math.clamp(
                z,
                position.getZ() + minZ + RADIUS,
                position.getZ() + maxZ - RADIUS
        );
        // The 0.0025 lift keeps the quad just above the surface instead of level with it.
        return new Track(position, state, new Vec3(contactX, surface + 0.0025, contactZ), sx, sz, clock, snowStage);
    }

    static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES || TRACKS.isEmpty()
                || !WinterEffectsConfig.runtime().details().footprints()
                || !WinterConfig.runtime().enabled()) {
            return;
        }
        // Vertices are built relative to the camera, so pose only has to apply rotation.
        Vec3 camera = event.getCamera().getPosition();
        Matrix4f pose = event.getPoseStack().last().pose();
        MultiBufferSource.BufferSource source = Minecraft.getInstance().renderBuffers().bufferSource();
        RenderType type = RenderType.debugQuads();
        VertexConsumer consumer = source.getBuffer(type);
        for (Track track : TRACKS) {
            Vec3 relative = track.position().subtract(camera);
            // Tracks farther than 32 blocks (32² = 1024) are not drawn.
            if (relative.lengthSqr() > 1024.0D) {
                continue;
            }
            float alpha = opacity(clock - track.born());
            // Three strips of shrinking width, from front to heel, make up one print in the
            // track's side and forward frame.
            tread(consumer, pose, relative, track, -0.087, 0.087, 0.053, 0.119, alpha);
            tread(consumer, pose, relative, track, -0.073, 0.073, -0.012, 0.046, alpha);
            tread(consumer, pose, relative, track, -0.056, 0.056, -0.141, -0.066, alpha);
        }
        source.endBatch(type);
    }

    /**
     * Full alpha of 0.27 until the factor falls below 1 at about age 229, then a straight fade to
     * 0 at 420; age 315 gives 0.27 × 0.55 ≈ 0.149.
     */
    static float opacity(double age) {
        return (float) (0.27D * Math.clamp((1.0D - age / LIFETIME) * 2.2D, 0.0D, 1.0D));
    }

    private static void tread(VertexConsumer consumer, Matrix4f pose, Vec3 relative, Track track,
            double minX, double maxX, double minZ, double maxZ, float alpha) {
        vertex(consumer, pose, relative, track, minX, minZ, alpha);
        vertex(consumer, pose, relative, track, minX, maxZ, alpha);
        vertex(consumer, pose, relative, track, maxX, maxZ, alpha);
        vertex(consumer, pose, relative, track, maxX, minZ, alpha);
    }

    private static void vertex(VertexConsumer consumer, Matrix4f pose, Vec3 relative, Track track,
            double side, double forward, float alpha) {
        // Forward runs along (dx, dz) and side along (dz, -dx), the same sideways turn that tick
        // uses for the foot offset.
        float x = (float) (relative.x + track.dx() * forward + track.dz() * side);
        float z = (float) (relative.z + track.dz() * forward - track.dx() * side);
        consumer.addVertex(pose, x, (float) relative.y, z).setColor(0.10F, 0.17F, 0.25F, alpha);
    }

    private WinterTracks() {
    }
}
